/*
 * A dialog whose title, message, input field and button texts are chosen by an integer code passed
 * to the constructor. The codes cover group, remark, friend, report and blacklist actions. The
 * widgets are set up in onCreate, so the code takes effect when the dialog is first shown. Clicks
 * on the sure and cancel areas go to the caller's GroupDialogListener, which tells them apart by
 * view id. Those clicks do not dismiss the dialog, though a touch outside it does. The message
 * view and input field are static, so callers can read the typed text from the class after a
 * click.
 */
package com.alrovia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GroupDialog extends Dialog implements View.OnClickListener{

	 TextView tv_title_group ,tv_sure,tv_cancer;
	 RelativeLayout rl_sure ,rl_cancer;
	 /**
	  * Each new dialog overwrites this static field with its own view, so it points at the most
	  * recently built dialog.
	  */
	 public static TextView tv_group_message;
 	 private GroupDialogListener listener;
     public static EditText ed_newgroup;
     int code;
     String name;
     Context context;
	/**
	 * code selects the mode in initwidget, and name fills the message or input field in the modes
	 * that use it.
	 */
	public GroupDialog(Context context, int theme,int code,String name, GroupDialogListener listener) {
		super(context, theme);
		this.listener = listener;
		this.code=code;
		this.name=name;
		this.context=context;
	}

	public interface GroupDialogListener {
		public void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		// Passes both rl_sure and rl_cancer clicks through unchanged; the caller acts on the view
		// id.
		listener.onClick(v);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_dialog);
		initwidget();
	}
	
	private void  initwidget(){
		rl_sure = (RelativeLayout) findViewById(R.id.rl_sure);
		rl_cancer = (RelativeLayout) findViewById(R.id.rl_cancer);
		tv_group_message = (TextView) findViewById(R.id.tv_group_message);
		tv_title_group = (TextView) findViewById(R.id.tv_title_group);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_cancer = (TextView) findViewById(R.id.tv_cancer);
		setCanceledOnTouchOutside(true);
		rl_sure.setOnClickListener(this);
		rl_cancer.setOnClickListener(this);
		ed_newgroup = (EditText) findViewById(R.id.ed_newgroup);
		// The modes are: 0 new group, 1 delete group, 2 edit group, 3 edit remark, 4 delete
		// friend, 5 add friend, 6 report, 7 add to blacklist, 8 remove from blacklist. Any other
		// code keeps the layout's own texts. setFocusable(false) makes the prefilled name
		// read-only in the confirm-only modes.
		if(code==1){
			tv_title_group.setText("删除分组");
			tv_group_message.setText("删除该分组后\n组内联系人将移至默认分组");
			ed_newgroup.setText(name);
			ed_newgroup.setFocusable(false);
			tv_sure.setText("删除分组");
        	tv_sure.setTextColor(context.getResources().getColor(R.color.white));
		}else if(code==2){
			tv_title_group.setText("编辑分组");
			ed_newgroup.setText(name);
			Spannable spanText = ed_newgroup.getText();
			if (spanText instanceof Spannable) {
				// Puts the cursor after the prefilled name so typing appends to it. For a
				// five-character name the cursor goes to position 5.
				Selection.setSelection(spanText, spanText.length());
			}
			showKeyBoard();
		}else if(code==0){
			showKeyBoard();
		}else if(code==3){
			tv_title_group.setText("修改备注");
			ed_newgroup.setText(name);
			Spannable spanText = ed_newgroup.getText();
			if (spanText instanceof Spannable) {
				Selection.setSelection(spanText, spanText.length());
			}
			tv_group_message.setText("请输入新的备注名");
			showKeyBoard();
		}else if(code==4){
			tv_title_group.setText("删除好友");
			tv_group_message.setText("删除好友"+name+",将同时删除与该好友的聊天记录");
			// The field is hidden but still filled with the name, so the static ed_newgroup still
			// holds it.
			ed_newgroup.setVisibility(View.GONE);
			ed_newgroup.setText(name);
			ed_newgroup.setFocusable(false);
			tv_sure.setText("删除好友");
        	tv_sure.setTextColor(context.getResources().getColor(R.color.white));
		}else if(code==5){
			tv_title_group.setText("加为好友");
			tv_group_message.setText("正在加"+name+"为好友");
			ed_newgroup.setHint("给Ta写点什么吧");
			showKeyBoard();
		}else if(code==6){
			tv_title_group.setText("举报");
			tv_group_message.setText("您可以简单描述具体情况\n方便客服核实查证");
			ed_newgroup.setHint("");
			tv_sure.setText("举报");
        	tv_sure.setTextColor(context.getResources().getColor(R.color.white));
			showKeyBoard();
		}else if(code==7){
			tv_title_group.setText("加入黑名单");
			tv_group_message.setText("将该用户放入黑名单\n对方不会知道你的操作\n但系统会屏蔽对方发来的消息");
			ed_newgroup.setText(name);
			ed_newgroup.setFocusable(false);
			tv_cancer.setText("考虑一下");
			tv_sure.setText("果断拉黑");
			tv_sure.setTextColor(context.getResources().getColor(R.color.white));
			
		}else if(code==8){
			tv_title_group.setText("移出黑名单");
			tv_group_message.setText("将该用户移出黑名单\n系统将不再屏蔽对方发来的消息\n消息会出现在陌生人中");
			ed_newgroup.setText(name);
			ed_newgroup.setFocusable(false);
			tv_cancer.setText("考虑一下");
			tv_sure.setText("确认移出");
			tv_sure.setTextColor(context.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 弹出键盘
	 */
	private void showKeyBoard(){
		// Waits 666 ms on a background thread so the UI thread is not blocked. It then posts back
		// to the field's thread, where focus requests and showSoftInput must run.
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(666);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ed_newgroup.post(new Runnable(){
					@Override
					public void run() {
						ed_newgroup.setFocusable(true);
						ed_newgroup.setFocusableInTouchMode(true);
						ed_newgroup.requestFocus();
						InputMethodManager imm = (InputMethodManager) ed_newgroup.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.showSoftInput(ed_newgroup, 0);
					}
				});
			}
		};
		new Thread(runnable).start();
	}
}
