/*
 * Shows a full-screen dialog that takes either error feedback or a note on a selected passage. The
 * mode is fixed by the type given to a constructor. onCreate binds the views, sets labels and the
 * color row for that mode, then has initStyle mark the button matching style_color. onClick
 * handles every tap: color taps go through colorSet, SharedUtil and styleSelect, and cancel closes
 * the dialog. Confirm either queues a feedback request, whose reply a Handler shows as a toast, or
 * posts an XEvent on the default EventBus so the reader adds or changes the highlight.
 */
package com.school.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.Selection;
import com.school.reader.bean.SelectionColor;
import com.school.reader.event.XEvent;
import com.school.utils.DebugTagUtil;
import com.alrovia.R;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own click listener, so onClick below receives taps from cancel, confirm and the six
 * color buttons wired in onCreate.
 */
public class ErrorDialog extends Dialog implements View.OnClickListener
{
	/**
	 * These values are compared against type in onCreate and onClick. A type matching none of the
	 * three leaves the layout's default labels, and a non-empty confirm then only hides the
	 * keyboard.
	 */
	public static int TYPE_ERROR = 0;//错误反馈
	public static int TYPE_NOTE_ADD = 1;//添加笔记
	public static int TYPE_NOTE_MODI = 2;//修改笔记
	private Activity mContext;
	private ImageView btnCancle;
	private Button error_btn_sure;
	private EditText error_edt;
	/**
	 * Selected passage text. It is shown as the original content when highlight is null, and it is
	 * sent with feedback and with a new note's HIGHLIGHT_ADD event.
	 */
	private String cutOut;
	private int type;
	private TextView tv, tv_orig_content;
	/**
	 * Both constructors always overwrite this and pageid; the pair identifies the book and page in
	 * the feedback request.
	 */
	private String book_id = "12345";
	private String pageid = "0";
	/**
	 * When non-null, its text and color take precedence over cutOut and the default color, and
	 * color taps write into it directly.
	 */
	private Selection highlight;//要添加或修改的高亮笔记
	private ImageView button_color_select_c1, button_color_select_c2,
			button_color_select_c3, button_color_select_c4,
			button_color_select_c5, button_color_select_c6;
	/**
	 * Color string from SelectionColor. It starts at index 0, is replaced by the highlight's color
	 * in onCreate and by color taps, and is sent with HIGHLIGHT_ADD.
	 */
	private String style_color;
	private ImageView button_color_select_more;//多选颜色
	private RelativeLayout error_colorselect_layout;

	/**
	 * Sent with feedback. Only the eight-argument constructor replaces this default and the page
	 * URL below.
	 */
	private String eBookVersionNo = "1";
	private String eBookPageUrl = "www.reader-books.example";//pdf --->Url

	/**
	 * Leaves eBookVersionNo and eBookPageUrl at their field defaults. No views are touched here,
	 * since they are bound only in onCreate.
	 */
	public ErrorDialog(Activity mContext, String str, int type, String book_id,
			String pageid, Selection highlight) {
		super(mContext, R.style.alertdialog);
		this.mContext = mContext;
		this.cutOut = str;
		this.type = type;
		this.book_id = book_id;
		this.pageid = pageid;
		this.highlight = highlight;

		this.style_color = SelectionColor.getColorByIndex(0);
	}

	/**
	 * Same as the six-argument constructor, plus the version and page URL that go into the
	 * feedback request.
	 */
	public ErrorDialog(Activity mContext, String str, int type, String book_id,
			String pageid, Selection highlight,String eBookVersionNo,String eBookPageUrl)
	{
		super(mContext, R.style.alertdialog);
		this.mContext = mContext;
		this.cutOut = str;
		this.type = type;
		this.book_id = book_id;
		this.pageid = pageid;
		this.highlight = highlight;

		this.style_color = SelectionColor.getColorByIndex(0);

		this.eBookVersionNo = eBookVersionNo;
		this.eBookPageUrl = eBookPageUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.errordialog_xhtml);
		// Makes the window fill the screen in both directions instead of the style's dialog size.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		error_colorselect_layout = (RelativeLayout) findViewById(R.id.error_colorselect_layout);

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

		// Each mode sets its own hint, title and button text. The color row is visible only for
		// the two note modes.
		if (type == TYPE_ERROR)
		{
			error_edt.setHint("在这里填写您的反馈......");
			tv.setText("错误反馈");
			error_btn_sure.setText("提交");
			error_colorselect_layout.setVisibility(View.GONE);
		} 
		else if (type == TYPE_NOTE_ADD)
		{
			error_edt.setHint("在这里书写您的笔记......");
			error_edt.setText("");
			tv.setText("添加笔记");
			error_btn_sure.setText("保存");
			error_colorselect_layout.setVisibility(View.VISIBLE);
		} 
		else if (type == TYPE_NOTE_MODI)
		{
			tv.setText("修改笔记");
			// Pre-fills the existing note so the user edits it rather than retyping it.
			if (highlight != null){
				error_edt.setText(highlight.getNote());
			} 
			else{
				error_edt.setHint("在这里书写您的笔记......");
			}

			error_btn_sure.setText("保存");
			error_colorselect_layout.setVisibility(View.VISIBLE);
		}
		tv_orig_content = (TextView) findViewById(R.id.tv_orig_content);
		// The highlight's own text wins over cutOut. With neither, or with an empty cutOut, the
		// view keeps its layout text.
		if (highlight != null)
		{
			tv_orig_content.setText(highlight.getText());
		} 
		else if (cutOut != null && !"".equalsIgnoreCase(cutOut))
		{
			tv_orig_content.setText(cutOut);
		}

		// Moves the cursor to the end of any pre-filled note; for example, a 12-character note
		// puts it at index 12.
		error_edt.setSelection(error_edt.getText().toString().length());
		// 直接弹出软键盘
		error_edt.postDelayed(new Runnable() {
			// Posted 200 ms later so the call runs after the dialog has been laid out and shown.
			public void run() {
				EpubReaderActivity.showKeyboard(mContext, error_edt);
			}
		}, 200);

		// 软键盘敲击事件
		error_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL (an Enter key) or Done acts like a tap on confirm, but only when a
				// KeyEvent comes with it. Returning false leaves the default handling in place.
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					if (event != null)
						error_btn_sure.performClick();
				}
				return false;
			}
		});

		error_colorselect_layout
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (button_color_select_more == null)
							return false;
						// A long press toggles the extra color button between GONE and VISIBLE; an
						// INVISIBLE button is left unchanged.
						if (button_color_select_more.getVisibility() == View.GONE)
							button_color_select_more
									.setVisibility(View.VISIBLE);
						else if (button_color_select_more.getVisibility() == View.VISIBLE)
							button_color_select_more.setVisibility(View.GONE);

						return false;
					}
				});

		// Runs after the mode branches so that an existing highlight's color replaces the default
		// before initStyle marks the row.
		if (highlight != null) {
			style_color = highlight.getColor();
		}

		initStyle();
	}

	/**
	 * Compares style_color with SelectionColor indices 0 to 5 and marks the matching button; a
	 * color equal to index 3, for example, marks c4. TextUtils.equals tolerates null, so a null or
	 * unknown color falls back to the first button.
	 */
	private void initStyle() {
		if (TextUtils.equals(style_color, SelectionColor.getColorByIndex(0))) {
			styleSelect(R.id.button_color_select_c1);
		} else if (TextUtils.equals(style_color, SelectionColor.getColorByIndex(1))) {
			styleSelect(R.id.button_color_select_c2);
		} else if (TextUtils.equals(style_color, SelectionColor.getColorByIndex(2))) {
			styleSelect(R.id.button_color_select_c3);
		} else if (TextUtils.equals(style_color, SelectionColor.getColorByIndex(3))) {
			styleSelect(R.id.button_color_select_c4);
		} else if (TextUtils.equals(style_color, SelectionColor.getColorByIndex(4))) {
			styleSelect(R.id.button_color_select_c5);
		} else if (TextUtils.equals(style_color, SelectionColor.getColorByIndex(5))) {
			styleSelect(R.id.button_color_select_c6);
		} else {
			styleSelect(R.id.button_color_select_c1);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Each color case repeats the same steps for its index: update style_color and the
		// highlight, store the style through SharedUtil under the application context, then redraw
		// the row.
		case R.id.button_color_select_c1:
			String c = SelectionColor.getColorByIndex(0);
			colorSet(c);
			// Called after colorSet, so it stores the color just picked rather than the previous
			// one.
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(),
					style_color);
			styleSelect(R.id.button_color_select_c1);
			break;
		case R.id.button_color_select_c2:
			String c2 = SelectionColor.getColorByIndex(1);
			colorSet(c2);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(),
					style_color);
			styleSelect(R.id.button_color_select_c2);
			break;
		case R.id.button_color_select_c3:
			String c3 = SelectionColor.getColorByIndex(2);
			colorSet(c3);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(),
					style_color);
			styleSelect(R.id.button_color_select_c3);
			break;
		case R.id.button_color_select_c4:
			String c4 = SelectionColor.getColorByIndex(3);
			colorSet(c4);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(),
					style_color);
			styleSelect(R.id.button_color_select_c4);
			break;
		case R.id.button_color_select_c5:
			String c5 = SelectionColor.getColorByIndex(4);
			colorSet(c5);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(),
					style_color);
			styleSelect(R.id.button_color_select_c5);
			break;
		case R.id.button_color_select_c6:
			String c6 = SelectionColor.getColorByIndex(5);
			colorSet(c6);
			SharedUtil.setHighlightStyle(mContext.getApplicationContext(),
					style_color);
			styleSelect(R.id.button_color_select_c6);
			break;

		// Closes without saving anything typed in the edit field.
		case R.id.error_btn_cancle:
			ToolsUtil.hideSoftKeyboard(mContext, error_edt);
			dismiss();
			// Only cancelling an add posts XEvent.HIGHLIGHT_CLEAR; cancelling a modify or a feedback posts
			// nothing.
			if (type == TYPE_NOTE_ADD)
				EventBus.getDefault().post(
						new XEvent(XEvent.HIGHLIGHT_CLEAR));
			break;

		case R.id.error_btn_sure:
			// Created on every confirm tap but shown only in feedback mode.
			final ProgressDialog dialog = new ProgressDialog(getContext());
			final String strContent = error_edt.getText().toString()
					.trim();
			// Input is trimmed, so whitespace-only text counts as empty. The dialog then closes
			// instead of staying open for another try, and the note modes also post XEvent.HIGHLIGHT_CLEAR.
			if (strContent == null || strContent.length() == 0)
			{
				ToolsUtil.hideSoftKeyboard(mContext, error_edt);
				// 0 is the TYPE_ERROR value; any other type gets the empty-note alert instead.
				if (type == 0)
				{
					// The alert is built on the activity rather than this dialog, so it stays on
					// screen after the dismiss below.
					new AlertDialog.Builder(mContext)
							.setTitle("错误反馈内容不能为空")
							.setPositiveButton("确定", null).show();
					dismiss();
				} 
				else
				{
					new AlertDialog.Builder(mContext)
							.setTitle("笔记不能为空")
							.setPositiveButton("确定", null).show();
					dismiss();
					EventBus.getDefault().post(
							new XEvent(XEvent.HIGHLIGHT_CLEAR));
				}
				break;
			} 
			else
			{
				// Bound to the thread running onClick, so messages sent from the queued task's
				// execute are handled there. msg.obj is the toast text, and the progress dialog
				// closes with the toast.
				@SuppressWarnings("deprecation")
				final Handler taskHandler = new Handler() {

					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						DialogUtil.showToast(mContext, msg.obj.toString());
						dialog.dismiss();
					}

				};
				ToolsUtil
						.hideSoftKeyboard(mContext, error_edt);
				// The progress dialog appears while this input dialog closes at once. The request
				// runs later in the queued task, which still reads error_edt after the dismiss.
				if (type == TYPE_ERROR)
				{
					dialog.setMessage("正在提交反馈信息，请稍等。。。");
					dialog.show();
					dismiss();

					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

						@Override
						public void onTaskNumChanged(int waitingNum) {
						}

						@Override
						public void execute() {
							// Both branches send the same request with the same arguments; when a
							// push id is null, the second branch only logs a debug line first.
							if (SharedUtil.getPushUserId(mContext) != null
									&& SharedUtil.getPushChanleId(mContext) != null)
							{
								// Sends the user id, trimmed text, book and page ids, a fixed
								// source tag, both push ids, the selected passage, the version and
								// the page URL.
								String jsonString = NetUtil.errorfeedback(
										mContext,
										SharedUtil.getUserId(mContext), error_edt
												.getText().toString().trim(),
										book_id, pageid, "scebook",
										SharedUtil.getPushUserId(mContext),
										SharedUtil.getPushChanleId(mContext), cutOut,
										eBookVersionNo, eBookPageUrl);
								// Only the exact success string returned by problemFeedBack counts
								// as success, and any other non-null reply toasts a failure. A
								// null reply or a null parse result closes the progress dialog
								// with no toast.
								if (jsonString != null) {
									String response = ParserJson
											.problemFeedBack(jsonString);
									if (response != null) {
										if (response.equals("反馈提交成功！")) {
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
								DebugTagUtil
										.debug_selection("如果反馈不成功，在这里绑定百度推送......");

								String jsonString = NetUtil.errorfeedback(
										mContext,
										SharedUtil.getUserId(mContext), error_edt
												.getText().toString().trim(),
										book_id, pageid, "scebook",
										SharedUtil.getPushUserId(mContext),
										SharedUtil.getPushChanleId(mContext), cutOut,
										eBookVersionNo, eBookPageUrl);
								if (jsonString != null) {
									String response = ParserJson
											.problemFeedBack(jsonString);
									if (response != null) {
										if (response.equals("反馈提交成功！")) {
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

				}
				// A non-empty note becomes a HIGHLIGHT_ADD event carrying the highlight, the
				// selected text, the note and the color for the EventBus subscriber.
				if (type == TYPE_NOTE_ADD)
				{
					XEvent event = new XEvent(XEvent.HIGHLIGHT_ADD);
					event.highlight = highlight;
					event.srcText = cutOut;
					event.noteText = error_edt.getText().toString().trim();
					event.style_color = style_color;
					EventBus.getDefault().post(event);
					dismiss();
				} 
				else if (type == TYPE_NOTE_MODI)
				{
					// The event carries only the note text, since color taps have already written
					// the new color into highlight. With no highlight nothing is posted, but the
					// dialog still closes.
					if (highlight != null)
					{
						XEvent event = new XEvent(XEvent.HIGHLIGHT_MODI);
						event.noteText = error_edt.getText().toString()
								.trim();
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

	// color --------------------
	private void colorSet(String c) {
		// If the two strings match ignoring case, the stored spelling is kept.
		if (!style_color.equalsIgnoreCase(c))
			style_color = c;

		// Writes into the highlight object the caller passed in, so it carries the new color at
		// once, before confirm and even if the user then cancels.
		if (highlight != null) {
			highlight.setColor(style_color);
		}

	}

	/**
	 * Resets all six buttons to their plain images, then gives the button whose id matches select
	 * its selected image. An id matching none leaves all six plain.
	 */
	private void styleSelect(int select) {
		button_color_select_c1
				.setImageResource(R.drawable.addnote_color1_cc0000);
		button_color_select_c2
				.setImageResource(R.drawable.addnote_color2_ff6600);
		button_color_select_c3
				.setImageResource(R.drawable.addnote_color3_308000);
		button_color_select_c4
				.setImageResource(R.drawable.addnote_color4_009264);
		button_color_select_c5
				.setImageResource(R.drawable.addnote_color5_0066cc);
		button_color_select_c6
				.setImageResource(R.drawable.addnote_color6_9000cc);
		if (select == R.id.button_color_select_c1) {
			button_color_select_c1
					.setImageResource(R.drawable.addnote_color1_cc0000_select);
		} else if (select == R.id.button_color_select_c2) {
			button_color_select_c2
					.setImageResource(R.drawable.addnote_color2_ff6600_select);
		} else if (select == R.id.button_color_select_c3) {
			button_color_select_c3
					.setImageResource(R.drawable.addnote_color3_308000_select);
		} else if (select == R.id.button_color_select_c4) {
			button_color_select_c4
					.setImageResource(R.drawable.addnote_color4_009264_select);
		} else if (select == R.id.button_color_select_c5) {
			button_color_select_c5
					.setImageResource(R.drawable.addnote_color5_0066cc_select);
		} else if (select == R.id.button_color_select_c6) {
			button_color_select_c6
					.setImageResource(R.drawable.addnote_color6_9000cc_select);
		}
	}

}
