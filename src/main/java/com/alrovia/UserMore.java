/*
 * Shows a "more" screen for one friend, offering to add or remove them from the blacklist and to
 * open a report screen. The friend bean and the current user's ID arrive as intent extras in
 * onCreate and are used by every later step. checkBlack reads locally stored friend data to set
 * the blacklist row's label and to choose which confirmation dialog a tap opens. Confirming starts
 * a background thread that calls the server, refreshes local storage through
 * SharedUtil.updatelocal on success, and posts the label, toast and progress-dialog changes back
 * to the UI thread.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.GroupDialog.GroupDialogListener;
import com.alrovia.bean.FriendBean;
import com.alrovia.hudong.Report;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

public class UserMore extends BasePermissionActivity implements OnClickListener {
	ImageView topLeft;//顶部返回按钮
	TextView topTitle;//顶部标题
	UserMore mContext;
	TextView tv_more_addblack;
	TextView tv_more_report;
	Handler handler;
	FriendBean bean;
	String UserID;
	MyProgressDialog pd;
	/**
	 * Holds the confirmation dialog now on screen; its listener and the worker thread dismiss it
	 * through this field, so opening another dialog changes which one they dismiss.
	 */
	GroupDialog alert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		handler = new Handler(mContext.getMainLooper());
		Intent intent = getIntent();
		// Both extras are expected: bean.getId() and bean.getName() are called later in checkBlack
		// and onClick with no null check.
		bean = (FriendBean) intent.getSerializableExtra("friendbean");
		UserID = intent.getStringExtra("userID");
		setContentView(R.layout.user_more);
		View v = (View) findViewById(R.id.top_view);
		topTitle = (TextView) v.findViewById(R.id.top_title);
		topTitle.setText("更多");
		ToolsUtil.exDo(this, v, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_more_addblack = (TextView) findViewById(R.id.tv_more_addblack);
		tv_more_addblack.setOnClickListener(this);
		tv_more_report = (TextView) findViewById(R.id.tv_more_report);
		tv_more_report.setOnClickListener(this);
		// The label is set once here from local storage; after that only the worker threads change
		// it, after a successful server reply.
		if(checkBlack()){
			tv_more_addblack.setText("移出黑名单");
		}else{
			tv_more_addblack.setText("加入黑名单");
		}
	}

	@Override
	public void onClick(View v) {
		if(v==tv_more_addblack){
			// The local state picks the dialog: the add-to-blacklist confirmation here, the
			// removal one in the else branch, which uses a different mode number, server call and
			// texts.
			if(!checkBlack()){
				alert = new GroupDialog(mContext,
						R.style.ChargeDialog, 7, bean.getName(),new GroupDialogListener() {
							
							@Override
							public void onClick(View v) {
								if(v.getId()==R.id.rl_cancer){
									alert.dismiss();
								}
								if(v.getId()==R.id.rl_sure){
									// pd takes the value returned by show, so the later isShowing
									// and dismiss calls act on the visible progress dialog.
									if(!pd.isShowing()){
										pd = pd.show(mContext, "正在拉黑该用户...", true, null);
									}
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											String friendId = bean.getId();
											String response = NetUtil.BlackFriend(mContext, UserID, friendId);
											final String[] arr;
											final String msg;
											// A reply is parsed only if it contains "result" after
											// its first character; otherwise no toast appears and
											// the confirmation stays open, though the progress
											// dialog below is still dismissed.
											if(response!=null && response.indexOf("result")>0){
												arr = ParserJson.getCreateGroupResult(response);
												// arr[0] is the status: "1" is success, "0" is
												// failure with arr[1] as the server's message, and
												// anything else gives a generic retry message.
												if(arr!=null && arr[0].equals("1")){
													SharedUtil.updatelocal(mContext, UserID);
													mContext.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															tv_more_addblack.setText("移出黑名单");
														}
													});
													msg = "操作成功，该用户已被您拉黑";
												}else if(arr!=null && arr[0].equals("0")){
													msg = arr[1];
												}else{
													msg = "操作失败,请重试";
												}
												mContext.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														DialogUtil.showToast(mContext, msg);
														alert.dismiss();
													}
												});
											}
											// This runs on every path, including a null reply, so
											// the progress dialog is dismissed when the thread
											// ends.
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
			}else{
				alert = new GroupDialog(mContext,
						R.style.ChargeDialog, 8, bean.getName(),new GroupDialogListener() {
							
							@Override
							public void onClick(View v) {
								if(v.getId()==R.id.rl_cancer){
									alert.dismiss();
								}
								if(v.getId()==R.id.rl_sure){
									if(!pd.isShowing()){
										pd = pd.show(mContext, "正在解除黑名单...", true, null);
									}
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											String friendId = bean.getId();
											String keyString;
											// The removal request is signed with the 32-character
											// MD5 of the action name, both IDs and a fixed salt,
											// joined by underscores; the BlackFriend call above
											// sends no such key.
											String key = "RemoveFriend" + "_" + UserID + "_" + friendId + "_"
													+ "YOUR_SIGN_SALT";
											keyString = MD5Util.md5To32(key);

											String response = NetUtil.DeleteFriend(mContext, 
													UserID,
													friendId,  
													keyString);
											final String[] arr;
											final String msg;
											if(response!=null && response.indexOf("result")>0){
												arr = ParserJson.getCreateGroupResult(response);
												if(arr!=null && arr[0].equals("1")){
													SharedUtil.updatelocal(mContext, UserID);
													mContext.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															tv_more_addblack.setText("加入黑名单");
														}
													});
													msg = "操作成功，该用户已被您移出黑名单";
												}else if(arr!=null && arr[0].equals("0")){
													msg = arr[1];
												}else{
													msg = "操作失败,请重试";
												}
												mContext.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														DialogUtil.showToast(mContext, msg);
														alert.dismiss();
													}
												});
											}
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
		}else if(v==tv_more_report){
			// Report receives the same two extras this screen received, plus a left-title label.
			Intent it = new Intent(mContext,Report.class);
			it.putExtra("friendbean",bean);
			it.putExtra("userID",UserID);
			it.putExtra("LEFT_TITLE", "返回");
			startActivity(it);
		}
	}
	private boolean checkBlack(){
		int exist = SharedUtil.checkUsers(mContext, UserID);
		String tmpFriends = SharedUtil.getFriends(mContext,
				UserID, exist);
		String black = SharedUtil.checkID(mContext,
				UserID, bean.getId(), tmpFriends);
		// SharedUtil.checkID returns "-1" for a blacklisted friend; any other string counts as not
		// blacklisted.
		if(black.equals("-1")){
			return true;
		}else{
			return false;
		}
	}
}
