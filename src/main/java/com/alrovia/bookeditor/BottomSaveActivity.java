/*
 * Bottom menu with two buttons whose labels can be replaced by the "buttonName1" and "buttonName2"
 * extras. The first button returns RESULT_OK with save=true and the second returns RESULT_OK with
 * save=false. A tap outside sends a synthetic back key, which reaches onBackPressed and closes the
 * menu without a result. Every close goes through Exist, which clears the dim background and
 * slides the menu out.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;

/**
 * ClassName:BottomSaveActivity
 * PackageName:com.alrovia.bookeditor
 * Function: 底部菜单
 */
public class BottomSaveActivity extends BasePermissionActivity{

	private Activity							mContext;
	private RelativeLayout						root_View;
	private TextView 							tv_save;
	private TextView 							tv_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_save);
		mContext 		 = this;
		root_View 		 = (RelativeLayout) findViewById(R.id.root_View);
		root_View.postDelayed(new Runnable() {
			@Override
			public void run() {
				root_View.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			}
		}, 500);
		root_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back key is sent from a task queued on the data task manager rather than
				// from the click handler, because Instrumentation's sync key methods cannot run on
				// the main thread. It ends in onBackPressed, so no result is set.
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					@Override
					public void execute() {
						try {
							Instrumentation inst = new Instrumentation();
							inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onTaskNumChanged(int size) {
					}
				});
			}
		});
		tv_save = (TextView) findViewById(R.id.tv_save);
		String buttonName = getIntent().getStringExtra("buttonName1");
		// A missing or empty extra keeps the label from the layout.
		if(!TextUtils.isEmpty(buttonName)){
			tv_save.setText(buttonName);
		}
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Both buttons return RESULT_OK, so only the "save" flag tells the caller which
				// one was tapped.
				intent.putExtra("save", true);
				mContext.setResult(RESULT_OK, intent);
				Exist();
			}
		});
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		String buttonName2 = getIntent().getStringExtra("buttonName2");
		if(!TextUtils.isEmpty(buttonName2)){
			tv_clear.setText(buttonName2);
		}
		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("save", false);
				mContext.setResult(RESULT_OK, intent);
				Exist();
			}
		});
	}
	@Override
	public void onBackPressed() {
		Exist();
	}
	
	/**
	 * Clears the background, then finishes in a posted runnable with the slide-out animation.
	 */
	private void Exist(){
		root_View.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		root_View.post(new Runnable() {
			@Override
			public void run() {
				finish();
				mContext.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			}
		});
	}
}
