/*
 * A dialog for editing one profile value, chosen by code: 0 shows a text box filled with the
 * current nickname and opens the keyboard, 1 shows two gender rows, 2 shows five
 * relationship-status rows. In the row modes a check image marks the row whose label equals the
 * current value. Clicks on the cancel and confirm texts and on the five rows are not handled here;
 * each is passed to the listener given to the constructor. Several views are static fields
 * reachable without the dialog, and each onCreate overwrites them with the newest dialog's views.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.ToolsUtil;

public class EditDataDialog extends Dialog implements View.OnClickListener{

	/**
	 * Receives every click registered in initwidget.
	 */
	private EditDataDialogListener listener;
	private LinearLayout ll_cancer_sure;
	public static TextView tv_cancer_data,tv_sure_data;
	private TextView tv_top_title;
	public static EditText ed_content;
	
	/**
	 * Selects the mode: 0, 1 or 2; any other value leaves the layout as inflated and only sets up
	 * the views.
	 */
	private int code;
	/**
	 * Current value shown in the dialog; for codes 1 and 2 it is compared with equals, so it must
	 * not be null there.
	 */
	private String name;
	
	private TextView tv_numble1,tv_numble2,tv_numble3,tv_numble4,tv_numble5;
	public static RelativeLayout rl_numble1,rl_numble2,rl_numble3,rl_numble4,rl_numble5;
	public static ImageView iv_numble1,iv_numble2,iv_numble3,iv_numble4,iv_numble5;
	
	/**
	 * Activity kept for runOnUiThread and for hiding the keyboard on dismiss.
	 */
	private Activity context;
	
	public EditDataDialog(Activity context,int theme,int code,String name,EditDataDialogListener listener) {
		super(context, theme);
		this.listener = listener;
		this.code = code;
		this.name = name;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editdata_dialog);

		initwidget();
		
		
	}
	
	private void initwidget(){
		
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_cancer_data = (TextView)findViewById(R.id.tv_cancer_data);
		tv_cancer_data.setOnClickListener(this);
		tv_sure_data = (TextView)findViewById(R.id.tv_sure_data);
		tv_sure_data.setOnClickListener(this);
		ed_content = (EditText)findViewById(R.id.ed_content);
		ll_cancer_sure = (LinearLayout)findViewById(R.id.ll_cancer_sure);		
		
		rl_numble1 = (RelativeLayout)findViewById(R.id.rl_numble1);
		rl_numble1.setOnClickListener(this);
		rl_numble2 = (RelativeLayout)findViewById(R.id.rl_numble2);
		rl_numble2.setOnClickListener(this);
		rl_numble3 = (RelativeLayout)findViewById(R.id.rl_numble3);
		rl_numble3.setOnClickListener(this);
		rl_numble4 = (RelativeLayout)findViewById(R.id.rl_numble4);
		rl_numble4.setOnClickListener(this);
		rl_numble5 = (RelativeLayout)findViewById(R.id.rl_numble5);
		rl_numble5.setOnClickListener(this);

		tv_numble1 = (TextView)findViewById(R.id.tv_numble1);
		tv_numble2 = (TextView)findViewById(R.id.tv_numble2);
		tv_numble3 = (TextView)findViewById(R.id.tv_numble3);
		tv_numble4 = (TextView)findViewById(R.id.tv_numble4);
		tv_numble5 = (TextView)findViewById(R.id.tv_numble5);
		
		iv_numble1 = (ImageView)findViewById(R.id.iv_numble1);
		iv_numble2 = (ImageView)findViewById(R.id.iv_numble2);
		iv_numble3 = (ImageView)findViewById(R.id.iv_numble3);
		iv_numble4 = (ImageView)findViewById(R.id.iv_numble4);
		iv_numble5 = (ImageView)findViewById(R.id.iv_numble5);
		
		//修改昵称
		if(code == 0){
			tv_top_title.setText("修改昵称");
			
			//初始化昵称
			ed_content.setText(name);
			// Puts the cursor after the prefilled text; for "abc" the selection is set to 3.
			CharSequence text = ed_content.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
				
			showKeyBoard();
			
		}
		//修改性别
		if(code == 1){
			tv_top_title.setText("修改性别");
			
			// The text box is hidden in the row modes; only the needed rows are made visible.
			ed_content.setVisibility(View.GONE);
			
			rl_numble1.setVisibility(View.VISIBLE);
			rl_numble2.setVisibility(View.VISIBLE);
			
			tv_numble1.setText("男");
			tv_numble2.setText("女");
			
			// "保密" leaves both rows unchecked; a value matching no label keeps the check images as
			// the layout defines them.
			if(name.equals("男")){
				iv_numble1.setVisibility(View.VISIBLE);
				iv_numble2.setVisibility(View.GONE);
			}else if(name.equals("女")){
				iv_numble1.setVisibility(View.GONE);
				iv_numble2.setVisibility(View.VISIBLE);
			}else if(name.equals("保密")){
				iv_numble1.setVisibility(View.GONE);
				iv_numble2.setVisibility(View.GONE);
			}
			
		}
		if(code == 2){
			tv_top_title.setText("情感状态");
				
			ed_content.setVisibility(View.GONE);
			
			rl_numble1.setVisibility(View.VISIBLE);
			rl_numble2.setVisibility(View.VISIBLE);
			rl_numble3.setVisibility(View.VISIBLE);
			rl_numble4.setVisibility(View.VISIBLE);
			rl_numble5.setVisibility(View.VISIBLE);
			
			tv_numble1.setText("保密");
			tv_numble2.setText("单身");
			tv_numble3.setText("热恋中");
			tv_numble4.setText("苦恋中");
			tv_numble5.setText("已婚");
			
			// A value matching one of the five labels shows exactly that row's check image and
			// hides the other four.
			if(name.equals("保密")){
				iv_numble1.setVisibility(View.VISIBLE);
				iv_numble2.setVisibility(View.GONE);
				iv_numble3.setVisibility(View.GONE);
				iv_numble4.setVisibility(View.GONE);
				iv_numble5.setVisibility(View.GONE);
			}else if(name.equals("单身")){
				iv_numble1.setVisibility(View.GONE);
				iv_numble2.setVisibility(View.VISIBLE);
				iv_numble3.setVisibility(View.GONE);
				iv_numble4.setVisibility(View.GONE);
				iv_numble5.setVisibility(View.GONE);
			}else if(name.equals("热恋中")){
				iv_numble1.setVisibility(View.GONE);
				iv_numble2.setVisibility(View.GONE);
				iv_numble3.setVisibility(View.VISIBLE);
				iv_numble4.setVisibility(View.GONE);
				iv_numble5.setVisibility(View.GONE);
			}else if(name.equals("苦恋中")){
				iv_numble1.setVisibility(View.GONE);
				iv_numble2.setVisibility(View.GONE);
				iv_numble3.setVisibility(View.GONE);
				iv_numble4.setVisibility(View.VISIBLE);
				iv_numble5.setVisibility(View.GONE);
			}else if(name.equals("已婚")){
				iv_numble1.setVisibility(View.GONE);
				iv_numble2.setVisibility(View.GONE);
				iv_numble3.setVisibility(View.GONE);
				iv_numble4.setVisibility(View.GONE);
				iv_numble5.setVisibility(View.VISIBLE);
			}
			
		}
	
	}
	
	
	@Override
	public void dismiss() {
		// The keyboard is hidden before closing; a failure is only logged so the dialog still
		// dismisses.
		try {
			ToolsUtil.hideSoftKeyboard(context, ed_content);
		} catch (Exception ex) {
			ex.printStackTrace();
		}			
		super.dismiss();
	}
	
	//显示键盘
	private void showKeyBoard() {
		
		// The wait runs on a new thread so the 666 ms sleep does not block the UI; focus and
		// keyboard are then applied on the UI thread. If the sleep is interrupted, only the stack
		// trace is printed and the keyboard is still shown.
		final Runnable showRunnable = new Runnable() {
			@Override
			public void run() {
					try {
						Thread.sleep(666);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ed_content.setFocusable(true);
							ed_content.setFocusableInTouchMode(true);
							ed_content.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) ed_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(ed_content, 0);
						}
					});
			}
		};	
		new Thread(showRunnable).start();	
		
	}

	
	/**
	 * Single callback that receives the clicked view; the caller tells the rows apart by comparing
	 * it with the static views.
	 */
	public interface EditDataDialogListener{  
		//处理点击    
		public void onClick(View v);     
	}   

	@Override
	public void onClick(View v) {
		// Every registered click is forwarded unchanged; listener must be non-null when a click
		// arrives.
		listener.onClick(v);		
	}

}
