/*
 * Lets the user move one friend to another of their groups. onCreate reads the friend and user ID
 * from the launching Intent. A background thread then fetches the group and friend lists and drops
 * the last group. It stores the friend's current group ID in both GroupId and tempGroupId before
 * filling the list on the main thread. Tapping a row only changes tempGroupId and redraws the
 * ticks, while the top-right button either closes the screen or sends the move request on a new
 * thread and reports the outcome through handler.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.bean.FriendBean;
import com.alrovia.bean.GroupBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * @Description:修改好友分组
 */
public class ChangeGroup extends Activity implements AdapterView.OnItemClickListener{
	
	ChangeGroup mContext;
	TextView topTitle, top_right;
	ImageView top_left;
	ListView listview;
	GroupChangeAdapter groupadapter;
	private Handler handler;
	ArrayList<GroupBean> list;
	ArrayList<ImageView> iv_list;
	FriendBean bean;
	/**
	 * Group picked in onItemClick; until a row is tapped it is an empty GroupBean, which is never
	 * sent because tempGroupId then still equals GroupId.
	 */
	GroupBean bean2;
	String UserID;
	MyProgressDialog pd;
	private String longtitude;
	private String latitude;
	String GroupId;//好友原来所在的分组的ID
	/*存储原来的ID（每次修改）,若比较跟原来的相同则直接退出该页面*/
	String tempGroupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =this;
		latitude=SharedUtil.getLatitude(mContext);
		longtitude=SharedUtil.getLongitude(mContext);
		// Bound to the main looper so runnables posted from the worker threads run on the UI
		// thread, where views and the dialog are touched.
		handler=new Handler(mContext.getMainLooper());
		pd=new MyProgressDialog(this);
		bean2=new GroupBean();
		setContentView(R.layout.changegroup);
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("移至分组");
		top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setText("完成");
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String groupID=String.valueOf(bean2.getGroupID());
				// Null-safe comparison: an unchanged selection, or both IDs still null after a
				// failed load, closes the screen without a request.
				if (GroupId == null ? tempGroupId == null : GroupId.equals(tempGroupId)){
					ChangeGroup.this.finish();
				}else {
					if(!pd.isShowing()){
						// pd is replaced by what show returns, and every later dismiss acts on
						// that object.
						pd = pd.show(mContext, "正在转移分组...", true, null);
					}
					final String friendID=bean.getId();
					Runnable mRunnable = new Runnable() {
						
						@Override
						public void run() {
							// The token hashes a string joining the action name, user ID and
							// target group ID; the friend ID is sent separately and is not part of
							// it.
							String token = MD5Util.md5To32("MoveUser_" + UserID + "_" + groupID + "_scxuexi");
							String result = NetUtil.ChangeGroup(mContext, UserID, groupID,friendID,token);
							// code[0] picks the outcome: "1" is success, "0" shows code[1] with
							// "!" appended, any other value or a null array shows the generic
							// system error.
							String[] code = ParserJson.getCreateGroupResult(result);
							if(code!=null){
								String errmessage;
								if(code[0].equals("1")){
									// Set on the worker thread, so the new group becomes the
									// original one before the screen closes.
									GroupId=groupID;
									SharedUtil.updatelocal(mContext, UserID);
									handler.post(new Runnable() {
										
										@Override
										public void run() {
												pd.dismiss();
												DialogUtil.showToast(mContext, "移动好友分组成功！");
												ChangeGroup.this.finish();
										}
									});
								}else{
									if(code[0].equals("0")){
										errmessage = code[1] + "!";
									}else{
										errmessage = "系统错误!";
									}
									// On failure the worker thread waits one second before posting
									// the error, keeping the progress dialog up at least that
									// long.
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									final String s = errmessage;
									handler.post(new Runnable() {
										@Override
										public void run() {
											pd.dismiss();
											DialogUtil.showToast(mContext, s);
										}
									});
								}
							}else{
								handler.post(new Runnable() {
									@Override
									public void run() {
										pd.dismiss();
										DialogUtil.showToast(mContext, "系统错误!");
									}
								});
							}
						}
						
					};
					new Thread(mRunnable).start();
				}
			}
		});
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeGroup.this.finish();
			}
		});
		listview=(ListView)findViewById(R.id.lv_group_change);
		listview.setOnItemClickListener(this);
		Intent intent=getIntent();
		bean=(FriendBean)intent.getSerializableExtra("friendbean");
		UserID=intent.getStringExtra("userID");
		iv_list=new ArrayList<ImageView>();
		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {
				String token = MD5Util.md5To32("GetList_" + UserID
						+ "_scxuexi");
				String token2 = MD5Util.md5To32("GetFriends_" + UserID
						+ "_scxuexi");
				String reslut = NetUtil.getGroups(mContext, UserID, token);
				String reslut2 = NetUtil.getFriendsById(mContext, UserID,
						longtitude, latitude, token2);
				
				list= ParserJson.getGroupsParser(reslut);
				list=withoutBlcak(list);
				if (list != null) {
					// If "groups" is not found past the first character of the group response, or
					// "friends" in the friend response, the thread returns with no adapter and
					// both IDs left null.
					if (reslut.indexOf("groups")<=0||reslut2.indexOf("friends")<=0)return;
						// The ID from checkID becomes both original and selected, so the tick
						// starts on the friend's current group and an immediate tap on done just
						// closes.
						GroupId=SharedUtil.checkID(mContext, UserID, bean.getId(), reslut2);
						tempGroupId=GroupId;
					handler.post(new Runnable() {

						@Override
						public void run() {
									groupadapter = new GroupChangeAdapter(mContext, list);
									listview.setAdapter(groupadapter);
						}
					});
				}
			
		}
		};
		new Thread(mRunnable).start();
	}
	
	//去掉黑名单分组
	private ArrayList<GroupBean> withoutBlcak(ArrayList<GroupBean> list){
		// Only the final element is removed; null or empty lists pass through, and a one-group
		// list becomes empty.
		if (list != null && !list.isEmpty()) {
			list.remove(list.size()-1);
		}
		return list;
	}

	/**
	 * listview点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		bean2 =list.get(position);
		final String groupID=String.valueOf(bean2.getGroupID());
		// Only a changed selection rebuilds the adapter, making every row rerun getView against
		// the new tempGroupId. For example, tapping the row with ID 7 while 3 is selected moves
		// the tick from 3 to 7, and setSelection keeps the tapped row in view.
		if(!tempGroupId.equals(groupID)){
			tempGroupId=groupID;
			groupadapter= new GroupChangeAdapter(mContext, list);
			listview.setAdapter(groupadapter);
			listview.setSelection(position); 
		}
		
	}
	
	/**
	 * Inner class, so getView reads the activity's tempGroupId directly and ticks the row whose
	 * group ID, as a string, equals it.
	 */
	public class GroupChangeAdapter extends BaseAdapter {
		private ArrayList<GroupBean> mlist;
		private LayoutInflater inflater;
		private ChangeGroup mContext;

		public GroupChangeAdapter(ChangeGroup mContext,
				ArrayList<GroupBean> list) {
			this.mContext = mContext;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_manage, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_group_choose=(ImageView)convertView.findViewById(R.id.iv_group_choose);
				viewHolder.iv_group_delete=(ImageView)convertView.findViewById(R.id.iv_group_delete);
				// The delete icon of the shared row layout is hidden once at inflation, and
				// recycled rows keep it hidden.
				viewHolder.iv_group_delete.setVisibility(View.GONE);
				viewHolder.tv_groupname=(TextView)convertView.findViewById(R.id.tv_groupname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupBean bean = mlist.get(position);
			
			if (bean != null) {
				viewHolder.tv_groupname.setText(bean.getGroupName());
				if(tempGroupId.equals(String.valueOf(bean.getGroupID()))){
					viewHolder.iv_group_choose.setVisibility(View.VISIBLE);
				}else{
					viewHolder.iv_group_choose.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	private static class ViewHolder {
		TextView tv_groupname;
		ImageView iv_group_choose;
		ImageView iv_group_delete;
	}

}
