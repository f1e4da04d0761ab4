/*
 * Lets the user create, rename and delete friend groups, starting from a group list and user ID
 * passed in the launching Intent. Each action opens a GroupDialog; on confirm, a new worker thread
 * sends a signed request through NetUtil and parses the reply with ParserJson. Results come back
 * to the UI thread through a main-looper Handler. On success the whole list is replaced with the
 * groups parsed from the reply, and the local cache is refreshed through updatelocal.
 */
package com.alrovia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.bean.GroupBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

/*
 * 分组管理
 */
public class GroupManage extends BasePermissionActivity {
	
	private GroupManage mContext;

	private TextView topTitle;
	private TextView top_right;
	private RelativeLayout rl_add_group;
	/**
	 * Assigned from the Intent only after the click listeners are registered; it is read only when
	 * a dialog is confirmed, so by then it is set.
	 */
	private String userID;
	
	private GroupDialog alert;
	private GroupManageAdapter groupadapter;
	private ListView listview;
	/**
	 * Bound to the main looper; worker threads post every list and dialog change through it.
	 */
	private Handler handler;
	/**
	 * Replaced, not edited, after each successful call: the reply is parsed into a new list and a
	 * new adapter is built on it.
	 */
	private ArrayList<GroupBean> grouplist;
	
	/**
	 * Both coordinates are read once in onCreate; updatelocal does nothing if either is null.
	 */
	private String latitude;//纬度
	private String longtitude;//经度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		latitude = SharedUtil.getLatitude(mContext);
		longtitude = SharedUtil.getLongitude(mContext);
		
		handler = new Handler(mContext.getMainLooper());
		setContentView(R.layout.groupmanage);
		View top_groupmanage = findViewById(R.id.top_view);// 显示标题
		topTitle = (TextView) top_groupmanage.findViewById(R.id.top_title);
		topTitle.setText("分组管理");

		top_right = (TextView) top_groupmanage.findViewById(R.id.top_right);
		top_right.setText("完成");
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView)findViewById(R.id.lv_group_manage);
		rl_add_group = (RelativeLayout)findViewById(R.id.rl_add_group);
		rl_add_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert = new GroupDialog(mContext, R.style.ChargeDialog,0, null, new GroupDialog.GroupDialogListener() {
					@Override
					public void onClick(View view) {
						//取消
						if (view.getId() == R.id.rl_cancer) {
							alert.dismiss();
						}
						//确定
						if (view.getId() == R.id.rl_sure) {
							// The name is trimmed first, and an empty or over-20-character result
							// is reported in the dialog without any request. For example, "  ab  "
							// becomes "ab" (length 2) and is sent.
							final String groupName = GroupDialog.ed_newgroup.getText().toString().trim();
							if( groupName.equals("")){
								GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
								GroupDialog.tv_group_message.setText("\n分组名不能为空！");
								return;
							}
							if(groupName.length()>20){
								GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
								GroupDialog.tv_group_message.setText("\n分组名太长！");
								return;
							}
							// The request runs on a fresh thread per confirm, so tapping confirm
							// twice sends two requests.
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// The signature is the 32-character MD5 of "CreateGroup_", the
									// user ID and a fixed suffix. Rename and delete also insert
									// the group ID before the suffix.
									String sign = MD5Util.md5To32("CreateGroup_"+userID+"_scxuexi");
									final String results = NetUtil.CreateGroup(mContext,userID,groupName, sign);
									// The first element "1" means success. "0" means the server
									// refused, with its reason at index 1. Any other code shows a
									// generic error. A null array changes nothing, and the dialog
									// stays open.
									String[] mesages = ParserJson.getCreateGroupResult(results);
									if(mesages!=null){
										if(mesages[0].equals("1")){
											alert.dismiss();
											handler.post(new Runnable() {
												@Override
												public void run() {
													DialogUtil.showToast(mContext, "分组创建成功！");
													grouplist = ParserJson.getGroupsParser(results);
													groupadapter = new GroupManageAdapter(mContext, grouplist);
													listview.setAdapter(groupadapter);
												}
											});	
											// Runs on this worker thread after the UI update is
											// queued, so its own network call stays off the main
											// thread.
											updatelocal(results);
										}else{
											final String errmessage;
											if(mesages[0].equals("0")){
												errmessage = "\n"+mesages[1]+"!";
											}else{
												errmessage = "\n系统错误!";
											}
											handler.post(new Runnable() {
												@Override
												public void run() {
													GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
													GroupDialog.tv_group_message.setText(errmessage);
													// After a failure the input is cleared and the hint
													// restored, so the user retypes the name.
													GroupDialog.ed_newgroup.setText("");
													GroupDialog.ed_newgroup.setHint("请输入分组名");
												}
											});	
										}
									}
								}
							};				
							new Thread(runnable).start();
						}
					}
				});
				alert.show();
			}
		});

		Intent intent = getIntent();
		// May be null; the adapter's getCount treats a null list as empty.
		grouplist=(ArrayList<GroupBean>)intent.getSerializableExtra("list");
		userID = (String) intent.getCharSequenceExtra("userID");

		groupadapter = new GroupManageAdapter(this,grouplist);
		listview.setAdapter(groupadapter);
	}

	/**
	 * Each row has a name and a delete control. Tapping the name opens the rename dialog, tapping
	 * the control opens the delete dialog, and releasing a touch snaps the row's horizontal
	 * scroll.
	 */
	public class GroupManageAdapter extends BaseAdapter {
		private GroupManage mContext;
		private LayoutInflater inflater;
	    private DisplayMetrics dm;
	    private int width;
		private ArrayList<GroupBean> mlist ;
		public GroupManageAdapter(GroupManage mContext,ArrayList<GroupBean> mlist) {
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
	        dm = new DisplayMetrics();    
	        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // The full display width in pixels; the touch handler compares the delete control's
	        // screen position against it.
	        width = dm.widthPixels;
		}

		@Override
		public int getCount() {
			return mlist==null?0:mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHoder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_manage_info, null);
				viewHoder = new ViewHolder();
				viewHoder.iv_group_choose = (TextView) convertView.findViewById(R.id.iv_group_choose);
				viewHoder.tv_groupname = (TextView)convertView.findViewById(R.id.tv_groupname);
		        ViewGroup.LayoutParams params=viewHoder.tv_groupname.getLayoutParams();  
		        // The name view is widened using the first value from ToolsUtil.getScreenPixels.
		        // The delete control then sits beyond it and only comes into view when the row is
		        // scrolled.
		        params.width=ToolsUtil.getScreenPixels(mContext)[0];  
		        viewHoder.tv_groupname.setLayoutParams(params); 
				convertView.setTag(viewHoder);
			} else {
				viewHoder = (ViewHolder) convertView.getTag();
			}
			final GroupBean bean=mlist.get(position);
			if( bean != null ){
				
				viewHoder.tv_groupname.setText(bean.getGroupName());
				viewHoder.iv_group_choose.setTag(Integer.valueOf(position));
				// Rows whose group ID is 0 or -1 get no delete control and a gray, disabled name.
				// The rename and delete handlers also return early for these IDs.
				if(bean.getGroupID() == 0 || bean.getGroupID()==-1){
				//去掉编辑按钮
				 viewHoder.iv_group_choose.setVisibility(View.GONE);
				 viewHoder.tv_groupname.setTextColor(Color.GRAY);
				 viewHoder.tv_groupname.setEnabled(false);
				}else{
				 viewHoder.iv_group_choose.setVisibility(View.VISIBLE);
				 viewHoder.tv_groupname.setTextColor(Color.BLACK);
				 viewHoder.tv_groupname.setEnabled(true);
				//给listview设置滑动事件
			     convertView.setOnTouchListener(new View.OnTouchListener() {
					 @Override
					public boolean onTouch(final View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_UP:
							final int[] location = new int[2];
							ViewHolder temp = (ViewHolder)view.getTag();
							TextView ImageView = temp.iv_group_choose;
							ImageView.getLocationOnScreen(location);
							final int left = location[0];
							// Half the delete control's width, used as the threshold.
							int right = ((ViewHolder)view.getTag()).iv_group_choose.getWidth()/2;
							// Example with width 1080 and a 200-pixel control: at left 1000 only
							// 80 px show (< 100), so the row scrolls by -80. At left 900, 180 px
							// show, so it scrolls by 900-1080+200 = 20, bringing the control's
							// right edge to the screen edge.
							if(width-left<right){
								// The scroll is posted 50 ms later rather than run inside the
								// touch callback.
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										((HorizontalScrollView)view).smoothScrollBy(left-width, 0);
									}
								}, 50);
							}else{
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										((HorizontalScrollView)view).smoothScrollBy(left-width+((ViewHolder)view.getTag()).iv_group_choose.getWidth()
										, 0);
									}
								}, 50);
							}
							break;
						default:
							break;
						}
						// Returning false leaves the event unconsumed, so normal scrolling and the
						// child click listeners still receive it.
						return false;
					}
				});
				//给组名设置修改事件
				viewHoder.tv_groupname.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//群组没有该功能
						if( bean.getGroupID() == 0 || bean.getGroupID()==-1){
						    return;
						}
						alert = new GroupDialog(mContext,R.style.ChargeDialog,2, bean.getGroupName(), new GroupDialog.GroupDialogListener() {
							@Override
							public void onClick(View view) {
								// 取消
								if (view.getId() == R.id.rl_cancer) {
									alert.dismiss();
								}
								// 确定
								if (view.getId() == R.id.rl_sure) {
									// Unlike creation, the name is not trimmed, and up to 100
									// characters are accepted.
									final String groupName = GroupDialog.ed_newgroup.getText().toString();
									if(groupName.equals("")){
										GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
										GroupDialog.tv_group_message.setText("\n分组名不能为空！");
										return;
									}
									if(groupName.length()>100){
										GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
										GroupDialog.tv_group_message.setText("\n分组名太长！");
										return;
									}
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											String sign = MD5Util.md5To32("RenameGroup_"+userID+"_"+bean.getGroupID()+"_scxuexi");
											final String results = NetUtil.RenameGroup(mContext,userID,String.valueOf(bean.getGroupID()),groupName,sign);
											String [] message = ParserJson.getCreateGroupResult(results);
											if(message!=null){
												if(message[0].equals("1")){
													alert.dismiss();
													handler.post(new Runnable() {
														@Override
														public void run() {
															DialogUtil.showToast(mContext, "分组修改成功！");
															grouplist = ParserJson.getGroupsParser(results);
															groupadapter = new GroupManageAdapter(mContext, grouplist);
															listview.setAdapter(groupadapter);
														}
													});	
													updatelocal(results);
												}else{
													final String errmessage;
													if(message[0].equals("0")){
														errmessage = "\n"+message[1]+"!";
													}else{
														errmessage = "\n系统错误!";
													}
													handler.post(new Runnable() {
														@Override
														public void run() {
															GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
															GroupDialog.tv_group_message.setText(errmessage);
															GroupDialog.ed_newgroup.setText("");
															GroupDialog.ed_newgroup.setHint("请输入分组名");
														}
													});	
												}
											}
										}
									};
									new Thread(runnable).start();
								}
							}
						});
						alert.show();
					}
				});
				//给删除按钮设置点击事件
				viewHoder.iv_group_choose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//群组没有该功能
						if( bean.getGroupID() == 0 || bean.getGroupID()==-1){
							return;
						}
						// Deletion takes no input; confirm sends the request at once. On failure
						// only the message is updated.
						alert = new GroupDialog(mContext,R.style.ChargeDialog,1, bean.getGroupName(), new GroupDialog.GroupDialogListener() {
							@Override
							public void onClick(View view) {
								// 取消
								if (view.getId() == R.id.rl_cancer) {
									alert.dismiss();
								}
								// 确定
								if (view.getId() == R.id.rl_sure) {
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											String sign = MD5Util.md5To32("RemoveGroup_"+userID+"_"+bean.getGroupID()+"_scxuexi");
											final String results = NetUtil.DeleteGroup(mContext,userID,String.valueOf(bean.getGroupID()),sign);
											String [] message = ParserJson.getCreateGroupResult(results);
											if(message!=null){
												if(message[0].equals("1")){
													alert.dismiss();
													handler.post(new Runnable() {
														@Override
														public void run() {
															DialogUtil.showToast(mContext, "分组删除成功！");
															grouplist = ParserJson.getGroupsParser(results);
															groupadapter = new GroupManageAdapter(mContext, grouplist);
															listview.setAdapter(groupadapter);
														}
													});	
													updatelocal(results);
												}else{
													final String errmessage;
													if(message[0].equals("0")){
														errmessage = "\n"+message[1]+"!";
													}else{
														errmessage = "\n系统错误!";
													}
													handler.post(new Runnable() {
														@Override
														public void run() {
															GroupDialog.tv_group_message.setTextColor(getResources().getColor(R.color.red));
															GroupDialog.tv_group_message.setText(errmessage);
														}
													});	
												}
											}
										}
									};
									new Thread(runnable).start();
								}
							}
						});
						alert.show();
					}
				});
			}
		}
			return convertView;
      }
	
	}

	private static class ViewHolder{
		TextView iv_group_choose;
		TextView tv_groupname;
	}
	
	/**
	 * Fetches the friend list for the stored coordinates and caches it, together with the given
	 * groups reply, per user in SharedUtil.
	 */
	private void updatelocal(String friendsgroups){
		if(latitude!=null&&longtitude!=null){
			String sign = MD5Util.md5To32("GetFriends_"+userID+"_scxuexi");
			String results = NetUtil.getFriendsById(mContext, userID, longtitude, latitude, sign);
			// Both replies must contain their key past the first character (indexOf > 0);
			// otherwise nothing is saved.
			if(friendsgroups.indexOf("groups")>0&&results.indexOf("friends")>0){
				// -1 means no stored record exists for this user, so a new one is saved. Any other
				// value is passed to updateMyGroups to overwrite that record.
				int exist = SharedUtil.checkUsers(mContext,userID);
				if(exist==-1){//没有找到该用户
					SharedUtil.saveMyGroups(mContext, userID, friendsgroups, results);
				}else{
					SharedUtil.updateMyGroups(mContext, userID, friendsgroups, results, exist);
				}
			}
		}
	}
}
