/*
 * Shows a filter dialog with a three-way sex choice, a four-way time choice, and cancel and
 * confirm. Every click is forwarded unchanged to the ChooseDialogListener, so a click does not
 * move the highlight by itself. The views sit in static fields so that the static setSexViews and
 * setTimeViews can repaint the highlight from outside. initwidget binds those fields in onCreate
 * and in each onStart, and onStop clears them. The states passed to the constructor are used only
 * for the first highlight in onCreate.
 */
package com.alrovia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Implements OnClickListener so initwidget can register the dialog itself on all nine option and
 * button views.
 */
public class ChooseDialog extends Dialog implements View.OnClickListener{

	/** 性别 选择*/
	public static RelativeLayout rl_sex_all,rl_sex_man,rl_sex_women;
	
	/** 时间 选择*/
	public static RelativeLayout rl_timestate0,rl_timestate1,rl_timestate2,rl_timestate3;

	/**时间段标记*/
	private int mtimestate;

	/** 性别标记     0代表所有性别 1代表男性 2代表女性 */
	private int msexstate;

	/** 取消 确定*/
	public static TextView tv_canser,tv_sure;

	@Override
	public void onClick(View v) {
		// The listener receives the clicked view and must tell the options apart itself.
		listener.onClick(v);
	}

	public interface ChooseDialogListener {
		void onClick(View v);
	};

	private ChooseDialogListener listener;

	/**
	 * theme goes to Dialog; sexstate is read as 0 to 2 and timestate as 0 to 3, and other values
	 * leave the first highlight unset.
	 */
	public ChooseDialog(Context context, int theme,int sexstate,int timestate, ChooseDialogListener chooseDialogListener) {
		super(context, theme);
		this.listener = chooseDialogListener;
		msexstate = sexstate;
		mtimestate = timestate;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initwidget();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing drops the views from class-wide references; onStart binds them again if the
		// dialog is shown again.
		rl_sex_all = rl_sex_man = rl_sex_women = null;
		rl_timestate0 = rl_timestate1 = rl_timestate2 = rl_timestate3 = null;
		tv_canser = tv_sure = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initwidget, since findViewById searches it.
		this.setContentView(R.layout.choose_dialog);
		initwidget();
		setSexViews(msexstate);
		setTimeViews(mtimestate);
	}
	
	/**
	 * 更改时间标记选中状态
	 * 
	 */
	public static void setTimeViews(int timestate) {
		// The chosen option gets the choose variant of its drawable and the other three their
		// normal ones, with options 0 and 1 keeping rounded right and left corners and 2 and 3
		// using the plain layout. For example, 2 paints rl_timestate2 with linear_layout_choose
		// and resets 0, 1 and 3. Values outside 0 to 3 change nothing, and the fields must be
		// bound, between initwidget and onStop.
		switch (timestate) {
		case 0:
				rl_timestate0.setBackgroundResource(R.drawable.linear_layout_corner_right_choose);
				rl_timestate1.setBackgroundResource(R.drawable.linear_layout_corner_left);
				rl_timestate2.setBackgroundResource(R.drawable.linear_layout);
				rl_timestate3.setBackgroundResource(R.drawable.linear_layout);
			break;
		case 1:
			rl_timestate1.setBackgroundResource(R.drawable.linear_layout_corner_left_choose);
			rl_timestate0.setBackgroundResource(R.drawable.linear_layout_corner_right);
			rl_timestate2.setBackgroundResource(R.drawable.linear_layout);
			rl_timestate3.setBackgroundResource(R.drawable.linear_layout);
			break;
		case 2:
			rl_timestate2.setBackgroundResource(R.drawable.linear_layout_choose);
			rl_timestate0.setBackgroundResource(R.drawable.linear_layout_corner_right);
			rl_timestate1.setBackgroundResource(R.drawable.linear_layout_corner_left);
			rl_timestate3.setBackgroundResource(R.drawable.linear_layout);
			break;
		case 3:
			rl_timestate3.setBackgroundResource(R.drawable.linear_layout_choose);
			rl_timestate0.setBackgroundResource(R.drawable.linear_layout_corner_right);
			rl_timestate1.setBackgroundResource(R.drawable.linear_layout_corner_left);
			rl_timestate2.setBackgroundResource(R.drawable.linear_layout);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 更改性别标记
	 * 
	 */
	public static void setSexViews(int sexstate) {
		// The all and female options keep rounded left and right corners, and a value other than
		// 0, 1 or 2 changes nothing; like setTimeViews, this needs the static fields bound.
		if(sexstate==0){
			rl_sex_all.setBackgroundResource(R.drawable.linear_layout_corner_left_choose);// 全部
			rl_sex_man.setBackgroundResource(R.drawable.linear_layout);//男
			rl_sex_women.setBackgroundResource(R.drawable.linear_layout_corner_right);// 女
		}else if(sexstate==1){
			rl_sex_man.setBackgroundResource(R.drawable.linear_layout_choose);//男
			rl_sex_all.setBackgroundResource(R.drawable.linear_layout_corner_left);// 全部
			rl_sex_women.setBackgroundResource(R.drawable.linear_layout_corner_right);// 女
		}else if(sexstate==2){
			rl_sex_women.setBackgroundResource(R.drawable.linear_layout_corner_right_choose);// 女
			rl_sex_all.setBackgroundResource(R.drawable.linear_layout_corner_left);// 全部
			rl_sex_man.setBackgroundResource(R.drawable.linear_layout);//男
		}
	}

	private void initwidget() {
		//初始化控件
		rl_sex_all =  (RelativeLayout) findViewById(R.id.rl_sex_all);
		rl_sex_all.setOnClickListener(this);
		rl_sex_man = (RelativeLayout) findViewById(R.id.rl_sex_man);
		rl_sex_man.setOnClickListener(this);
		rl_sex_women = (RelativeLayout) findViewById(R.id.rl_sex_women);
		rl_sex_women.setOnClickListener(this);
		//时间选项
		rl_timestate0 = (RelativeLayout) findViewById(R.id.rl_timestate0);
		rl_timestate0.setOnClickListener(this);
		rl_timestate1 = (RelativeLayout) findViewById(R.id.rl_timestate1);
		rl_timestate1.setOnClickListener(this);
		rl_timestate2 = (RelativeLayout) findViewById(R.id.rl_timestate2);
		rl_timestate2.setOnClickListener(this);
		rl_timestate3 = (RelativeLayout) findViewById(R.id.rl_timestate3);
		rl_timestate3.setOnClickListener(this);
		
		tv_canser = (TextView) findViewById(R.id.tv_canser);
		tv_canser.setOnClickListener(this);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);
	}
}
