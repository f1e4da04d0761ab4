/*
 * Lets the user report another user: five rows each open a confirmation dialog tied to a report
 * type from 0 to 4, and confirming it sends the report on a background thread. onCreate reads the
 * target user ("friendbean") and the reporter ("userID") from the intent before any row can be
 * tapped. The worker thread posts every view change back with runOnUiThread. The shared progress
 * dialog pd is opened before the thread starts and closed when it ends.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.GroupDialog;
import com.alrovia.GroupDialog.GroupDialogListener;
import com.alrovia.R;
import com.alrovia.bean.FriendBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

public class Report extends BasePermissionActivity implements OnClickListener{
	Activity mContext;
	ImageView  topLeft;
	TextView topTitle;
	FriendBean bean;
	String UserID;
	LinearLayout ll_report0,ll_report1,ll_report2,ll_report3,ll_report4;
	GroupDialog alert;
	MyProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = Report.this;
		pd = new MyProgressDialog(mContext);
		Intent intent = getIntent();
		// The worker in ShowAlert calls bean.getId(), so this extra must be present before a
		// report is confirmed.
		bean = (FriendBean) intent.getSerializableExtra("friendbean");
		UserID = intent.getStringExtra("userID");
		setContentView(R.layout.report);
		View view = findViewById(R.id.top_view);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("举报");
		ToolsUtil.exDo(this, view,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViews();
	}
	
	
	
	private void initViews() {
		// Each row's position is its report type in onClick: ll_report0 sends type 0 and
		// ll_report4 sends type 4.
		ll_report0=(LinearLayout)findViewById(R.id.ll_report0);
		ll_report1=(LinearLayout)findViewById(R.id.ll_report1);
		ll_report2=(LinearLayout)findViewById(R.id.ll_report2);
		ll_report3=(LinearLayout)findViewById(R.id.ll_report3);
		ll_report4=(LinearLayout)findViewById(R.id.ll_report4);
		ll_report0.setOnClickListener(this);;
		ll_report1.setOnClickListener(this);;
		ll_report2.setOnClickListener(this);;
		ll_report3.setOnClickListener(this);
		ll_report4.setOnClickListener(this);
		
	}



	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			finish();
		}
		else if(v==ll_report0){
			ShowAlert(0);
		}
		else if(v==ll_report1){
			ShowAlert(1);
		}
		else if(v==ll_report2){
			ShowAlert(2);
		}
		else if(v==ll_report3){
			ShowAlert(3);
		}
		else if(v==ll_report4){
			ShowAlert(4);
		}
	}



	/**
	 * Each tap builds a new GroupDialog and stores it in alert. type is final so the worker sends
	 * the row that opened this dialog.
	 */
	private void ShowAlert(final int type) {
		alert=new GroupDialog(mContext, R.style.ChargeDialog, 6, null, new GroupDialogListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.rl_cancer){
					alert.dismiss();
				}
				if(v.getId()==R.id.rl_sure){
					// The isShowing check stops a second confirm tap from stacking another
					// progress dialog; pd becomes the instance that show returns.
					if(!pd.isShowing()){
						pd = pd.show(mContext, "正在提交举报信息...", true, null);
					}
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							String id = bean.getId();
							String reportContent;
							// The reason text is read from the dialog's static edit field inside
							// the worker, so it holds what was typed when the user confirmed.
							String content = GroupDialog.ed_newgroup.getText().toString();
							String result = NetUtil.ReportFriend(mContext, UserID,id, type,content);
							// The index must be above zero, so a body with "result" at position 0
							// counts as failed, like null. Then no toast appears and the dialog
							// stays open. For example, {"result":... has "result" at index 2 and
							// is parsed.
							if(result!=null&&result.indexOf("result")>0){
								String[] res = ParserJson.getCreateGroupResult(result);
								// A code of "1" means the report was accepted. "0" carries the
								// server's message in res[1]. Any other code, or a null array,
								// gives the generic retry text.
								if(res!=null&&res[0].equals("1")){
									// 提交举报成功
									reportContent = "举报信息已提交,等待客服确认";
									// finish is posted before the toast runnable below, so on
									// success the UI thread starts finishing first and then shows
									// the toast and dismisses the dialog.
									mContext.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											finish();
										}
									});
								}else if(res!=null&&res[0].equals("0")){
									// 提交举报失败
									reportContent = res[1];
								}else{
									reportContent = "举报提交失败,请重试";
								}
								mContext.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										DialogUtil.showToast(mContext, reportContent);
										alert.dismiss();
									}
								});
							}
							// This runs on every path, so the progress dialog closes once the
							// request returns.
							mContext.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(pd.isShowing()){
										pd.dismiss();
									}
								}
							});
						}
					}).start();
					
				}
			}
		});
		alert.show();
	}
	
}
