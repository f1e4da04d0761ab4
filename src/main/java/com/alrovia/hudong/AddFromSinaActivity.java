/*
 * Builds a screen for adding Sina Weibo friends. It first launches a separate login activity that
 * saves the user's friend list into shared storage. When that activity returns, the saved entries
 * are parsed and their open IDs are posted to the server, which replies with the entries that have
 * accounts here. Those accounts fill one list, marked as self, already a friend, or checkable. The
 * remaining entries fill a second list with an invite-by-share button. The top-right button sends
 * a friend request for every checked account on a worker thread and finishes the screen once at
 * least one request succeeds.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.ModeBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.XCRoundRectImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddFromSinaActivity extends Activity implements View.OnClickListener {
	private Activity mContext;
	private ListView contactlist_view,invitelist_view;
	private ContactAdapter contactAdapter;
	private InviteAdapter inviteAdapter;
	/**
	 * Accounts returned by the server, each given a relation code by updateRelation; the click
	 * listener and onClick read and toggle their check flags.
	 */
	private ArrayList<ContactBean> friendlist;
	/**
	 * Starts as every parsed Weibo entry; after the server reply, removeBean strips out the
	 * matched accounts, so it ends up holding only the entries to invite.
	 */
	private ArrayList<ContactBean> list;
	private ImageView topLeft;
	private TextView topRight;
	private TextView topTitle;
	private String imgPath;
	private MyProgressDialog pd;
 
	private TextView tv_add_friend_byContact,tv_invite_friend_byContact;
	private String UserID;
	/**
	 * Incremented on the worker thread in onClick and read afterwards on the UI thread to choose
	 * the result toast.
	 */
	private int n = 0;//发送申请数量
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_fromsina);
		mContext = this;
		UserID = SharedUtil.getFriendId(mContext);	
		pd = new MyProgressDialog(mContext);
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("从新浪微博添加好友");
		ToolsUtil.exDo(AddFromSinaActivity.this,topView,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AddFromSinaActivity.this.finish();
			}});

		topRight = (TextView) topView.findViewById(R.id.top_right);
		topRight.setOnClickListener(this);
		
		topRight.setText("添加");
		topRight.setVisibility(View.VISIBLE);
		// initViews launches the login activity straight away, so the lists stay empty until
		// onActivityResult fills them.
		initViews();
		initImagePath();

	}

	private void initViews() {
		Intent intent = new Intent();
		intent.setClassName(mContext, "com.alrovia.share.OtherLoginActivity");
		intent.putExtra("logintype", "sinafriend");
		// Clears the stored friends string before launching, so onActivityResult only parses what
		// this login run writes.
		SharedUtil.setSinaFriends(mContext, "");
		intent.putExtra("LEFT_TITLE", "返回");
		// Uses request code 1, which onActivityResult checks for; the invite share launch further
		// down reuses the same code.
		mContext.startActivityForResult(intent, 1);
		contactlist_view = (ListView) findViewById(R.id.contactlist_view);
		contactlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The bean's check flag is what onClick reads later; the checkbox is also updated
				// through the row's holder so the screen matches at once.
				ContactBean bean = friendlist.get(position);
				ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
				// Only relation "2" rows, meaning neither self nor already a friend, can be
				// toggled; taps on other rows do nothing.
				if (bean.getRelation().equals("2")) {
					if (bean.ischeck) {
						friendlist.get(position).setIscheck(false);
						holder.cb_contact.setChecked(false);
					} else {
						friendlist.get(position).setIscheck(true);
						holder.cb_contact.setChecked(true);
					}
				}
			}
		});
		invitelist_view = (ListView) findViewById(R.id.invitelist_view);
		
		tv_add_friend_byContact = (TextView) findViewById(R.id.tv_add_friend_byContact);
		tv_invite_friend_byContact = (TextView) findViewById(R.id.tv_invite_friend_byContact);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(requestCode==1&&resultCode==RESULT_OK&&data!=null)
		{
		
			String friends = SharedUtil.getSinaFriends(mContext);
			if(friends!=null&&friends.length()>0)
			{
				// Drops the final character of the stored string before parsing; an empty or null
				// string skips the whole fetch.
				friends = friends.substring(0,friends.length()-1);
				list = getFriends(friends);
				if(list!=null&&list.size()>0)
				{
					// Comma-joined open IDs, for example "a,b", sent as the openIds form field.
					String openIDs = getOpendIds(list);
					// show returns the dialog that will be displayed, and pd is replaced with it
					// so the later dismiss calls close that instance.
					pd =pd.show(mContext, "正在获取好友资料...",true,null);
					pd.setCanceledOnTouchOutside(true);
					Map<String, String> params = new HashMap<String, String>();
		    		params.put("openIds", openIDs);
		  		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, "http://api.example/app/UserHandler/UserAccount.ashx?method=ThirdOpenedInfos", new Response.Listener<String>() {
				    @Override
				    public void onResponse(String response) {
				    	String json = NetUtil.JSONTokener(response);
				    	friendlist =ParserJson.getBindUsers(json);
						if(friendlist!=null&&friendlist.size()>0)
						{							
							// Relations must be set before the adapter is built, because getView
							// picks the checkbox or the label from them.
							friendlist = updateRelation(friendlist);
							// removeBean edits list in place; a server reply with no accounts
							// leaves list untouched, so every parsed entry becomes invitable.
							list = removeBean(list,friendlist);
							tv_add_friend_byContact.setText(Html.fromHtml("<font color=#333333>有&nbsp;&nbsp;</font><font color=#cc0000>"+ String.valueOf(friendlist.size()) +"</font><font color=\"#333333\">&nbsp;&nbsp;个新浪好友已开通圣才电子书：</font>"));
							tv_add_friend_byContact.setVisibility(View.VISIBLE);
							contactAdapter = new ContactAdapter(mContext,friendlist);
							contactlist_view.setAdapter(contactAdapter);
							// Fixes the list's height to fit every row, since the list shows all
							// its rows instead of scrolling them.
							setListHeight(contactlist_view);
						}
						if(list.size()>0)
						{
							tv_invite_friend_byContact.setText(Html.fromHtml("<font color=#333333>有&nbsp;&nbsp;</font><font color=#cc0000>"+ String.valueOf(list.size()) +"</font><font color=\"#333333\">&nbsp;&nbsp;个新浪好友可邀请：</font>"));
							tv_invite_friend_byContact.setVisibility(View.VISIBLE);
							inviteAdapter = new InviteAdapter(mContext,list);
							invitelist_view.setAdapter(inviteAdapter);
							setListHeight2(invitelist_view);
						}

				    	// Runs after both lists are filled, so the dialog stays up until the views
				    	// are ready; the error path dismisses it too.
				    	if(pd!=null&&pd.isShowing())
				    		pd.dismiss();
				    	
				    }
				}, new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    	PostResquest.showError(mContext);
				    	if(pd!=null&&pd.isShowing())
				    		pd.dismiss();
				    }
				}));			    		
				}


			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sums each row's measured height plus the dividers between rows. For example, 3 rows of 120
	 * px with a 2 px divider give 360 + 2·2 = 364 px. Each row is inflated fresh (null
	 * convertView) and measured at exactly the screen width with an unspecified height (spec 0).
	 */
	private void setListHeight(ListView listview)
	{
		int totalHeight = 0;
		if(contactAdapter!=null){
		for(int i = 0;i<contactAdapter.getCount();i++)
		{
			View listItem = contactAdapter.getView(i, null, listview);
			
			if(listItem!=null){
			listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
			totalHeight = totalHeight+listItem.getMeasuredHeight();
			}
		}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + listview.getDividerHeight()*(listview.getCount()-1);
			listview.setLayoutParams(params);
		}
	}
	/**
	 * Copies the launcher image resource to a fixed file on external storage once, skipping the
	 * copy if the file already exists. imgPath is set even when the copy fails, and failures are
	 * only logged.
	 */
	private void initImagePath() 
	{
		imgPath =	 Environment.getExternalStorageDirectory()+File.separator+"ashengcai"+File.separator+"invension.png";
		try
		{
			File oldfile = new File(imgPath);
			if(!oldfile.exists())
			{
			InputStream  inStream  = getResources().openRawResource(R.drawable.ic_launch);
			FileOutputStream outStream = null;
			try {
			outStream = new FileOutputStream((imgPath));
			byte[] buffer = new byte[1024];
			int byteread;
			// read returns -1 at the end of the stream, and only the byteread bytes of each chunk
			// are written, so the last partial buffer is not padded.
			while ((byteread = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, byteread);
			}
			} finally {
				try {
					inStream.close();
				} finally {
					if (outStream != null)
						outStream.close();
				}
			}
			}
		}
		catch(Exception e)
		{
			Logger.d("", "Problem copying file");
			e.printStackTrace();
		}
	}
	private void setListHeight2(ListView listview)
	{
		int totalHeight = 0;
		if(inviteAdapter!=null){
		for(int i = 0;i<inviteAdapter.getCount();i++)
		{
				View listItem = inviteAdapter.getView(i, null, listview);
			
			if(listItem!=null){
			listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);			
			totalHeight = totalHeight+listItem.getMeasuredHeight();
			}
		}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + listview.getDividerHeight()*(listview.getCount()-1);
			listview.setLayoutParams(params);
		}
	}

	/**
	 * For each account, removes the first entry in list2 with the same open ID. The break stops
	 * the scan after one removal, so duplicate entries beyond the first stay in the list, and the
	 * index never moves past a shifted element.
	 */
	protected ArrayList<ContactBean> removeBean(
			ArrayList<ContactBean> list2, ArrayList<ContactBean> friendlist2) {
			String opendid;
		for(int i=0;i<friendlist2.size();i++)
		{
			opendid = friendlist2.get(i).getOpenid();
			for(int j=0;j<list2.size();j++)
			{
				if(list2.get(j).getOpenid().equals(opendid))
				{
					list2.remove(j);
					break;
				}
			}
		}
		return list2;
	}
	/**
	 * Sets relation "0" for the signed-in user's own account, "1" when checkID returns anything
	 * other than "-10000", and "2" otherwise. The self check runs before the checkID result is
	 * used, so it wins even when checkID also matches.
	 */
	protected ArrayList<ContactBean> updateRelation(
			ArrayList<ContactBean> friendlist2) {
		// This local n hides the field n that counts sent requests; it only feeds getFriends.
		final int n =SharedUtil.checkUsers(mContext, UserID);
		String friends  = SharedUtil.getFriends(mContext, UserID,n);
		for(int i=0;i<friendlist2.size();i++)
		{
			String r = SharedUtil.checkID(mContext, UserID,friendlist2.get(i).getUserid(), friends);
			if(UserID.equals(friendlist2.get(i).getUserid()))
			{
				friendlist2.get(i).setRelation("0");
				continue;
			}
			if(!r.equals("-10000"))
			{
				friendlist2.get(i).setRelation("1");
			}
			else
				friendlist2.get(i).setRelation("2");
		}
		return friendlist2;
	}
	/**
	 * Appends each open ID followed by a comma, then cuts the last comma: ["a","b"] gives "a,b,"
	 * and then "a,b". An empty list makes substring(0, -1) throw, which is caught and turns into
	 * "".
	 */
	private String getOpendIds(ArrayList<ContactBean> list2) {
		String str = "";
		try {
			for (int i = 0; i < list2.size(); i++) {
				str += list2.get(i).getOpenid() + ",";
			}
			str = str.substring(0, str.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

	/**
	 * Splits the saved string into entries on one separator, then splits each entry on a second
	 * separator into open ID, name and photo URL. An entry with fewer than three fields throws,
	 * and the whole method returns null, which the caller treats as no friends.
	 */
	private ArrayList<ContactBean> getFriends(String friends) {
		ArrayList<ContactBean> list = new ArrayList<ContactBean>();
		try {
			String[] str = friends.split("mzy_890422;");
			for (int i = 0; i < str.length; i++) {
				String[] str1 = str[i].split("mzy_197472,");
				ContactBean bean = new ContactBean();
				bean.setOpenid(str1[0]);
				bean.setContactName(str1[1]);
				bean.setPhoto(str1[2]);
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Rows for accounts found on the server; every row shows a photo that links to that user's
	 * detail page, plus either the checkbox or a relation label.
	 */
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ContactBean> mlist;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

		public ContactAdapter(Activity mContext, ArrayList<ContactBean> templist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = templist;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_women)
					.showImageForEmptyUri(R.drawable.head_women)
					.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			// A null list reports zero rows instead of throwing.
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contact_info, null);
				holder.iv_photo = (CircleImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.cb_contact = (CheckBox) convertView
						.findViewById(R.id.cb_contact);
				holder.tv_contact_nickname = (TextView) convertView
						.findViewById(R.id.tv_contact_nickname);
				holder.tv_contact_name = (TextView) convertView
						.findViewById(R.id.tv_contact_name);
				holder.tv_contact_phone = (TextView) convertView
						.findViewById(R.id.tv_contact_phone);
				holder.tv_relation = (TextView) convertView
						.findViewById(R.id.tv_relation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The holder is reused along with convertView, so each field below is set again for
			// every position to overwrite the recycled row's values.
			final ContactBean bean = mlist.get(position);
			if (bean != null) {
				try {
					mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo,
							options, animateFirstListener);

					holder.tv_contact_nickname.setText(bean.getNickname());
					holder.tv_contact_name.setText("新浪昵称:"+bean.getContactName());
					// Tapping the photo opens the detail screen for this row's account, passing
					// the current user's ID alongside it.
					holder.iv_photo.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,FriendDetail.class);
							intent.putExtra("friendid", bean.getUserid());
							intent.putExtra("userID",SharedUtil.getFriendId(mContext));
							intent.putExtra("LEFT_TITLE","返回");
							mContext.startActivity(intent);
						}});
					// Relation "0" shows a self label and "1" an already-friends label, both
					// hiding the checkbox; any other value shows the checkbox.
					if (bean.getRelation().equals("0")) {
						holder.cb_contact.setVisibility(View.GONE);
						holder.tv_relation.setVisibility(View.VISIBLE);
						holder.tv_relation.setText("自己");
					}
					// 是好友
					else if (bean.getRelation().equals("1")) {
						holder.cb_contact.setVisibility(View.GONE);
						holder.tv_relation.setVisibility(View.VISIBLE);
						holder.tv_relation.setText("已经是好友");
					} else {
						holder.cb_contact.setVisibility(View.VISIBLE);
						holder.tv_relation.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public CircleImageView iv_photo; // 好友头像
			public TextView tv_contact_nickname; // 好友昵称
			public TextView tv_contact_name; // 好友姓名
			public TextView tv_contact_phone; // 好友手机号
			public TextView tv_relation; // 是否已好友
			public CheckBox cb_contact; // 好友列表中是否选择
		}
	}
	
	/**
	 * Rows for Weibo entries without an account here. It reuses the contact_info layout but hides
	 * its checkbox and shows the invite label instead.
	 */
	public class InviteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ContactBean> mlist;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

		public InviteAdapter(Activity mContext, ArrayList<ContactBean> templist) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = templist;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_women)
					.showImageForEmptyUri(R.drawable.head_women)
					.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contact_info, null);
				holder.iv_photo = (XCRoundRectImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.cb_contact = (CheckBox) convertView
						.findViewById(R.id.cb_contact);
				// Done once when the row is inflated; recycled rows keep these visibility and
				// text-size settings, so they are not set again per position.
				holder.cb_contact.setVisibility(View.GONE);
				holder.tv_contact_nickname = (TextView) convertView
						.findViewById(R.id.tv_contact_nickname);
				holder.tv_contact_nickname.setTextSize(18);
				holder.tv_invite = (TextView) convertView.findViewById(R.id.tv_invite);
				holder.tv_invite.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final  ContactBean bean = mlist.get(position);
			if (bean != null) {
				try {
					mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo,
							options, animateFirstListener);
					holder.tv_contact_nickname.setText(bean.getContactName());
					holder.tv_invite.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							// The share screen only opens while the label still reads exactly "邀
							// 请"; any other label text makes the tap do nothing.
							if(holder.tv_invite.getText().toString().equals("邀   请"))
							{
								Intent intent = new Intent();
								// The share title, text, link and image all come from the ModeBean
								// that getShare returns.
								ModeBean mbean = ToolsUtil
										.getShare(mContext);
									intent.setClassName(
											mContext.getApplicationContext(),
											"com.alrovia.share.OtherShareActivity");
									intent.putExtra("sharetype", "sina");
									intent.putExtra("sharetitle","[圣才电子书]好友邀请");
									intent.putExtra(
											"sharecontent",
											mbean.getModeDesc());
									intent.putExtra("shareurl",
											mbean.getModeUrl());
									intent.putExtra(
											"iamgeUrl",
											mbean.getModePic());
									intent.putExtra("LEFT_TITLE","返回");
									// Request code 1 is the same one used for the login launch, so
									// onActivityResult handles a RESULT_OK return that carries
									// data from here as well.
									startActivityForResult(intent, 1);								
								
							}
						}});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		public class ViewHolder {
			public XCRoundRectImageView iv_photo; // 好友头像
			public TextView tv_contact_nickname; // 好友昵称
			public TextView tv_invite; // 邀请
			public CheckBox cb_contact; // 好友列表中是否选择
		}
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the top bar; only the top-right "添加" button sends requests.
		if (v == topLeft) {
			finish();
		} else if (v == topRight) {
			// Nothing happens until the server reply has filled friendlist with at least one
			// account.
			if (friendlist == null || friendlist.size() <= 0)
				return;
			// Collects the user IDs of checked rows; only relation "2" rows can be checked, so
			// self and existing friends never get in.
			final ArrayList<String> selectedUserIds = new ArrayList<String>();
			for (int i = 0; i < friendlist.size(); i++) {
				if (friendlist.get(i).isIscheck()) {
					selectedUserIds.add(friendlist.get(i).getUserid());
				}
			}
			if (selectedUserIds.size() == 0) {
				DialogUtil.showToast(mContext, "未选择任何学友");
			} else {
				// Only opens a new dialog when none is showing, so a second tap while sending does
				// not stack dialogs.
				if (!pd.isShowing())
				pd = pd.show(mContext, "正在发送好友申请...", true,null);
				// The requests run one after another on a new thread so the network calls stay off
				// the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < selectedUserIds.size(); i++) {
							String json = NetUtil.addFriend(mContext,
									UserID, selectedUserIds.get(i),"");
							String[] result = ParserJson
									.getCreateGroupResult(json);
							// A null result or a first field of "-1" counts as a failed request;
							// anything else adds one to n.
							if (result != null && !result[0].equals("-1")) {
								n++;
							}
						}
						// The toast and finish must run on the UI thread, so the worker posts them
						// back after the last request.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pd.isShowing())
									pd.dismiss();
								// With zero successes the screen stays open so the user can try
								// again; any success shows the count and closes the screen.
								if (n == 0)
									DialogUtil.showToast(mContext,
											"好友请求提交失败，请重试");
								else {
									DialogUtil.showToast(mContext,String.valueOf(n)+ "条请求发送成功\n等待对方确认");
									finish();
								}
							}
						});
					}
				}).start();
			}
		} 
	}
}
