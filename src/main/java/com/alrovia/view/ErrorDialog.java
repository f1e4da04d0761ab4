/*
 * Shows a dialog with a prefilled, editable text box that works in one of two modes chosen by the
 * constructor's type: 0 sends error feedback about the book open in the reader, and any other
 * value adds a note to the reader's current selection. Confirming with text either runs the
 * reader's add-note action, or shows a progress dialog and queues a task on the data task manager.
 * That task posts the feedback and reports the parsed reply as a toast through a Handler. The
 * dialog dismisses itself after either button.
 */
package com.alrovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Baiduyun;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ErrorDialog extends Dialog implements android.view.View.OnClickListener{
	private Button btnCancle,btnSure;
	private EditText edt;
	private Context mContext;
	private TextView tv;
	/**
	 * 0 selects feedback mode; every other value selects note mode.
	 */
	private int type = 0;
	private String content;
	private Activity baseActivity;
	
	public ErrorDialog(Context context,String content,int type) {
		super(context);
		this.mContext= context;
		// The context is cast to Activity, so passing any other Context throws ClassCastException
		// here; the activity is used later for toasts.
		this.baseActivity=(Activity)context;
		this.content = content;
		this.type = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.errordialog);
		
		tv = (TextView)findViewById(R.id.note_title);
		btnCancle = (Button) findViewById(R.id.error_btn_cancle);
		btnSure = (Button) findViewById(R.id.error_btn_sure);
		edt = (EditText) findViewById(R.id.error_edt);
		
		btnCancle.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		
		// Prefills the box with the content given to the constructor.
		edt.setText(content);
		
		if (type == 0){
			tv.setText("错误反馈");
		}else{
			tv.setText("添加笔记");
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.error_btn_cancle:
			dismiss();
			// Clears the reader's current text selection through a named action with an empty
			// argument.
			FBReaderApp.Instance().runAction("selectionClear",
			"");
			break;
		case R.id.error_btn_sure:
			// Created on every confirm click but only shown in feedback mode.
			final ProgressDialog dialog1=new ProgressDialog(getContext());
			String strContent = edt.getText().toString();
			// Empty text falls through to the alert branch below.
			if (strContent != null && strContent.length() != 0){
				//错误反馈
				final Handler mHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						// The handler is created in onClick, so this runs on the UI thread;
						// msg.obj holds the toast text and the progress dialog closes with it.
						DialogUtil.showToast(baseActivity, msg.obj.toString());
						dialog1.dismiss();
					}
				};
				if (type == 0){
					dialog1.setMessage("正在提交反馈信息，请稍等。。。");
					dialog1.show();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						@Override
						public void onTaskNumChanged(int taskNum) {
							
						}
						@Override
						public void execute() {
							// If either stored push id is missing, the bind call runs first and
							// the ids are read again for the request; otherwise the same request
							// is sent directly.
							if (SharedUtil.getPushUserId(mContext)==null||SharedUtil.getPushChanleId(mContext)==null) {
								Baiduyun.bindBaidu(mContext);
								// Sends the user id, the current box text, the book id and read
								// value from FBReader.bean, and the fixed string "scebook".
								String json=NetUtil.errorfeedback(mContext, 
										SharedUtil.getUserId(mContext), 
										edt.getText().toString(), FBReader.bean.getId(), FBReader.bean.getRead()+"", "scebook", 
										SharedUtil.getPushUserId(mContext), 
										SharedUtil.getPushChanleId(mContext));
								if (json!=null) {
									String str=ParserJson.problemFeedBack(json);
									if (str!=null) {
										// Only this exact parser reply counts as success; any
										// other non-null reply shows the failure toast.
										if (str.equals("反馈提交成功！")) {
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
											mHandler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "提交反馈失败";
											mHandler.sendMessage(msg);
										}
									}else{
										// A null parse result, like a null response, closes the
										// progress dialog without any toast.
										dialog1.dismiss();
									}
								}else{
									dialog1.dismiss();
								}
							}else{
								String json=NetUtil.errorfeedback(mContext, 
										SharedUtil.getUserId(mContext), 
										edt.getText().toString(), FBReader.bean.getId(), FBReader.bean.getRead()+"", "scebook", 
										SharedUtil.getPushUserId(mContext), 
										SharedUtil.getPushChanleId(mContext));
								if (json!=null) {
									String str=ParserJson.problemFeedBack(json);
									if (str!=null) {
										if (str.equals("反馈提交成功！")) {
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
											mHandler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "提交反馈失败";
											mHandler.sendMessage(msg);
										}
									}else{
										dialog1.dismiss();
									}
								}else{
									dialog1.dismiss();
								}
							}
						}
					});
				}else{
					//添加笔记
					FBReaderApp.Instance().runAction("selectionAddNote",edt.getText().toString());
				}
			}else{
				// Empty input shows an alert; in note mode the selection is also cleared.
				if (type == 0){
					new AlertDialog.Builder(mContext).setTitle("错误反馈内容不能为空").setPositiveButton("确定", null).show();
				}else{
					new AlertDialog.Builder(mContext).setTitle("添加笔记不能为空").setPositiveButton("确定", null).show();
					FBReaderApp.Instance().runAction("selectionClear",
					"");
				}
			}
			// Runs on every confirm click, so this dialog closes while the feedback task may still
			// run and read edt's text.
			dismiss();
			break;
		default:
			break;
		}
	}

	
}
