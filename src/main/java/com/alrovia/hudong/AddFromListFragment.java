/*
 * Lists the phone-book and SIM contacts whose numbers pass an 11-digit filter, then asks the
 * server which of those numbers belong to registered users. It splits the result into two lists:
 * users who are not yet friends, who can be ticked and sent friend requests from the top-right
 * button, and the remaining contacts, who can be invited by SMS. setViews does the contact reads
 * and network calls on a worker thread and posts each list to the UI thread, and the two
 * updateContact overloads do the filtering. The tick state lives in the shared templist, which the
 * add adapter, onItemClick and onClick all read. A receiver registered in onCreateView and
 * unregistered in onDestroy shows a toast for the SMS delivery reports that sendMsg asks for.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.tk.util.DialogUtil;
import com.alrovia.BaseFragment;
import com.alrovia.R;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.HeadBean;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 从通讯录添加好友
 * @File: AddFromListFragment.java
 */
@SuppressLint("HandlerLeak")
public class AddFromListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView topTitle, topRight;
	private ImageView topLeft;
	private MyProgressDialog pd;
	private View view;
	private Activity mContext;
	/**
	 * contactlist starts as every accepted device contact and is later cut down to the invite
	 * list. templist holds the server-matched users and becomes the add list. templist2 is a
	 * separate list holding the same matched beans, taken before templist is filtered in place.
	 */
	private ArrayList<ContactBean> contactlist, templist, templist2;
	private TextView tv_add_friend_byContact, tv_invite_friend_byContact;
	private ListView contactlist_view, invitelist_view;
	private ContactAdapter contactAdapter;
	private InviteAdapter inviteAdapter;
	private String UserID;
	private SmsManager smsManager;
	private String message;
	/**
	 * Counts friend requests whose result's first element is not "-1". It is incremented on the
	 * request thread and read by the UI runnable that runs after the loop.
	 */
	private int n = 0;
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * The receiver registered in onCreateView listens for this delivery action, and sendMsg
	 * attaches it to every SMS part.
	 */
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	private DeliverBroadcastReceiver deliverreceiver;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_fromlist, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		// UserID goes into every server call and is also used to drop the user's own account from
		// the add list.
		UserID = SharedUtil.getFriendId(mContext);
		pd = new MyProgressDialog(mContext);

		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("从通讯录添加好友");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		topRight = (TextView) topView.findViewById(R.id.top_right);
		topRight.setOnClickListener(this);
		topRight.setText("添加");
		topRight.setVisibility(View.VISIBLE);
		initViews();
		// setViews only starts the worker thread, so the lists fill in later while the progress
		// dialog is showing.
		setViews();
		IntentFilter myFilter = new IntentFilter(DELIVERED_SMS_ACTION);
		deliverreceiver = new DeliverBroadcastReceiver();
		mContext.registerReceiver(deliverreceiver, myFilter);
		smsManager = SmsManager.getDefault();
		// sendMsg may split this text into several SMS parts with divideMessage.
		message = "最近在用示例学堂，学习利器，泡妞神器，推荐给大家下载试试！\nhttp://www.study-app.example/app";
		return view;
	}

	@Override
	public void onDestroy() {
		// Any exception from unregistering is caught, including one from a receiver that was never
		// registered, so super.onDestroy is still reached.
		try {
			mContext.unregisterReceiver(deliverreceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * The *_INDEX constants below follow this column order. The same projection is reused for the
	 * SIM query, so reordering it changes both reads.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Reads the "name" extra that sendMsg put on the delivery intent and shows a toast naming the
	 * contact who received the text.
	 */
	private class DeliverBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("name");
			if (data != null) {
				DialogUtil.showToast(mContext, data + "已经接受消息");
			}
		}
	}

	/**
	 * Sends the invitation text to one phone number and writes each part into the sent box through
	 * the sms content provider, with type 2 (sent) and read 1.
	 */
	private void sendMsg(String phone, String name) {
		List<String> divideContents = smsManager.divideMessage(message);
		for (String text : divideContents) {
			Intent sendIntent = new Intent(SENT_SMS_ACTION);
			sendIntent.putExtra("name", name);
			// The request code comes only from the contact name, so all parts sent to one name
			// share one PendingIntent per action. FLAG_UPDATE_CURRENT rewrites its extras instead
			// of making a new one.
			PendingIntent sendPI = PendingIntent.getBroadcast(mContext, name.hashCode(), sendIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
			deliverIntent.putExtra("name", name);
			PendingIntent backPI = PendingIntent.getBroadcast(mContext, name.hashCode(), deliverIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			smsManager.sendTextMessage(phone, null, text, sendPI, backPI);
			ContentValues values = new ContentValues();
			// 发送时间
			values.put("date", System.currentTimeMillis());
			// 阅读状态
			values.put("read", 1);
			// 1为收，2为发
			values.put("type", 2);
			values.put("address", phone);
			values.put("status", 0);
			values.put("body", text);
			mContext.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
		}
	}

	/**
	 * Shows the progress dialog, then reads contacts, queries the server and fills both lists on a
	 * worker thread. The dialog is dismissed at the end in every case.
	 */
	private void setViews() {
		if (!pd.isShowing()) {
			// pd.show returns the dialog that is actually shown, and pd is replaced with it so
			// that the later isShowing/dismiss calls reach that dialog.
			pd = pd.show(mContext, "正在从通讯录读取学友信息...", true, null);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {

				contactlist = new ArrayList<ContactBean>();
				// 得到ContentResolver对象
				ContentResolver resolver = mContext.getContentResolver();
				// 取得电话本中开始一项的光标
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
				if (phoneCursor != null) {
					while (phoneCursor.moveToNext()) {
						// 得到手机号码
						String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
						// 当手机号码为空的或者为空字段 跳过当前循环
						if (TextUtils.isEmpty(phoneNumber))
							continue;
						// replace removes every "+86" in the string, not only the prefix. A
						// leading "01" then loses its first character, so a 12-character number
						// starting with "01" becomes 11 characters and is kept. Whatever still
						// starts with "0" or is not exactly 11 characters long is skipped.
						if (phoneNumber.startsWith("+86")) {
							phoneNumber = phoneNumber.replace("+86", "");
						}
						if (phoneNumber.startsWith("01")) {
							phoneNumber = phoneNumber.substring(1, phoneNumber.length());
						}
						if (phoneNumber.startsWith("0") || phoneNumber.length() != 11)
							continue;
						// 得到联系人名称
						String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
						// 得到联系人ID
						Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
						// 得到联系人头像ID
						Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
						ContactBean cbean = new ContactBean();
						cbean.setPhoneNumber(phoneNumber);
						cbean.setContactName(contactName);
						cbean.setPhotoid(photoid);
						cbean.setContactid(contactid);
						cbean.setHasfriendid(false);
						contactlist.add(cbean);
					}
					phoneCursor.close();
				}
				// 得到手机SIM卡联系人人信息
				Uri uri = Uri.parse("content://icc/adn");
				phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
				// 当手机SIM卡中有联系人时
				if (phoneCursor != null) {
					while (phoneCursor.moveToNext()) {
						String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
						if (TextUtils.isEmpty(phoneNumber))
							continue;
						// 得到联系人名称
						String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
						if (phoneNumber.startsWith("+86")) {
							phoneNumber = phoneNumber.replace("+86", "");
						}
						if (phoneNumber.startsWith("01")) {
							phoneNumber = phoneNumber.substring(1, phoneNumber.length());
						}
						if (phoneNumber.startsWith("0") || phoneNumber.length() != 11)
							continue;
						ContactBean cbean = new ContactBean();
						cbean.setPhoneNumber(phoneNumber);
						cbean.setContactName(contactName);
						cbean.setHasfriendid(false);
						contactlist.add(cbean);
					}
					phoneCursor.close();
				}
				// Joins every accepted number with commas, for example two contacts give "n1,n2",
				// and an empty contactlist sends an empty string.
				String mobiles = "";
				for (int i = 0; i < contactlist.size(); i++) {
					if (mobiles.equals("")) {
						mobiles = contactlist.get(i).getPhoneNumber();
					} else {
						mobiles = mobiles + "," + contactlist.get(i).getPhoneNumber();
					}
				}
				String longitude = SharedUtil.getLongitude(mContext);
				String latitude = SharedUtil.getLatitude(mContext);
				String json = NetUtil.FindUserByMobiles(mContext, UserID, longitude, latitude, mobiles);
				// The "users" key must appear after the first character. A null reply or a reply
				// without the key leaves both lists hidden, and only the dialog dismissal below
				// runs.
				if (json != null && json.indexOf("users") > 0) {
					templist = ParserJson.getUserByMobiles(json);
					if (templist != null && templist.size() > 0) {
						String ids = "";
						// templist2 is filled before updateContact removes entries from templist.
						// Because of this, the invite list later excludes every number the server
						// matched, including the user's own and existing friends.
						templist2 = new ArrayList<ContactBean>();
						for (int i = 0; i < templist.size(); i++) {
							templist2.add(templist.get(i));
							if (ids.equals("")) {
								ids = templist.get(i).getUserid();
							} else {
								ids = ids + "," + templist.get(i).getUserid();
							}
						}
						String idsjson = NetUtil.getNickName(ids, mContext);
						if (idsjson != null && idsjson.indexOf("users") > 0) {
							ArrayList<HeadBean> headlist = ParserJson.combileHead(ids, idsjson);
							// updateContact pairs templist and headlist by index, so the add list
							// is built only when both lists have the same length.
							if (templist.size() == headlist.size()) {
								templist = updateContact(templist, headlist, contactlist);
								mContext.runOnUiThread(new Runnable() {
									public void run() {
										tv_add_friend_byContact.setText("有" + String.valueOf(templist.size()) + "个朋友可添加为好友：");
										tv_add_friend_byContact.setVisibility(View.VISIBLE);
										contactAdapter = new ContactAdapter(mContext, templist);
										contactlist_view.setAdapter(contactAdapter);
										setListHeight(contactlist_view);
									}
								});
							}
						}
						// Removes matched numbers from contactlist whether or not the add list was
						// built. The invite list is shown only if any contacts remain.
						contactlist = updateContact(templist2, contactlist);
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (contactlist.size() > 0) {
									tv_invite_friend_byContact.setText("有" + String.valueOf(contactlist.size()) + "个朋友可邀请：");
									tv_invite_friend_byContact.setVisibility(View.VISIBLE);
									inviteAdapter = new InviteAdapter(mContext, contactlist);
									invitelist_view.setAdapter(inviteAdapter);
									setListHeight2(invitelist_view);
								}
							}
						});
					}
				}
				// Runs on every path through the thread so the progress dialog never stays open.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						if (pd.isShowing())
							pd.dismiss();
					}
				});

			}
		}).start();
	}

	/**
	 * Sets the list's height to the total height of all its rows so every row is laid out at once.
	 * Each row is measured at the exact screen width, with a height spec of 0. Example: 3 rows of
	 * 120 px and a 2 px divider give 360 + 2 × 2 = 364 px.
	 */
	private void setListHeight(ListView listview) {
		if (contactAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0; i < contactAdapter.getCount(); i++) {
			View listItem = contactAdapter.getView(i, null, listview);
			if (listItem != null) {
				listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
						View.MeasureSpec.EXACTLY), 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + (listview.getDividerHeight() * (listview.getCount() - 1));
		listview.setLayoutParams(params);
	}

	/**
	 * Same height calculation as setListHeight, applied to the invite adapter's rows.
	 */
	private void setListHeight2(ListView listview) {
		if (inviteAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0; i < inviteAdapter.getCount(); i++) {
			View listItem = inviteAdapter.getView(i, null, listview);
			if (listItem != null) {
				listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
						View.MeasureSpec.EXACTLY), 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + (listview.getDividerHeight() * (listview.getCount() - 1));
		listview.setLayoutParams(params);
	}

	private void initViews() {
		tv_add_friend_byContact = (TextView) view.findViewById(R.id.tv_add_friend_byContact);
		tv_invite_friend_byContact = (TextView) view.findViewById(R.id.tv_invite_friend_byContact);
		contactlist_view = (ListView) view.findViewById(R.id.contactlist_view);
		contactlist_view.setOnItemClickListener(this);
		invitelist_view = (ListView) view.findViewById(R.id.invitelist_view);
	}

	/**
	 * Keeps only matched users for whom SharedUtil.checkID returns "-10000", and never the user's
	 * own account. For each kept user it marks the bean as a found friend, clears its tick,
	 * attaches the HeadBean at the same index and replaces the name with the local contact name
	 * for the same phone number. The method mutates and returns the same templist.
	 */
	private ArrayList<ContactBean> updateContact(ArrayList<ContactBean> templist, ArrayList<HeadBean> headlist,
			ArrayList<ContactBean> contactlist) {
		String r;
		int n = SharedUtil.checkUsers(mContext, UserID);
		String friends = SharedUtil.getFriends(mContext, UserID, n);
		for (int i = 0; i < templist.size(); i++) {
			r = SharedUtil.checkID(mContext, UserID, templist.get(i).getUserid(), friends);
			// templist and headlist are removed from together so their indices stay paired. i--
			// makes the loop recheck the index that now holds the next element.
			if (UserID.equals(templist.get(i).getUserid())) {
				templist.remove(i);
				headlist.remove(i);
				i--;
				continue;
			}
			if (r.equals("-10000")) {
				templist.get(i).setHasfriendid(true);
				templist.get(i).setIscheck(false);
				templist.get(i).setBean(headlist.get(i));
				String phonenum = templist.get(i).getPhoneNumber();
				for (int j = 0; j < contactlist.size(); j++) {
					if (phonenum.equals(contactlist.get(j).getPhoneNumber())) {
						templist.get(i).setContactName(contactlist.get(j).getContactName());
						break;
					}
				}
			} else {
				templist.remove(i);
				headlist.remove(i);
				i--;
			}
		}
		return templist;
	}

	/**
	 * Removes from contactlist every entry whose number equals any number in templist. j-- lets
	 * duplicate numbers next to each other all be removed. The method mutates and returns the same
	 * contactlist.
	 */
	private ArrayList<ContactBean> updateContact(ArrayList<ContactBean> templist, ArrayList<ContactBean> contactlist) {
		for (int i = 0; i < templist.size(); i++) {
			String phonenum = templist.get(i).getPhoneNumber();
			for (int j = 0; j < contactlist.size(); j++) {
				if (phonenum.equals(contactlist.get(j).getPhoneNumber())) {
					contactlist.remove(j);
					j--;
				}
			}
		}
		return contactlist;
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			onFragmentBackPressed();
		} else if (v == topRight) {
			// Collects the user ids of ticked rows in the add list. Nothing is sent if no list was
			// built or no row is ticked.
			if (templist != null && templist.size() > 0) {
				final ArrayList<String> rtz = new ArrayList<String>();
				for (int i = 0; i < templist.size(); i++) {
					if (templist.get(i).isIscheck()) {
						rtz.add(templist.get(i).getUserid());
					}
				}
				if (rtz.size() == 0) {
					DialogUtil.showToast(mContext, "未选择任何学友");
					return;
				}
				if (!pd.isShowing()) {
					pd = pd.show(mContext, "正在发送好友申请...", true, null);
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Requests run one after another on a worker thread. A null parse result
						// is not counted as a success.
						for (int i = 0; i < rtz.size(); i++) {
							String json = NetUtil.addFriend(mContext, UserID, rtz.get(i), "");
							String[] a = ParserJson.getCreateGroupResult(json);
							if (a != null) {
								if (!a[0].equals("-1")) {
									n++;
								}
							}
						}
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								if (pd.isShowing()) {
									pd.dismiss();
								}
								// The screen closes only if at least one request counted as sent.
								// Otherwise it stays open so the user can try again.
								if (n == 0) {
									DialogUtil.showToast(mContext, "好友请求提交失败，请重试");
								} else {
									DialogUtil.showToast(mContext, String.valueOf(n) + "条请求发送成功\n等待对方确认");
									onFragmentBackPressed();
								}
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Binds the add list from the templist it is given. Each row shows the server avatar and
	 * nickname from the attached HeadBean, plus the local contact name and phone number.
	 */
	public class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ContactBean> mlist;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

		public ContactAdapter(Activity mContext, ArrayList<ContactBean> templist) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = templist;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
					.showImageForEmptyUri(R.drawable.head_women)
					.showImageOnFail(R.drawable.head_women)
					.cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer())
					.build();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contact_info, null);
				holder.iv_photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_contact = (CheckBox) convertView.findViewById(R.id.cb_contact);
				holder.tv_contact_nickname = (TextView) convertView.findViewById(R.id.tv_contact_nickname);
				holder.tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
				holder.tv_contact_phone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactBean bean = mlist.get(position);
			if (bean != null) {
				// getBean() is set only in the three-argument updateContact. Any exception while
				// binding a row is caught and printed, so one bad row cannot stop the list from
				// drawing.
				try {
					mImageLoader.displayImage(bean.getBean().getSmallUrl(), holder.iv_photo, options,
							animateFirstListener);
					// 获取名子
					holder.tv_contact_nickname.setText(bean.getBean().getNick());
					// 获取联系人名称
					holder.tv_contact_name.setText("联系人:" + bean.getContactName());
					// 获取联系人手机号
					holder.tv_contact_phone.setText("手机:" + bean.getPhoneNumber());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public CircleImageView iv_photo;
			public CheckBox cb_contact;
			public TextView tv_contact_nickname, tv_contact_name, tv_contact_phone;
		}

	}

	/**
	 * Binds the invite list from the filtered contactlist. Each row has an invite button that
	 * sends the SMS through sendMsg.
	 */
	public class InviteAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ContactBean> mlist;

		public InviteAdapter(Activity mContext, ArrayList<ContactBean> contactlist) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = contactlist;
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.invite_info, null);
				holder.tv_invite_name = (TextView) convertView.findViewById(R.id.tv_invite_name);
				holder.tv_invite_phone = (TextView) convertView.findViewById(R.id.tv_invite_phone);
				holder.tv_invite = (TextView) convertView.findViewById(R.id.tv_invite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactBean bean = mlist.get(position);
			if (bean != null) {
				try {
					// 获取联系人名称
					holder.tv_invite_name.setText("联系人:" + bean.getContactName());
					// 获取联系人手机号
					holder.tv_invite_phone.setText("手机:" + bean.getPhoneNumber());
					final ViewHolder holder1 = holder;
					holder.tv_invite.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The click acts only while the button still shows the original label,
							// with its spaces. After a send it switches to "已邀请" and is disabled,
							// so a second tap sends nothing. The toast appears right after the
							// send call, before any delivery report arrives.
							if (holder1.tv_invite.getText().toString().equals("邀   请")) {
								sendMsg(bean.getPhoneNumber(), bean.getContactName());
								holder1.tv_invite.setText("已邀请");
								holder1.tv_invite.setEnabled(false);
								holder1.tv_invite.setBackgroundResource(R.drawable.corners_bg_green);
								DialogUtil.showToast(mContext, "短信发送成功");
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
			public TextView tv_invite_name, tv_invite_phone, tv_invite;
		}

	}

	/**
	 * The position indexes templist directly, which works because the add list's adapter was built
	 * on that same list. The tick is stored on the bean so onClick can read it, and the row's
	 * checkbox is updated through the ViewHolder tag.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		ContactBean bean = templist.get(position);
		ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) v.getTag();
		if (bean.ischeck) {
			templist.get(position).setIscheck(false);
			holder.cb_contact.setChecked(false);
		} else {
			templist.get(position).setIscheck(true);
			holder.cb_contact.setChecked(true);
		}
	}
}
