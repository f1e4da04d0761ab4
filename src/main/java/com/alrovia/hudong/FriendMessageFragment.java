/*
 * Shows a paged list of messages for the stored friend id, fetching each page on a background
 * thread and handing results to the UI thread. setViews loads page 0 and installs a MessageAdapter
 * over the list. onScroll watches for the last row of the loaded pages to come into view; while
 * isShow is set and fewer than num messages are held, it fetches the next page and appends it to
 * the same list. addHistory flags the first message whose state is non-zero. Tapping a row opens
 * FriendDetail for that message's sender.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.BaseFragment;
import com.alrovia.Config.Config;
import com.alrovia.R;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

public class FriendMessageFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	Activity mContext;
	View view;
	TextView topTitle,tv_message_point;
	ImageView topLeft;
	/**
	 * Index of the last page loaded; it advances only after a later page returns at least one row.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Total message count reported by the server; onScroll stops requesting once list.size()
	 * equals it.
	 */
	int num;
	MessageAdapter adapter;
	MyProgressDialog pd;
	static ArrayList<MessageBean> list;
	static ArrayList<MessageBean> templist;
	ListView messagelist_view;
	/**
	 * Set once a history marker has been placed, so later pages are not scanned again.
	 */
	boolean addhistory = false;
	/**
	 * Gates onScroll: set after the first page is shown, cleared while a next-page request is
	 * running.
	 */
	boolean isShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.messageslist, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("全部消息");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		initViews();
		setViews();
		SharedUtil.setNum(mContext, "0");
		mContext.getContentResolver().notifyChange(Config.newFriendMessage, null);//消息标识符归零
		return view;
	}

	private void setViews() {
		if (!pd.isShowing()) {
			// show returns the dialog instance to keep, so pd is reassigned.
			pd = pd.show(mContext, "正在读取好友消息信息...", true, null);
		}
		new Thread(new Runnable() {
			public void run() {
				String userID = SharedUtil.getFriendId(mContext);//好友ID
				String json = NetUtil.getMessageList(mContext, userID, pageIndex, pageSize);
				// A reply counts only if "messages" occurs after its first character; otherwise
				// the list is left as it was and only the dialog is closed.
				if (json != null && json.indexOf("messages") > 0) {
					list = ParserJson.getMessageList(json);
					num = ParserJson.getMessageNum(json);
					if (!addhistory && list != null) list = addHistory(list);
					if (list != null && list.size() > 0) {
						// Views may only be touched on the UI thread, so the adapter is built and
						// attached there.
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								adapter = new MessageAdapter(mContext, list);
								messagelist_view.setAdapter(adapter);
								isShow = true;
							}
						});
					}
				}
				// Runs on every path through the worker, so the dialog closes after empty or
				// failed fetches too.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 将第一条状态不为0的消息标记为历史记录的开始
	 */
	private ArrayList<MessageBean> addHistory(ArrayList<MessageBean> list) {
		// Scans in order and stops at the first match; if every state is 0, no row is marked and
		// addhistory stays false, so the next page is scanned as well.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getMessageState() != 0) {
				list.get(i).setHistory(true);
				addhistory = true;
				break;
			}
		}
		return list;
	}

	private void initViews() {
		messagelist_view = (ListView) view.findViewById(R.id.messagelist_view);
		messagelist_view.setOnScrollListener(this);
		messagelist_view.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			onFragmentBackPressed();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Appends each templist element to the end of list in order and returns that same list object.
	 */
	private ArrayList<MessageBean> addList(ArrayList<MessageBean> list, ArrayList<MessageBean> templist) {
		for (int i = 0; i < templist.size(); i++) {
			list.add(templist.get(i));
		}
		return list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the last visible row; for example, first 3 and visible 7 give 10, which matches
		// pageSize 10 × (pageIndex 0 + 1), the end of page 0.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == pageSize * (pageIndex + 1) && isShow) {
			if (list.size() != num) {
				isShow = false;
				if (!pd.isShowing()) {
					pd = pd.show(mContext, "加载更多消息...", true, null);
				}
				new Thread(new Runnable() {
					public void run() {
						String userID = SharedUtil.getFriendId(mContext);//好友ID
						// Asks for the next page without changing pageIndex; the index moves only
						// when rows come back.
						String json = NetUtil.getMessageList(mContext, userID, pageIndex + 1, pageSize);
						if (json != null && json.indexOf("messages") > 0) {
							templist = ParserJson.getMessageList(json);
							num = ParserJson.getMessageNum(json);// 加载更多时，有可能获取不到数据
							if (templist != null && templist.size() > 0) {
								pageIndex++;
								mContext.runOnUiThread(new Runnable() {
									public void run() {
										list = addList(list, templist);
										if (!addhistory) list = addHistory(list);
										adapter.notifyDataSetChanged();
										isShow = true;
									}
								});
							}
						}
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pd.isShowing()) {
									pd.dismiss();
								}
								// Re-set here as well, so an empty or failed page still lets a
								// later scroll try again.
								isShow = true;
							}
						});
					}
				}).start();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageBean mbean = list.get(position);
		Intent intent = new Intent(mContext, FriendDetail.class);
		intent.putExtra("friendid", mbean.getFromUser().getId());
		intent.putExtra("userID", SharedUtil.getFriendId(mContext) );
		startActivity(intent);
	}
}
