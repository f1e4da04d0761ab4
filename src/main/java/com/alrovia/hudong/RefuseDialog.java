/*
 * Dialog for refusing the friend request of the given name. It inflates its layout in onCreate,
 * writes the name into the message, and hands refuse clicks to the caller's listener.
 */
package com.alrovia.hudong;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.R;

public class RefuseDialog extends Dialog implements android.view.View.OnClickListener{
	private RefuseDialogListener listener;
	TextView tv_refuse_message;//拒绝申请
	/**
	 * Static, so any code reading it sees the view of whichever dialog last ran initViews.
	 */
	static EditText ed_reason;//拒绝原因
	TextView tv_refuse;//拒绝
	/**
	 * Also static; it is shared across instances in the same way as ed_reason.
	 */
	static CheckBox cb_refuse_again;//不再接收此人的好友申请
	String name;
	Context context;
	public RefuseDialog(Context context, int theme,String name,RefuseDialogListener listener) {
		super(context, theme);
		this.listener = listener;
		this.name=name;
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.refuse_dialog);
		initViews();
	}
	
	private void initViews() {
		ed_reason=(EditText)findViewById(R.id.ed_reason);
		tv_refuse=(TextView)findViewById(R.id.tv_refuse);
		tv_refuse.setOnClickListener(this);
		cb_refuse_again=(CheckBox)findViewById(R.id.cb_refuse_again);
		tv_refuse_message=(TextView)findViewById(R.id.tv_refuse_message);
		tv_refuse_message.setText("\n 拒绝 "+ name + " 的好友申请 ");
	}
	@Override
	public void onClick(View v) {
		// Only the refuse text is registered with this listener here. The view is passed through
		// unchanged.
		listener.onClick(v);
	}
	public interface RefuseDialogListener{
		public void onClick(View v);
	}
}
