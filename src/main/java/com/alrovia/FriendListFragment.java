/*
 * Displays FriendBean entries handed in through the constructor and reveals them ten at a time as
 * the user scrolls. initData keeps the full list in list and its size in count, then gives the
 * adapter templist, which holds only the first page. onScroll appends the next page to templist
 * when the last visible row reaches the end of the pages shown, and stops once templist holds
 * count entries.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.adapter.FriendListAdapter;
import com.alrovia.adapter.SwingRightInAnimationAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * Needed for the constructors with arguments. When the system recreates the fragment through the
 * empty one, list and name are null, so the default title shows and no rows appear.
 */
@SuppressLint("ValidFragment")
public class FriendListFragment extends BaseFragment implements View.OnClickListener,
AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private Activity mContext;
	private TextView topTitle;
	private ImageView topLeft;
	private ListView listview;
	private Handler handler = new Handler();
	private FriendListAdapter friendListAdapter = null;
	private ArrayList<FriendBean> list,templist;
	/**
	 * count is the total number of entries, pageIndex the zero-based index of the last page shown.
	 */
	int count=0,pageIndex=0,pageSize=10;
	String radius= "20000";
	/**
	 * True only after data is shown and while no page is being appended; it also keeps onScroll
	 * away from templist before templist exists.
	 */
	boolean isShow = false;
	int height;
	MyProgressDialog pd;
	private String name;
	public FriendListFragment() {
	}

	public FriendListFragment(ArrayList<FriendBean> list) {
		this.list = list;
	}

	public FriendListFragment(ArrayList<FriendBean> list, String name) {
		this.list = list;
		this.name = name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friendlist, container, false);
		view.setOnClickListener(this);
		pd = new MyProgressDialog(mContext);
		View titleView = view.findViewById(R.id.top_view);
		topTitle = (TextView) titleView.findViewById(R.id.top_title);
		topTitle.setText("附近学友");
		if (name != null){
			topTitle.setText(name);
		}
		topLeft = (ImageView) titleView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);

		listview = (ListView) view.findViewById(R.id.friendlist_view);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		initData();

		return view;
	}

	private ArrayList<FriendBean> Listadd(ArrayList<FriendBean> clist,ArrayList<FriendBean> plist){
		for (int i = 0; i < plist.size(); i++) 
			clist.add(plist.get(i));

		return clist;
	}

	private void initData(){

		if (list != null && list.size() > 0) {

			count = list.size();
			list = ToolsUtil.ShowByMeter(list);
			templist = getList(list,pageSize);
			friendListAdapter = new FriendListAdapter(mContext,templist);
			SwingRightInAnimationAdapter swingRightInAnimationAdapter = new SwingRightInAnimationAdapter(friendListAdapter, 200L, 400L);
			swingRightInAnimationAdapter.setListView(listview);
			listview.setAdapter(swingRightInAnimationAdapter);
			isShow = true;
		}
	}

	/**
	 * Returns the list itself when it is shorter than a page, otherwise a new list of its first
	 * pageSize items. For example, 7 items return the same list, while 25 return a copy of items 0
	 * to 9.
	 */
	public static ArrayList<FriendBean> getList(ArrayList<FriendBean> list, int pageSize) {
		if (list.size() < pageSize) {
			return list;
		}
		ArrayList<FriendBean> ts = new ArrayList<FriendBean>();
		for (int i = 0; i < pageSize; i++) {
			ts.add(list.get(i));
		}
		return ts;
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			onFragmentBackPressed();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendBean bean = list.get(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// load the next page once the last item of the current page becomes visible
		if (firstVisibleItem + visibleItemCount == pageSize * (pageIndex + 1)) {
			// With count 25: at 10 visible rows pageIndex becomes 1 and items 10 to 19 are added;
			// at 20, pageIndex 2 adds items 20 to 24, and then no more pages load.
			if (isShow && templist.size() != count) {
				isShow = false;
				pageIndex += 1;
				templist = refleshList(templist, list, pageIndex + 1);
				friendListAdapter.notifyDataSetChanged();
				pd.dismiss();
				isShow = true;
			}
		}		
	}
	private ArrayList<FriendBean> refleshList(ArrayList<FriendBean> tlist, ArrayList<FriendBean> list, int pageIndex) {
		// pageIndex here is the one-based page to add, so page 2 copies items 10 up to 20, or up
		// to count if that is smaller.
		int oldCount = count >= pageSize * pageIndex ? pageSize * pageIndex : count;
		for (int i = pageSize * (pageIndex - 1); i < oldCount; i++) {
			tlist.add(list.get(i));
		}
		return tlist;
	}
}
