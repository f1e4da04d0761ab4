/*
 * Search screen for study circles: a keyword typed into the search box is posted to the server,
 * and the matching circles are listed below it. The edit box takes focus and opens the keyboard
 * shortly after the view is built. A Done, Next or Enter action with non-empty text shows a
 * progress dialog and calls SearchCircles. Each search reply closes the dialog, whether it
 * succeeds or fails. A scroll listener can start a further search once the visible rows reach a
 * page boundary, subject to the isShow and num checks.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BaseFragment;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.CircleBean;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleSearchFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private View view;
	private Activity mContext;
	private TextView topTitle;
	private ImageView topLeft;
	/**
	 * Page size and 1-based page number, sent with every search request.
	 */
	private int pagesize = 10;
	private int pageindex = 1;
	/**
	 * Must be true for onScroll to load another page.
	 */
	private boolean isShow = false;
	/**
	 * Compared with the size of the current list in onScroll; another page loads only when the two
	 * differ.
	 */
	int num = 0;
	private ImageView allfriends_img_search;
	private EditText circles_edt_search;
	private MyProgressDialog pd;
	/**
	 * The last searched keyword, reused when scrolling loads more.
	 */
	private String str;
	private ListView lv_circle_list;
	private ArrayList<CircleBean> list, templist;
	private TextView tv_searchresult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.circle_search, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);
		
		View top = view.findViewById(R.id.top_view);
		topTitle = (TextView) top.findViewById(R.id.top_title);
		topTitle.setText(ToolsUtil.getResString(getActivity(),
				R.string.text_xueyouquan));
		topLeft = (ImageView) top.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		initViews();
		setViews();
		
		return view;
	}

	private void setViews() {

	}

	private void initViews() {

		circles_edt_search = (EditText) view
				.findViewById(R.id.circles_edt_search);
	    
		// 延迟获取焦点并弹出软键盘
		circles_edt_search.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 200 ms after initViews, once the layout is built; the field must hold focus
				// before showSoftInput can open the keyboard for it.
				circles_edt_search.setFocusable(true);
				circles_edt_search.setFocusableInTouchMode(true);
				circles_edt_search.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) circles_edt_search.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(circles_edt_search, 0);
			}
		}, 200);
		
		circles_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL covers the Enter key, so searching works from a hardware keyboard as
				// well as from the soft keyboard's action button.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_NULL) {
					str = circles_edt_search.getText().toString().trim();
					// Blank or whitespace-only input is ignored: no dialog is shown and no request
					// is sent.
					if (!str.equals("")) {
						if (pd != null && !pd.isShowing()) {
							pd = pd.show(mContext, "正在搜索学友群", true, null);
						}
						;
						SearchCircles(str);
					}
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		allfriends_img_search = (ImageView) view
				.findViewById(R.id.allfriends_img_search);
		allfriends_img_search.setOnClickListener(this);
		tv_searchresult = (TextView) view.findViewById(R.id.tv_searchresult);
		lv_circle_list = (ListView) view.findViewById(R.id.lv_circle_list);
		lv_circle_list.setOnScrollListener(this);

	}

	/**
	 * 搜索群组
	 */
	private void SearchCircles(String str) {

		Map<String, String> params = new HashMap<String, String>();
		// The token is built from the keyword as posted; the request encodes the form itself.
		String token = MD5Util.md5To32("SearchCircle_" + str + "_scxuexi");
		// The page values go as decimal strings; with the defaults, the first request asks for
		// page 1 with 10 results.
		params.put("pagesize", String.valueOf(pagesize));
		params.put("pageindex", String.valueOf(pageindex));
		params.put("token", token);
		params.put("keyword", str);
		SCApplication.mQueue
				.add(new PostResquest(
						params,
						Method.POST,
						"http://app.learning.example/App/CircleHandler/Circle.ashx?method=SearchCircle",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								String json = NetUtil.JSONTokener(response);
								// A null parse result leaves the old adapter and rows on screen. A
								// non-null result replaces the adapter, so results from different
								// pages are not appended to each other.
								list = ParserJson.getCirclesParser(json);
								if (list != null) {
									lv_circle_list.setAdapter(new CircleAdapter(mContext, list));
								}
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// The message is logged only when the error carries one.
								if (error != null && error.getMessage() != null) {
									Logger.e("MoreSCFragment", error.getMessage());
								}
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								PostResquest.showError(mContext);
							}
						}));

	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; other clicks routed here do nothing.
		if (v == topLeft) {
			this.onFragmentBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int sum = firstVisibleItem + visibleItemCount;
		// Fires when the last visible row reaches the end of the next page. With pagesize 10 and
		// pageindex 1 that is row 20, for example firstVisibleItem 12 plus 8 visible rows. isShow
		// is cleared first so that repeated scroll callbacks do not start more requests.
		if (sum == pagesize * (pageindex + 1) && isShow && list.size() != num) {
			isShow = false;
			if (!pd.isShowing()) {
				pd = pd.show(mContext, "加载更多产品信息...", true, null);
			}
			;
			SearchCircles(str);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
