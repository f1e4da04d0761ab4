/*
 * Shows which of the phone's contacts are registered users and lets the user send them friend
 * requests or invite the rest by SMS. On create, a background thread reads and normalizes numbers
 * from the phone book and SIM, then sends them to the server to get each matched user's relation
 * and to fetch their nicknames and avatars. Matched users fill the contact list. Every local
 * contact whose number was not matched fills the invite list. Adapter taps start friend requests
 * over the network or SMS invites, and the results return to the UI thread through runOnUiThread
 * or the handler.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.HeadBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddFromListActivity extends Activity implements OnClickListener{
	private Activity mContext;
	private String UserID;//当前用户Id
	/**
	 * Count of successful requests from the batch send in onClick; it is only ever incremented,
	 * never reset.
	 */
	private int n = 0;
	
	// 联系人的ID索引值
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	// 联系人名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;
	// 头像ID
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	// Handler消息：刷新列表
	private static final int MSG_UPDATE_CONTACT = 321;
	/**
	 * Both message codes only refresh the matching adapter; any data change must be made before
	 * the message is sent.
	 */
	private static final int MSG_UPDATE_INVITE = 322;
	// 查询联系人时使用的column
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, 
		Phone.PHOTO_ID, Phone.CONTACT_ID }; 
	private TextView tv_add_friend_byContact;
	private TextView tv_invite_friend_byContact;
	private ListView contactlist_view;
	private ListView invitelist_view;
	private ContactAdapter contactAdapter;
	private InviteAdapter inviteAdapter;
	private ArrayList<ContactBean> contactlist;
	/**
	 * Server-matched contacts with their relation set; this list backs ContactAdapter.
	 */
	private ArrayList<ContactBean> templist;
	/**
	 * Copy of templist taken before its beans are merged with avatars; used only to remove matched
	 * numbers from the invite list.
	 */
	private ArrayList<ContactBean> templist2;
	private SmsManager smsManager;
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so delivery reports are received only
	 * while this screen exists.
	 */
	private DeliverBroadcastReceiver deliverreceiver;
    private String message;
    /**
     * Reassigned from the value returned by show(), so checks must always read this field rather
     * than a cached copy.
     */
    private MyProgressDialog pd;
    private ImageView topLeft;
	private TextView topRight;
	private TextView topTitle;
	/**
	 * Created during field initialization, which runs on the main thread, so its messages run on
	 * the main looper and may touch the adapters.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_UPDATE_CONTACT){
				contactAdapter.notifyDataSetChanged();
			}else if(msg.what == MSG_UPDATE_INVITE){
				inviteAdapter.notifyDataSetChanged();
			}
		}
		
	};
	private Dialog delDialog;
	
	/* 初次加载时进行控件-布局的对象定义及点击事件的监听 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_fromlist);
		mContext = this;
		// UserID is used later to mark the user's own entry as "me" and in every server request,
		// so it must be read before setViews starts the worker thread.
		UserID = SharedUtil.getFriendId(mContext);
		Logger.i("添加好友测试", "自己的学友号 : " + UserID);
		pd = new MyProgressDialog(mContext);
		View top_view = findViewById(R.id.top_view);
		topTitle = (TextView) top_view.findViewById(R.id.top_title);
		topTitle.setText("从通讯录添加好友");
		//--点击退出
		ToolsUtil.exDo(this, top_view, new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topRight = (TextView) top_view.findViewById(R.id.top_right);
		topRight.setVisibility(View.INVISIBLE);
		/* 初始化界面上的元素 */
		initViews();
		setViews();
		// The receiver listens only for the delivery action; the sent-action intents built in
		// sendMsg have no receiver here.
		IntentFilter mF = new IntentFilter(DELIVERED_SMS_ACTION);
		deliverreceiver= new DeliverBroadcastReceiver();
		mContext.registerReceiver(deliverreceiver, mF);
		smsManager = SmsManager.getDefault();
		// Invitation text; sendMsg splits it into SMS-sized parts before sending.
		message = "最近在用圣才电子书，学习利器，泡妞神器，推荐给大家下载试试！\nhttp://www.ebook.example/app";
	}
	
	/** 初始化界面上的元素 */
	private void initViews() {
		//获得界面上的控件对象
		tv_add_friend_byContact = (TextView) findViewById(R.id.tv_add_friend_byContact);
		tv_invite_friend_byContact = (TextView) findViewById(R.id.tv_invite_friend_byContact);
		contactlist_view = (ListView) findViewById(R.id.contactlist_view);
		invitelist_view = (ListView) findViewById(R.id.invitelist_view);
				
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the exception is caught
		// and teardown still reaches super.onDestroy().
		try {
			mContext.unregisterReceiver(deliverreceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * 发短信给电话号是phone,短信内容是message
	 * 
	 * @param phone 电话号
	 * @param name 联系人名称
	 */
	private void sendMsg(String phone, String name) {
		// 创建一个PendingIntent，当短信发送成功或失败后将调用此PendingIntent
		// 分割一条短信为指定格式
		List<String> messages = smsManager.divideMessage(message);
		for (String text : messages) {
			
			// 发送返回消息广播
			Intent sentIntent = new Intent(SENT_SMS_ACTION);
			sentIntent.putExtra("name", name);
			
			// Request code is the contact name's hash and the flag is FLAG_UPDATE_CURRENT, so
			// sends to the same name reuse one PendingIntent and only update its extras.
			PendingIntent pi = PendingIntent.getBroadcast(mContext, name.hashCode(), sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
			deliverIntent.putExtra("name", name);
			PendingIntent deliverPi = PendingIntent.getBroadcast(mContext, name.hashCode(), deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 发送
			smsManager.sendTextMessage(phone, null, text, pi, deliverPi);
			// Writes each part into the sent box so the invite appears in the device's SMS
			// history; type 2 is the SMS provider's sent type, and read is set to 1 so it is not
			// shown as unread.
			ContentValues values = new ContentValues();
			// 发送时间
			values.put("date", System.currentTimeMillis());
			values.put("read", 1);
			values.put("type", 2);
			values.put("address", phone);
			values.put("status", 0);
			values.put("body", text);
			mContext.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
		}
	}
	/** 给界面上的控件赋输，支持页面的初始化 */
	@SuppressWarnings("static-access")
	private void setViews(){
		// The dialog stays up until dowithContactList dismisses it at the end of the worker
		// thread.
		if(!pd.isShowing()){
			pd = pd.show(mContext, "正在从通讯录读取学友信息...", true, null);
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Order matters: dowithContactList reads the contactlist filled by
				// readContactListFromPhone.
				readContactListFromPhone();
				dowithContactList();
			}
		}).start();
	}
	
	/**
	 * 设置通讯录列表大小 
	 * @param listview
	 */
	private void setContactListHeight(ListView listview) {
		// Sums every row measured at full screen width, then adds dividers between rows. For
		// example, 3 rows of 120px with a 2px divider give 360 + 2*2 = 364px, so the ListView is
		// tall enough for every row.
		int totalHeight = 0;
		if(contactAdapter!=null){
			for (int i = 0; i < contactAdapter.getCount(); i++) {
				View listItem = contactAdapter.getView(i, null, listview);
				if(listItem!=null){
					// 按屏幕宽度测量列表项高度
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),MeasureSpec.UNSPECIFIED);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight
			+ (listview.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
	
	}
	/**
	 * 设置邀请列表大小 
	 * @param listview
	 */
	private void setInviteListHeight(ListView listview) {
		// Same sizing as setContactListHeight, but for the invite adapter's rows.
		int totalHeight = 0;
		if(inviteAdapter!=null){
			for (int i = 0; i < inviteAdapter.getCount(); i++) {
				View listItem = inviteAdapter.getView(i, null, listview);
				if(listItem!=null){
					// 按屏幕宽度测量列表项高度
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),MeasureSpec.UNSPECIFIED);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight
			+ (listview.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
	
	}
	
	/** 更新处理通讯录列表中 */
	private ArrayList<ContactBean> updateContact(ArrayList<ContactBean> templist,
			ArrayList<HeadBean> headlist, ArrayList<ContactBean> contacts) {
		// This local n shadows the field n; the call results here do not affect the loop below.
		int n = SharedUtil.checkUsers(mContext, UserID);
		SharedUtil.getFriends(mContext, UserID, n);
		// headlist must be index-aligned with templist; the caller checks that the sizes match
		// before calling.
		for(int i=0;i<templist.size();i++){
			ContactBean cb = templist.get(i);
			// Users who are not yet friends are marked as having a friend id and start unchecked.
			// Both branches then attach the avatar bean and replace the name with the first local
			// contact that has the same phone number.
			if(!cb.getRelation().equalsIgnoreCase("friends")){
				cb.setHasfriendid(true);
				cb.setIscheck(false);
				cb.setBean(headlist.get(i));
				String phonenum = cb.getPhoneNumber();
				for(int j=0;j<contacts.size();j++){
					if(phonenum.equals(contacts.get(j).getPhoneNumber())){
						cb.setContactName(contacts.get(j).getContactName());
						break;
					}
				}
			}else{
				cb.setBean(headlist.get(i));
				String phonenum = cb.getPhoneNumber();
				for(int j=0;j<contacts.size();j++){
					if(phonenum.equals(contacts.get(j).getPhoneNumber())){
						cb.setContactName(contacts.get(j).getContactName());
						break;
					}
				}
			}
		}
		
		return templist;
	}
	
	/** 从通讯录列表中移除已注册的学友 */
	private ArrayList<ContactBean> updateContact(ArrayList<ContactBean> templist,
			ArrayList<ContactBean> contacts) {
		// A null templist means the server matched no one, so contacts is returned whole and
		// everything can be invited.
		if(templist!=null){
			for(int i=0;i<templist.size();i++){
				String phonenum = templist.get(i).getPhoneNumber();
				for(int j=0;j<contacts.size();j++){
					if(phonenum.equals(contacts.get(j).getPhoneNumber())){
						// Stepping j back after removal rechecks the element that moved into slot
						// j. For example, removing index 2 from [a,b,x,x] shifts the second x to
						// index 2, and it is removed too.
						contacts.remove(j);
						j--;
					}
				}
			}
		}
		return contacts;
	}
	
	
	
	/** 给listview赋值的Adapter */
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ContactBean> mlist;
		/**
		 * Shared ImageLoader singleton; options set per adapter below: the same placeholder is
		 * used while loading, for an empty URL and on failure, with disk caching only.
		 */
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
		
		public ContactAdapter(Activity mContext,ArrayList<ContactBean> templist) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = templist;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_women) // resource
																	// or
																	// drawable
					.showImageForEmptyUri(R.drawable.head_women) // resource
																	// or
																	// drawable
					.showImageOnFail(R.drawable.head_women) // resource or
															// drawable
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contact_info, null);
				holder.iv_photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
				holder.tv_contact_nickname = (TextView) convertView.findViewById(R.id.tv_contact_nickname);
				holder.tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
				holder.tv_contact_phone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
				holder.tv_relation = (TextView) convertView.findViewById(R.id.tv_relation);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The whole binding is in try/catch, so an exception (for example a null bean from
			// getBean()) is printed and the row is returned partly bound.
			final ContactBean bean = mlist.get(position);
			if(bean!=null){
				try {	
					//头像
					mImageLoader.displayImage(bean.getBean().getSmallUrl(),holder.iv_photo, options, animateFirstListener);
					//通讯录昵称
					holder.tv_contact_nickname.setText(bean.getBean().getNick());
					//通讯录姓名
					holder.tv_contact_name.setText("联系人:"+bean.getContactName());
					//手机号
					holder.tv_contact_phone.setText("手机:"+bean.getPhoneNumber());
					String relation = bean.getRelation();
					Logger.i("添加好友测试", "relation："+relation);
					// Rows are recycled, so the listener from a row's earlier use is cleared
					// before each relation branch decides whether to attach one.
					holder.tv_relation.setOnClickListener(null);
					if(relation.equalsIgnoreCase("me")){
						holder.tv_relation.setText("我");
						holder.tv_relation.setBackgroundDrawable(null);
					}else if(relation.equalsIgnoreCase("friends")){
						holder.tv_relation.setText("已添加好友");
						holder.tv_relation.setTextColor(0xff000000);
						holder.tv_relation.setBackgroundDrawable(null);
					}else if(relation.equalsIgnoreCase("requests")){
						holder.tv_relation.setText("等待验证");
						holder.tv_relation.setTextColor(0xff000000);
						holder.tv_relation.setBackgroundDrawable(null);
					}else if(relation.equalsIgnoreCase("wait_adds")){
						holder.tv_relation.setText("处理请求");
						holder.tv_relation.setBackgroundResource(R.drawable.alert_button_yes_y);
						holder.tv_relation.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//--跳转好友消息页面
								Intent intent = new Intent(mContext, FriendMessageActivity.class);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
							}
						});
					}else if(relation.equalsIgnoreCase("blacks")){
						holder.tv_relation.setText("未知");
						holder.tv_relation.setBackgroundDrawable(null);
					}else{
						holder.tv_relation.setText("添加");
						holder.tv_relation.setTextColor(0xffffffff);
						holder.tv_relation.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Logger.i("添加好友测试", "执行添加好友");
								String toUserid = bean.getUserid();
								petitionAddFriend(bean,toUserid);
							}
						});
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		public class ViewHolder {
			public CircleImageView iv_photo;
			public TextView tv_contact_nickname;
			public TextView tv_contact_name;
			public TextView tv_contact_phone;
			public TextView tv_relation;
		}
		
		
	}
	
	
	 /**
     * 接收已送达的广播
     */
    private class DeliverBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The "name" extra comes from the delivery intent built in sendMsg; a broadcast
			// without it shows no toast.
			String data = intent.getStringExtra("name");
			if(data!=null){
				DialogUtil.showToast(mContext, data+"已经接受消息");
				
			}
		}

	}
	/**
	 * Batch send: gathers the user ids of checked beans in templist, calls addFriend for each on a
	 * worker thread and counts results whose first field is not "-1". The activity finishes only
	 * if at least one request succeeded.
	 */
	@Override
	public void onClick(View v) {
		// 按钮的点击事件
		if(v==topLeft){
			finish();
		}else if(v==topRight){
			if(templist != null && templist.size()>0){
				final ArrayList<String> checkedIds = new ArrayList<String>();
				for(int i=0;i<templist.size();i++){
					if(templist.get(i).isIscheck()){
						checkedIds.add(templist.get(i).getUserid());
					}
				}
				if(checkedIds.size() == 0){
					DialogUtil.showToast(mContext, "未选择任何学友");
					return;
				}
				if(!pd.isShowing()){
					pd = pd.show(mContext, "正在发送好友申请...", true, null);
				}
				new Thread(new Runnable(){
					@Override
					public void run() {
						for(int i=0;i<checkedIds.size();i++){
							String json = NetUtil.addFriend(mContext, UserID, checkedIds.get(i), "");
							// A null result (unparsable reply) is treated as a failure and not
							// counted.
							String[] result = ParserJson.getCreateGroupResult(json);
							if(result!=null){
								if(!result[0].equals("-1")){
									n++;
								}
							}
						}
							
						// The dialog and toast are UI work, so they are posted back to the main
						// thread after all requests finish.
						mContext.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(pd.isShowing()){
									pd.dismiss();
								}
								if(n == 0){
									DialogUtil.showToast(mContext, "好友请求提交失败，请重试");
								}else{
									DialogUtil.showToast(mContext, String.valueOf(n)+"条请求发送成功\n"
											+"等待对方确认");
									AddFromListActivity.this.finish();
								}
								
							}
							
						});
					}
				}).start();
				
			}
		}
	}
	
	private void readContactListFromPhone(){
		contactlist = new ArrayList<ContactBean>();
		//得到ContentResolver对象
		ContentResolver cr = mContext.getContentResolver();
        //取得电话本中开始一项的光标
        Cursor pCur = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null); 
        if(pCur!=null){
	        while (pCur.moveToNext())
	        {
	        	//获取电话号码
	       	 	String phoneNumber = pCur.getString(PHONES_NUMBER_INDEX);
	       	 	// Normalization example: "+86 138 0000 0000" loses spaces, then every "+86",
	       	 	// giving "13800000000" (11 digits, kept). "013800000000" loses its leading 0. Any
	       	 	// number still starting with 0, or not 11 digits long, is skipped.
	       	 	phoneNumber = phoneNumber.replace(" ", "");
	       	 	if(TextUtils.isEmpty(phoneNumber)){
	       	 		continue;
	       	 	}
	       	 	if(phoneNumber.startsWith("+86")){
	       	 		phoneNumber = phoneNumber.replace("+86", "");
	       	 	}
	       	 	if (phoneNumber.startsWith("01")) {
	       			phoneNumber = phoneNumber
	       					.substring(1, phoneNumber.length());
	       		}
	       	 	if(phoneNumber.startsWith("0")){
	       	 		continue;
	       	 	}
	       	 	if(phoneNumber.length()!=11){
	       	 		continue;
	       	 	}
	       	 	//得到联系人名称
	       	 	String contactName = pCur.getString(PHONES_DISPLAY_NAME_INDEX); 
	       	 	//得到联系人ID
	       	 	Long contactid = pCur.getLong(PHONES_CONTACT_ID_INDEX);
	       	 	//得到联系人头像ID
	       	 	Long photoid = pCur.getLong(PHONES_PHOTO_ID_INDEX);  
	       	 	//构造联系人
	       	 	ContactBean cbean = new ContactBean();
	       	 cbean.setPhoneNumber(phoneNumber);
       		 cbean.setContactName(contactName);
       		 cbean.setPhotoid(photoid);
       		 cbean.setContactid(contactid);
       		 cbean.setHasfriendid(false);
	       	 contactlist.add(cbean);
	        }
	        pCur.close();
        }
	     // 获取手机SIM联系人
         Uri uri = Uri.parse("content://icc/adn");
         // Uses the same projection as the phone book query; only name and number are read, since
         // SIM entries have no photo or contact id.
         Cursor phoneCursor = cr.query(uri, PHONES_PROJECTION, null, null, null);
         if(phoneCursor!=null){
         	while (phoneCursor.moveToNext()) {
         		 // 得到手机号码
         		String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX).replace(" ", "");
         		if(TextUtils.isEmpty(phoneNumber)){
         			continue;
         		}
         		if(phoneNumber.startsWith("+86")){
	       	 		phoneNumber = phoneNumber.replace("+86", "");
	       	 	}
         		if (phoneNumber.startsWith("01")) {
       				phoneNumber = phoneNumber
       					.substring(1, phoneNumber.length());
         		}
       	 		if(phoneNumber.startsWith("0")){
       	 			continue;
       	 		}
       	 		if(phoneNumber.length()!=11){
       	 			continue;
       	 		}
         		// 得到联系人名称
         		String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
         		// Sim卡中没有联系人头像
         		ContactBean cbean = new ContactBean();
         		cbean.setPhoneNumber(phoneNumber);
         		cbean.setContactName(contactName);
         		cbean.setHasfriendid(false);
         		contactlist.add(cbean);
         	}

         	phoneCursor.close();
         }
         //去重
         removeDuplicateWithOrder(contactlist);
	}
	
	@SuppressWarnings("static-access")
	private void dowithContactList(){
		// Builds a comma-separated number list, e.g. "13800000000,13900000000"; an empty contact
		// list sends an empty string.
		String mobiles = "";
		for(int i=0;i<contactlist.size();i++){
			if(mobiles.equals("")){
				mobiles = contactlist.get(i).getPhoneNumber();
			}else{
				mobiles += ","+contactlist.get(i).getPhoneNumber();
			}
		}
		//进行与服务器的交互
		String longitude = SharedUtil.getLongitude(mContext);
		String latitude = SharedUtil.getLatitude(mContext);
		// Blocking network call; it is safe here only because this method runs on the worker
		// thread started in setViews.
		String json = NetUtil.FindUserByMobilesEx(mContext, UserID, longitude, latitude, mobiles);
		Logger.i("添加好友测试", "从接口返回的json数据："+json);
		ArrayList<ContactBean> friends_list = ParserJson.getUserByMobilesEx(json,"friends");
		ArrayList<ContactBean> blacks_list = ParserJson.getUserByMobilesEx(json,"blacks");
		ArrayList<ContactBean> wait_adds_list = ParserJson.getUserByMobilesEx(json,"wait_adds");
		ArrayList<ContactBean> requests_list = ParserJson.getUserByMobilesEx(json,"requests");
		//requests_list : 本人已经向对方发出好友请求，本人正在等待验证
		ArrayList<ContactBean> others_list = ParserJson.getUserByMobilesEx(json,"others");
		// Beans are grouped by relation in a fixed order: friends, blacks, wait_adds, requests,
		// others. This order is the order of the rows shown.
		templist = new ArrayList<ContactBean>();
		if(friends_list != null){
			for(ContactBean cb : friends_list){
				cb.setRelation("friends");
				templist.add(cb);
			}
		}
		if(blacks_list != null){
			for(ContactBean cb : blacks_list){
				cb.setRelation("blacks");
				templist.add(cb);
			}
		}
		if(wait_adds_list != null){
			for(ContactBean cb : wait_adds_list){
				cb.setRelation("wait_adds");
				templist.add(cb);
			}
		}
		if(requests_list != null){
			for(ContactBean cb : requests_list){
				cb.setRelation("requests");
				templist.add(cb);
			}
		}
		if(others_list != null){
			for(ContactBean cb : others_list){
				//--标记自己
				if(UserID.equalsIgnoreCase(cb.getUserid())){
					cb.setRelation("me");
				}else{
					cb.setRelation("others");
				}
				templist.add(cb);
			}
		}
			
		if(templist!=null && templist.size()>0){
			templist2 = new ArrayList<ContactBean>();
			String ids = "";
			for(int i=0;i<templist.size();i++){
				templist2.add(templist.get(i));
				if(ids.equals("")){
					ids = templist.get(i).getUserid();
				}else{
					ids += ","+templist.get(i).getUserid();
				}
			}
			// Requests nicknames and avatars for the comma-joined user ids, in the same order as
			// templist.
			String idsjson = NetUtil.getNickName(ids,mContext);
			// The contact list is shown only if the reply contains "users" after its first
			// character and yields exactly one head per matched user; otherwise only the invite
			// list is filled.
			if(idsjson!=null && idsjson.indexOf("users")>0){
				ArrayList<HeadBean> headlist = ParserJson.combileHead(ids,idsjson);
				if(templist.size()==headlist.size()){
					templist = updateContact(templist,headlist,contactlist);
					mContext.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							tv_add_friend_byContact.setText("有"+String.valueOf(templist.size())+"个朋友可添加为好友：");
							tv_add_friend_byContact.setVisibility(View.VISIBLE);
							contactAdapter = new ContactAdapter(mContext,templist);
							contactlist_view.setAdapter(contactAdapter);
							setContactListHeight(contactlist_view);
						}
						
					});
				}
			}
			
		}
		// templist2 is still null when the server matched no one, and updateContact then keeps
		// every local contact for inviting.
		contactlist = updateContact(templist2,contactlist);
		// Runnables posted with runOnUiThread run in the order posted, so the dialog is dismissed
		// after both lists are set.
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(contactlist.size()>0){
					tv_invite_friend_byContact.setText("有"+String.valueOf(contactlist.size())+"个朋友可邀请：");
					tv_invite_friend_byContact.setVisibility(View.VISIBLE);
					inviteAdapter = new InviteAdapter(mContext,contactlist);
					invitelist_view.setAdapter(inviteAdapter);
					setInviteListHeight(invitelist_view);
				}
			}
			
		});
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(pd.isShowing()){
					pd.dismiss();
				}
			}
			
		});
	}
	
	/** 去除重复 */
	private void removeDuplicateWithOrder(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}
	
	/** 给listview赋值的Adapter */
	public class InviteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ContactBean> mlist;
		
		public InviteAdapter(Activity mContext,ArrayList<ContactBean> contactlist) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = contactlist;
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
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.invite_info, null);
				holder.tv_invite_name = (TextView) convertView.findViewById(R.id.tv_invite_name);
				holder.tv_invite_phone = (TextView) convertView.findViewById(R.id.tv_invite_phone);
				holder.tv_invite = (TextView) convertView.findViewById(R.id.tv_invite);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactBean bean = mlist.get(position);
			if(bean!=null){
				try {	
					//通讯录姓名
					holder.tv_invite_name.setText("联系人:"+bean.getContactName());
					//手机号
					holder.tv_invite_phone.setText("手机:"+bean.getPhoneNumber());
					// Final copy of the holder so the nested listeners can update this row's
					// button.
					final ViewHolder holder1 = holder;
					holder.tv_invite.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Only acts while the button shows the initial invite label. After
							// sending, the label changes and the button is disabled, so a second
							// tap on the same row sends nothing.
							if(holder1.tv_invite.getText().toString().equals("邀   请")){
								delDialog = DialogUtil.showAlert(mContext, "邀请好友", "邀请好友使用圣才电子书", "我要邀请", "取消",
										new OnClickListener() {
										@Override
										public void onClick(View v) {
											sendMsg(bean.getPhoneNumber(),bean.getContactName());
											holder1.tv_invite.setText("已邀请");
											holder1.tv_invite.setEnabled(false);
											holder1.tv_invite.setBackgroundResource(R.drawable.corners_bg_green);
											delDialog.dismiss();
											// This toast appears as soon as sendMsg returns;
											// delivery is reported separately by
											// DeliverBroadcastReceiver.
											DialogUtil.showToast(mContext, "短信发送成功");
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											delDialog.dismiss();
										}
									});
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		public class ViewHolder {
			public TextView tv_invite_name;
			public TextView tv_invite_phone;
			public TextView tv_invite;
		}
		
	}
	
	/**
	 * Sends one friend request on a worker thread. The progress dialog is shown and dismissed on
	 * the UI thread.
	 */
	private void petitionAddFriend(final ContactBean bean, final String toUserid) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(!pd.isShowing()){
							pd = pd.show(mContext, "正在发送好友申请...", true, null);
						}
					}
					
				});
				String petition = "申请添加您为好友.";
				String json = NetUtil.addFriend(mContext,UserID, toUserid,petition);
				String[] result = ParserJson.getCreateGroupResult(json);
				final boolean reqSucc;
				if(result!=null){
					// Success means a parsed reply whose first field is not "-1"; a null reply
					// counts as failure.
					if(!result[0].equals("-1")){
						reqSucc = true;
					}else{
						reqSucc = false;
					}
				}else{
					reqSucc = false;
				}
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(pd.isShowing()){
							pd.dismiss();
						}
						if(reqSucc){
							DialogUtil.showToast(mContext, "好友请求发送成功,等待对方确认.");
							// Changing the bean's relation makes the row re-bind as "waiting for
							// verification" with no click listener when the handler refreshes the
							// adapter.
							bean.setRelation("requests");
							//向handler发送信息更新通讯录界面的数据
				        	Message msg =handler.obtainMessage();
				        	msg.what = MSG_UPDATE_CONTACT;
				        	handler.sendMessage(msg);
						}else{
							DialogUtil.showToast(mContext, "好友请求提交失败，请重试.");
						}
						
					}
					
				});
			}
		}).start();
		
	}

}
