/*
 * Runs a full-screen dialog in one of three modes, chosen by the type given to a constructor:
 * sending error feedback on a book passage, adding a note, or changing the note on an existing
 * Highlight. onCreate finds the views, sends every button to onClick, sets the title, hint and
 * button text for the mode, shows the quoted passage and marks the starting colour swatch through
 * initStyle and styleSelect. The colour cases of onClick change style_color through colorSet and
 * save it with SharedUtil. The confirm button either queues a feedback network task, whose result
 * comes back as a toast through a Handler, or posts an XEvent on the EventBus for the reader to
 * apply. The constructor arguments must be in place before the dialog is shown, because onCreate
 * reads them.
 */
package com.valteren.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.xhtml.Highlight;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alrovia.R;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Baiduyun;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.valteren.reader.XhtmlViewActivity;
import com.valteren.reader.event.XEvent;

import de.greenrobot.event.EventBus;

/**
 * @Description: 问题反馈弹出框
 */
public class ErrorDialog extends Dialog implements android.view.View.OnClickListener{
	private RelativeLayout error_colorselect_layout;
	private EditText error_edt;
	private TextView tv_orig_content;
	private ImageView btnCancle;
	private Button error_btn_sure;
	private String book_id = "12345";
	private String pageid = "0";
	private Activity mContext;
	private String cutOut;
	/**
	 * These mode constants are public, static and not final; type is compared against them, and
	 * one place in onClick also compares it against the literal 0.
	 */
	public static int TYPE_ERROR = 0;
	public static int TYPE_NOTE_ADD = 1;
	public static int TYPE_NOTE_MODI=2;
	/**
	 * A type outside the three constants keeps the layout's own title and hint, and a non-empty
	 * confirm in that case posts nothing and leaves the dialog open.
	 */
	private int type;
	private TextView tv;
	/**
	 * May be null. When present, its text is shown as the passage, its note fills modify mode, and
	 * its color replaces style_color; colorSet also writes colour picks straight back into this
	 * object.
	 */
	private Highlight highlight;
	private String eBookVersionNo = "1";
	private String eBookPageUrl = "www.reader.example";
	private ImageView button_color_select_c1;
	private ImageView button_color_select_c2;
	private ImageView button_color_select_c3;
	private ImageView button_color_select_c4;
	private ImageView button_color_select_c5;
	private ImageView button_color_select_c6;
	private ImageView button_color_select_more;
	/**
	 * Holds a value returned by XhtmlViewActivity.getColorByIndex. It starts as index 0, is
	 * replaced by highlight.color in onCreate, changes on swatch clicks, and is sent with
	 * HIGHLIGHT_ADD.
	 */
	private int style_color;

	/**
	 * Leaves eBookVersionNo and eBookPageUrl at their field defaults, and those defaults are still
	 * sent with any feedback.
	 */
	public ErrorDialog(Activity context,
			String cutOut, int type, String book_id, String pageid,
			Highlight mhighlight) {
		super(context, R.style.alertdialog);
		mContext = context;
		this.cutOut = cutOut;
		this.type = type;
		this.book_id = book_id;
		this.pageid = pageid;
		this.highlight = mhighlight;
		this.style_color = XhtmlViewActivity.getColorByIndex(0);
	}

	/**
	 * Same as the other constructor, but it also sets the book version and page URL that
	 * NetUtil.errorfeedback sends.
	 */
	public ErrorDialog(Activity context,
			String cutOut, int type, String book_id, String pageid,Highlight mhighlight,
			String eBookVersionNo, String eBookPageUrl) {
		super(context, R.style.alertdialog);
		mContext = context;
		this.cutOut = cutOut;
		this.type = type;
		this.book_id = book_id;
		this.pageid = pageid;
		this.highlight = mhighlight;
		this.style_color = XhtmlViewActivity.getColorByIndex(0);
		this.eBookVersionNo = eBookVersionNo;
		this.eBookPageUrl = eBookPageUrl;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.errordialog_xhtml);
		// The window size is set after the content is in place, so the dialog fills the screen in
		// both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		error_colorselect_layout = (RelativeLayout)findViewById(R.id.error_colorselect_layout);
		tv = (TextView) findViewById(R.id.note_title);
		btnCancle = (ImageView) findViewById(R.id.error_btn_cancle);
		error_btn_sure = (Button) findViewById(R.id.error_btn_sure);
		error_edt = (EditText) findViewById(R.id.error_edt);

		btnCancle.setOnClickListener(this);
		error_btn_sure.setOnClickListener(this);
		
		button_color_select_c1 = (ImageView) findViewById(R.id.button_color_select_c1);
		button_color_select_c2 = (ImageView) findViewById(R.id.button_color_select_c2);
		button_color_select_c3 = (ImageView) findViewById(R.id.button_color_select_c3);
		button_color_select_c4 = (ImageView) findViewById(R.id.button_color_select_c4);
		button_color_select_c5 = (ImageView) findViewById(R.id.button_color_select_c5);
		button_color_select_c6 = (ImageView) findViewById(R.id.button_color_select_c6);

		button_color_select_c1.setOnClickListener(this);
		button_color_select_c2.setOnClickListener(this);
		button_color_select_c3.setOnClickListener(this);
		button_color_select_c4.setOnClickListener(this);
		button_color_select_c5.setOnClickListener(this);
		button_color_select_c6.setOnClickListener(this);

		// Error mode hides the colour row because feedback carries no colour; both note modes show
		// it.
		if (type == TYPE_ERROR) {
			error_edt.setHint("在这里填写您的反馈......");
			tv.setText("错误反馈");
			error_btn_sure.setText("提交");
			error_colorselect_layout.setVisibility(View.GONE);
		} else if (type == TYPE_NOTE_ADD) {
			error_edt.setHint("在这里书写您的笔记......");
			error_edt.setText("");
			tv.setText("添加笔记");
			error_btn_sure.setText("保存");
			error_colorselect_layout.setVisibility(View.VISIBLE);
		} else if (type == TYPE_NOTE_MODI) {
			tv.setText("修改笔记");
			// Modify mode with no highlight has no note to fill in, so it shows the empty-note
			// hint instead.
			if (highlight!=null) {
				error_edt.setText(highlight.note);
			}else {
				error_edt.setHint("在这里书写您的笔记......");
			}
			error_btn_sure.setText("保存");
			error_colorselect_layout.setVisibility(View.VISIBLE);
		}
		tv_orig_content = (TextView)findViewById(R.id.tv_orig_content);
	
		// The highlight's text takes priority over cutOut. A null or empty cutOut with no
		// highlight leaves the layout's default text.
		if (highlight!=null) {
			tv_orig_content.setText(highlight.text);
		}else if (cutOut!=null && !"".equalsIgnoreCase(cutOut)) {
			tv_orig_content.setText(cutOut);
		}
		// 将光标移动到最后
		error_edt.setSelection(error_edt.getText().toString().length());

		// The keyboard request is posted on the view with a 200 ms delay, so it runs after
		// onCreate has returned and the window is being laid out, not during setup.
		error_edt.postDelayed(new Runnable() {

			@Override
			public void run() {
				XhtmlViewActivity.showKeyboard(mContext,error_edt);
			}
		}, 200);
		
		error_edt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The check on event means only editor actions that carry a KeyEvent submit the
				// form; a Done action delivered with a null event falls through. Returning false
				// leaves the default handling in place.
				if(actionId == EditorInfo.IME_NULL ||actionId==EditorInfo.IME_ACTION_DONE){
					if (event!=null) {
						error_btn_sure.performClick();
					}
				}
				return false;
			}
		});
		
		error_colorselect_layout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Toggles only between GONE and VISIBLE; an INVISIBLE state is left as is. This
				// dialog's layout has no extra colour button, so the long press does nothing here.
				if (button_color_select_more == null) {
					return false;
				}
				if (button_color_select_more.getVisibility() == View.GONE) {
					button_color_select_more.setVisibility(View.VISIBLE);
				}else if (button_color_select_more.getVisibility() == View.VISIBLE) {
					button_color_select_more.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		// The highlight's colour is applied before initStyle so that the marked swatch matches the
		// existing highlight.
		if (highlight!=null) {
			style_color = highlight.color;
		}
		this.initStyle();
	}
	
	/**
	 * Marks the swatch whose index colour equals style_color. For example, a highlight colour
	 * equal to getColorByIndex(3) marks c4. A colour that matches none of indices 0 to 5 falls
	 * back to the first swatch.
	 */
	private void initStyle() {
		if (style_color == XhtmlViewActivity.getColorByIndex(0)) {
			this.styleSelect(R.id.button_color_select_c1);
		}else if (style_color == XhtmlViewActivity.getColorByIndex(1)) {
			this.styleSelect(R.id.button_color_select_c2);
		}else if (style_color == XhtmlViewActivity.getColorByIndex(2)) {
			this.styleSelect(R.id.button_color_select_c3);
		}else if (style_color == XhtmlViewActivity.getColorByIndex(3)) {
			this.styleSelect(R.id.button_color_select_c4);
		}else if (style_color == XhtmlViewActivity.getColorByIndex(4)) {
			this.styleSelect(R.id.button_color_select_c5);
		}else if (style_color == XhtmlViewActivity.getColorByIndex(5)) {
			this.styleSelect(R.id.button_color_select_c6);
		}else {
			this.styleSelect(R.id.button_color_select_c1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_color_select_c1:
			int c1 = XhtmlViewActivity.getColorByIndex(0);
			colorSet(c1);
			// After colorSet, style_color equals c1, so the stored preference is that colour's
			// decimal string. The same pattern repeats for each swatch.
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(), String.valueOf(style_color));
			this.styleSelect(R.id.button_color_select_c1);
			break;
		case R.id.button_color_select_c2:
			int c2 = XhtmlViewActivity.getColorByIndex(1);
			colorSet(c2);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(), String.valueOf(style_color));
			this.styleSelect(R.id.button_color_select_c2);
			break;
		case R.id.button_color_select_c3:
			int c3 = XhtmlViewActivity.getColorByIndex(2);
			colorSet(c3);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(), String.valueOf(style_color));
			this.styleSelect(R.id.button_color_select_c3);
			break;
		case R.id.button_color_select_c4:
			int c4 = XhtmlViewActivity.getColorByIndex(3);
			colorSet(c4);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(), String.valueOf(style_color));
			this.styleSelect(R.id.button_color_select_c4);
			break;
		case R.id.button_color_select_c5:
			int c5 = XhtmlViewActivity.getColorByIndex(4);
			colorSet(c5);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(), String.valueOf(style_color));
			this.styleSelect(R.id.button_color_select_c5);
			break;
		case R.id.button_color_select_c6:
			int c6 = XhtmlViewActivity.getColorByIndex(5);
			colorSet(c6);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(), String.valueOf(style_color));
			this.styleSelect(R.id.button_color_select_c6);
			break;
		// Cancelling in modify mode does not undo colour picks, because colorSet has already
		// written them into highlight.
		case R.id.error_btn_cancle:
			ToolsUtil.hideSoftKeyboard(mContext, error_edt);
			dismiss();
			// Only add mode posts XEvent.HIGHLIGHT_CLEAR on cancel.
			if (type ==ErrorDialog.TYPE_NOTE_ADD) {
				EventBus.getDefault().post(new XEvent(XEvent.HIGHLIGHT_CLEAR));
			}
			break;
		case R.id.error_btn_sure:
			// A progress dialog is built on every confirm, but only the feedback path shows it.
			final android.app.ProgressDialog dialog = new android.app.ProgressDialog(getContext());
			// Trimming makes whitespace-only input count as empty, and only the trimmed text is
			// sent or posted.
			String strContent = error_edt.getText().toString().trim();
			if (strContent == null || strContent.length() == 0) {
				ToolsUtil.hideSoftKeyboard(mContext, error_edt);
				// 0 is TYPE_ERROR's value. Every other type gets the note message and posts
				// XEvent.HIGHLIGHT_CLEAR, including modify mode.
				if (type == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("错误反馈内容不能为空").setPositiveButton("确定",
							null);
					builder.show();
					dismiss();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("笔记不能为空").setPositiveButton("确定",
							null);
					builder.show();
					dismiss();
					EventBus.getDefault().post(new XEvent(XEvent.HIGHLIGHT_CLEAR));
				}
			} else {
				ToolsUtil.hideSoftKeyboard(mContext, error_edt);
				// The Handler is created here on the UI thread, so messages the background task
				// sends to it are handled there: each one shows msg.obj as a toast and closes the
				// progress dialog.
				@SuppressLint("HandlerLeak")
				final Handler taskHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						DialogUtil.showToast(mContext, msg.obj.toString());
						dialog.dismiss();
					}
				};
				// Feedback mode shows the progress dialog and closes this dialog before the task
				// runs; the task then reads error_edt's text from the closed dialog.
				if (type == ErrorDialog.TYPE_ERROR) {
					dialog.setMessage("正在提交反馈信息，请稍等。。。");
					dialog.show();
					dismiss();

					// The work is queued on the data task manager; execute does the network
					// request, and onTaskNumChanged does nothing.
					TaskManagerFactory.createDataTaskManager().addTask(
							new ITask() {
								@Override
								public void onTaskNumChanged(int taskNum) {
								}
								
								@Override
								public void execute() {
									// Both branches send the same request. This branch first calls
									// Baiduyun.bindBaidu and then reads the push ids again, so
									// they can still be null when sent.
									if ((SharedUtil.getPushUserId(mContext) == null)
											|| (SharedUtil
													.getPushChanleId(mContext) == null)) {// sp没有pushuserid;pushchannelid，注册百度推送再反馈
										Baiduyun.bindBaidu(mContext);
										String json = NetUtil
												.errorfeedback(
														mContext,
														SharedUtil
																.getUserId(mContext),
														error_edt
																.getText()
																.toString()
																.trim(),
														book_id,
														pageid,
														"scebook",
														SharedUtil
																.getPushUserId(mContext),
														SharedUtil
																.getPushChanleId(mContext),
														cutOut,
														eBookVersionNo,
														eBookPageUrl);
										// There are three outcomes. An exact match with the
										// success string gives the thank-you toast, any other
										// parsed text gives the failure toast, and a null response
										// or null parse result closes the progress dialog with no
										// toast.
										if (json != null) {
											String info = ParserJson
													.problemFeedBack(json);
											if (info != null) {
												if (info.equals("反馈提交成功！")) {
													Message msg = new Message();
													msg.what = 0;
													msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
													taskHandler
															.sendMessage(msg);
												} else {
													Message msg = new Message();
													msg.what = 0;
													msg.obj = "提交反馈失败";
													taskHandler
															.sendMessage(msg);
												}
											} else {
												dialog.dismiss();
											}
										} else {
											dialog.dismiss();
										}
									} else {

										String json = NetUtil
												.errorfeedback(
														mContext,
														SharedUtil
																.getUserId(mContext),
														error_edt
																.getText()
																.toString()
																.trim(),
														book_id,
														pageid,
														"scebook",
														SharedUtil
																.getPushUserId(mContext),
														SharedUtil
																.getPushChanleId(mContext),
														cutOut,
														eBookVersionNo,
														eBookPageUrl);
										if (json != null) {
											String info = ParserJson
													.problemFeedBack(json);
											if (info != null) {
												if (info.equals("反馈提交成功！")) {
													Message msg = new Message();
													msg.what = 0;
													msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
													taskHandler
															.sendMessage(msg);
												} else {
													Message msg = new Message();
													msg.what = 0;
													msg.obj = "提交反馈失败";
													taskHandler
															.sendMessage(msg);
												}
											} else {
												dialog.dismiss();
											}
										} else {
											dialog.dismiss();
										}
									}
								}
							});
				} else if (type == ErrorDialog.TYPE_NOTE_ADD) {
					// The add event carries the highlight (possibly null), cutOut as the source
					// text, the trimmed note and the chosen colour; whatever is subscribed to the
					// EventBus creates the note.
					XEvent event = new XEvent(XEvent.HIGHLIGHT_ADD);
					event.highlight = highlight;
					event.srcText = cutOut;
					event.noteText = error_edt.getText().toString().trim();
					event.style_color = style_color;
					EventBus.getDefault().post(event);
					dismiss();
				} else if (type == ErrorDialog.TYPE_NOTE_MODI) {
					// With no highlight, modify mode posts nothing but still closes the dialog.
					// The event carries no colour, because colour picks already sit on the
					// highlight object.
					if (highlight!=null) {
						XEvent event = new XEvent(XEvent.HIGHLIGHT_MODI);
						event.noteText = error_edt.getText().toString().trim();
						event.highlight = highlight;
						EventBus.getDefault().post(event);
					}
					dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The comparison does not change the result: style_color always ends up equal to c. The write
	 * into highlight changes the caller's object at once, before and regardless of confirm or
	 * cancel.
	 */
	private void colorSet(int c) {
		if (this.style_color != c) {
			this.style_color = c;
		}
		if (highlight!=null) {
			highlight.color = this.style_color ;
		}
	}
		
	/**
	 * Resets all six swatches to their plain images, then gives the selected image to the one
	 * whose id matches. An id that matches none leaves every swatch plain. The views must already
	 * be found, so this only works after onCreate.
	 */
	private void styleSelect(int select) {
		button_color_select_c1.setImageResource(R.drawable.addnote_color1_cc0000);
		button_color_select_c2.setImageResource(R.drawable.addnote_color2_ff6600);
		button_color_select_c3.setImageResource(R.drawable.addnote_color3_308000);
		button_color_select_c4.setImageResource(R.drawable.addnote_color4_009264);
		button_color_select_c5.setImageResource(R.drawable.addnote_color5_0066cc);
		button_color_select_c6.setImageResource(R.drawable.addnote_color6_9000cc);
		
		if (select == R.id.button_color_select_c1) {
			button_color_select_c1.setImageResource(R.drawable.addnote_color1_cc0000_select);
		}else if (select == R.id.button_color_select_c2) {
			button_color_select_c2.setImageResource(R.drawable.addnote_color2_ff6600_select);
		}else if (select == R.id.button_color_select_c3) {
			button_color_select_c3.setImageResource(R.drawable.addnote_color3_308000_select);
		}else if (select == R.id.button_color_select_c4) {
			button_color_select_c4.setImageResource(R.drawable.addnote_color4_009264_select);
		}else if (select == R.id.button_color_select_c5) {
			button_color_select_c5.setImageResource(R.drawable.addnote_color5_0066cc_select);
		}else if (select == R.id.button_color_select_c6) {
			button_color_select_c6.setImageResource(R.drawable.addnote_color6_9000cc_select);
		}
	}
}
