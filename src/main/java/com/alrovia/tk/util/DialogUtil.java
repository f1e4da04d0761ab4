/*
 * Builds the app's toasts and modal dialogs. Toasts go through showToast, which hands the work to
 * the activity's UI thread before the private toast method builds a custom layout, so worker
 * threads can call it. The alert variants inflate the shared dialog_alert layout and fill in the
 * title and content. They hide the left button when its text is null or empty, then show the
 * dialog and return it so callers can dismiss it from their listeners. The feedback dialog uses
 * its own layout and fixed button texts, and its overload converts the other bean type before
 * delegating.
 */
package com.alrovia.tk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.tk.bean.FeedBackBean;

public class DialogUtil {
	/**
	 * Shows a fixed network-failure message through showToast, so it gets the same UI-thread
	 * handling and needs an Activity.
	 */
	public static void showHttpError(Activity activity) {
		showToast(activity, "联网失败,请稍后重试");
	}

	/**
	 * 在UI线程中显示Toast
	 */
	public static void showToast(final Activity activity, final String text) {
		// runOnUiThread runs the task at once when called on the UI thread and posts it otherwise;
		// a null activity raises a NullPointerException here, which the catch prints and swallows,
		// so the caller never sees it.
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					DialogUtil.toast(activity, text);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void toast(Context context, String msg) {
		// A null context shows nothing at all.
		if (context != null) {
			// The toast is made with null text, so the default message stays empty and the visible
			// text comes only from the TextView added below.
			final Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
			// The cast relies on the toast's default view being a LinearLayout; it is restyled
			// with the app background and laid out horizontally before the text is appended.
			LinearLayout layout = (LinearLayout) toast.getView();
			layout.setBackgroundResource(R.drawable.pdf_buy_in_bg);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			TextView tv = new TextView(context);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.parseColor("#ffffffff"));
			// Sized in sp, so the text follows the user's font-scale setting.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setPadding(0, 0, 0, 0);
			tv.setText(msg);
			layout.addView(tv);
			toast.show();
		}
	}


	/**
	 * 显示信息对话框
	 * @param context [上下文对象]
	 * @param title [标题]
	 * @param content [内容]
	 * @param yesText [左边按钮]
	 * @param noText [右边按钮]
	 * @param yesClick [左边监听器]
	 * @param noClick [右边监听器]
	 */
	public static Dialog showAlert(Context context, String title,String content, String yesText,String noText,OnClickListener yesClick,OnClickListener noClick){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the dialog supplies the container once setContentView attaches
		// the view.
		View view=factory.inflate(R.layout.dialog_alert, null);
		TextView titleView=(TextView)view.findViewById(R.id.alert_title);
		titleView.setText(title);
		TextView contentView=(TextView)view.findViewById(R.id.alert_content);
		contentView.setText(content);
		Button yes=(Button)view.findViewById(R.id.alert_yes);
		Button no=(Button)view.findViewById(R.id.alert_no);
		Dialog alert = new Dialog(context, R.style.alertdialog);
		alert.setContentView(view);
		// A null or empty yesText hides the left button with GONE, which frees its space, and
		// yesClick is then ignored; the right button is always set up, even when noText is null.
		if(yesText==null || "".equals(yesText)){
			yes.setVisibility(View.GONE);
		}else{
			yes.setText(yesText);
			yes.setOnClickListener(yesClick);
		}
		no.setText(noText);
		no.setOnClickListener(noClick);
		// Shown before returning, so the caller receives a live dialog it can dismiss from either
		// listener.
		alert.show();
		return alert;
	}
	
	/**
	 * 显示带输入框的对话框
	 */
	public static Dialog showPhoneAlert(Context context,String title,String yesText,String noText,OnClickListener yesClick,OnClickListener noClick){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=factory.inflate(R.layout.dialog_alert, null);
		TextView titleView=(TextView)view.findViewById(R.id.alert_title);
		titleView.setText(title);
		TextView contentView=(TextView)view.findViewById(R.id.alert_content);
		// The same layout is reused with the text content swapped for the edit field; the EditText
		// is not returned, so a caller must look up alert_content_edit in the dialog to read the
		// input.
		contentView.setVisibility(View.GONE);
		EditText phone=(EditText)view.findViewById(R.id.alert_content_edit);
		phone.setVisibility(View.VISIBLE);
		Button yes=(Button)view.findViewById(R.id.alert_yes);
		Button no=(Button)view.findViewById(R.id.alert_no);
		Dialog alert = new Dialog(context, R.style.alertdialog);
		alert.setContentView(view);
		// Here the dialog is shown first and the buttons are configured afterwards, the reverse of
		// showAlert's order.
		alert.show();
		if(yesText==null || "".equals(yesText)){
			yes.setVisibility(View.GONE);
		}else{
			yes.setText(yesText);
			yes.setOnClickListener(yesClick);
		}
		no.setText(noText);
		no.setOnClickListener(noClick);
		return alert;
	}

	public static void showLoadingDialog(Context context) {
	}
	
	

	/**
	 * 弹出普通提示对话框
	 */
	public static Dialog showNotifyAlert(Context context, String title,
			String content, String yesText, String noText,
			OnClickListener yesClick, OnClickListener noClick) {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.dialog_alert, null);
		TextView titleView = (TextView) view.findViewById(R.id.alert_title);
		titleView.setText(title);
		TextView contentView = (TextView) view.findViewById(R.id.alert_content);
		contentView.setText(content);
		Button yes = (Button) view.findViewById(R.id.alert_yes);
		Button no = (Button) view.findViewById(R.id.alert_no);
		Dialog alert = new Dialog(context, R.style.alertdialog);
		// The window type is set before setContentView and show, making the dialog a system alert
		// window that can appear without an Activity context, which needs the overlay permission.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		alert.setContentView(view);
		if (yesText == null || "".equals(yesText)) {
			yes.setVisibility(View.GONE);
		} else {
			yes.setText(yesText);
			yes.setOnClickListener(yesClick);
		}
		no.setText(noText);
		no.setOnClickListener(noClick);
		alert.show();
		return alert;
	}
	
	/** The same dialog for a reply of the bank app (com.sc.tk2's own FeedBackBean, which Gson reads). */
	public static Dialog showFeedBackDialog(Context context, boolean isUserFeedBack, com.sc.tk2.bean.FeedBackBean b, OnClickListener yesClick, OnClickListener noClick) {
		// Copies six fields into the local FeedBackBean and delegates; a null b throws
		// NullPointerException before any view is built.
		return showFeedBackDialog(context, isUserFeedBack, new FeedBackBean(b.getId(), b.getTitle(), b.getReplyContent(),
				b.getQuestionID(), b.getPaperID(), b.getQuestinPlanID()), yesClick, noClick);
	}

	public static Dialog showFeedBackDialog(Context context,boolean isUserFeedBack, FeedBackBean setFeedBackBean,OnClickListener yesClick, OnClickListener noClick) {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.dialog_alert_feedback, null);
		TextView titleView = (TextView) view.findViewById(R.id.alert_title);
		TextView questionName_textView=(TextView) view.findViewById(R.id.questionName_textView);
		TextView feedbackContent_textView=(TextView) view.findViewById(R.id.feedbackContent_textView);
		TextView replyContent_textView=(TextView) view.findViewById(R.id.replyContent_textView);
		Button yes = (Button) view.findViewById(R.id.alert_yes);
		Button no = (Button) view.findViewById(R.id.alert_no);
		// Picks one of two fixed wordings: user feedback hides the left button, while an error
		// report shows it with a fixed label wired to yesClick.
		if(isUserFeedBack)
		{
			titleView.setText("您反馈的问题有回复了!");
			questionName_textView.setText("您反馈的问题:");
			feedbackContent_textView.setText(setFeedBackBean.getTitle());
			replyContent_textView.setText(setFeedBackBean.getReplyContent());
			yes.setVisibility(View.GONE);
		}
		else
		{
			titleView.setText("您提交的纠错有回复了!");
			// With getQuestinPlanID returning 12, the prompt carries (12) in the brackets; a null
			// id is concatenated as the text null.
			questionName_textView.setText("在试题("+setFeedBackBean.getQuestinPlanID()+")中您反映:");
			feedbackContent_textView.setText(setFeedBackBean.getTitle());
			replyContent_textView.setText(setFeedBackBean.getReplyContent());
			yes.setText("去看看");
			yes.setOnClickListener(yesClick);
		}
		// The right button's label is fixed for both kinds; only its listener comes from the
		// caller.
		no.setText("我知道了");
		no.setOnClickListener(noClick);
		Dialog alert = new Dialog(context, R.style.alertdialog);
		alert.setContentView(view);
		alert.show();
		return alert;
	}

}
