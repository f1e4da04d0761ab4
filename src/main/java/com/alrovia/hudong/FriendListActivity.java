/*
 * Shows a paged list of FriendBean entries passed in through the launching Intent under "list",
 * with an optional "title", and lets the user search by content. initData runs the full list
 * through ToolsUtil.ShowByMeter and shows its first pageSize entries from templist, using a
 * FriendListAdapter wrapped in a swing-in animation adapter. onScroll then appends further pages
 * from freindBeanList to that same templist object. Tapping the search label reloads this screen
 * with the results through handler, while the Enter or search key opens a new FriendListActivity
 * with them.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.FriendListAdapter;
import com.alrovia.adapter.SwingRightInAnimationAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 好友列表
 */
public class FriendListActivity extends BasePermissionActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnKeyListener {

    private Activity mContext;
    private ListView listview;
    private FriendListAdapter friendListAdapter = null;
    /**
     * Full list from the Intent; onScroll copies further pages out of it by index.
     */
    private ArrayList<FriendBean> freindBeanList;//存储数据
    /**
     * Rows currently shown. The adapter holds this same object, so refleshList appends to it in
     * place and notifyDataSetChanged picks up the new rows.
     */
    private ArrayList<FriendBean> templist;//存储数据
    /**
     * Size of the full list, set in initData; paging stops once templist.size() reaches it.
     * onScroll has a parameter with the same name, so it reads this field as this.count.
     */
    int count = 0;//数据总数目
    /**
     * Zero-based index of the last page appended; the next page to load is pageIndex + 1.
     */
    int pageIndex = 0;//页面索引数
    int pageSize = 10;//每页显示数目
    String radius = "20000";
    /**
     * Gate for onScroll: false until initData has attached an adapter, and cleared while a page is
     * being appended so that scroll callbacks arriving during the append don't load the same page
     * again.
     */
    boolean isShow = false;//是否添加下拉数据成功
    MyProgressDialog pd;
    int height;
    private String name;
    private TextView topTitle;
    private ImageView topLeft;
    private EditText et_friend_search;
    private ImageView iv_friend_search_clear;

    /**
     * 搜索完成消息
     */
    private final int MSG_SEARCH_FINISHED = 0X51;

    private TextView tv_friend_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendlist);
        mContext = this;
        // May be null or empty when the Intent has no "list"; initData then leaves the list view
        // without an adapter.
        freindBeanList = (ArrayList<FriendBean>) this.getIntent().getSerializableExtra("list");
        name = getIntent().getStringExtra("title");
        pd = new MyProgressDialog(mContext);
        View view = findViewById(R.id.top_view);
        topTitle = (TextView) view.findViewById(R.id.top_title);
        // Default title, replaced below only when the Intent carries a "title" extra, as the
        // Enter-key search does with its results.
        topTitle.setText("附近学友");
        if (name != null) {
            topTitle.setText(name);
        }
        ToolsUtil.exDo(this, view, new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                FriendListActivity.this.finish();
            }
        });
        listview = (ListView) findViewById(R.id.friendlist_view);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);
        // Views must be wired before initData sets the adapter on listview.
        intiVeiws();
        initData(freindBeanList);
    }

    private void intiVeiws() {
        tv_friend_search = (TextView) findViewById(R.id.tv_friend_search);
        tv_friend_search.setOnClickListener(this);
        et_friend_search = (EditText) findViewById(R.id.et_friend_search);
        et_friend_search.setOnKeyListener(this);
        et_friend_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_friend_search.getText().toString())) {
                    iv_friend_search_clear.setVisibility(View.INVISIBLE);
                } else {
                    iv_friend_search_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_friend_search_clear = (ImageView) findViewById(R.id.iv_friend_search_clear);
        iv_friend_search_clear.setOnClickListener(this);
        iv_friend_search_clear.setVisibility(View.INVISIBLE);

    }

    /**
     * Does nothing for a null or empty list, so the previous adapter and paging state stay in
     * place. Otherwise it resets count and templist and builds a fresh adapter, which is how
     * search results replace the current rows.
     */
    private void initData(ArrayList<FriendBean> list) {
        if (list != null && list.size() > 0) {
            count = list.size();
            templist = getList(ToolsUtil.ShowByMeter(list), pageSize);
            friendListAdapter = new FriendListAdapter(mContext, templist);
            SwingRightInAnimationAdapter animationAdapter = new SwingRightInAnimationAdapter(friendListAdapter, 200, 400);
            animationAdapter.setListView(listview);
            listview.setAdapter(animationAdapter);
            isShow = true;
        }
    }

    /**
     * Returns the first size entries. A list shorter than size comes back as the same object,
     * while a list of size or more is copied: with size 10, a 7-entry list is returned as is and a
     * 25-entry list yields a new list of 10.
     */
    public static ArrayList<FriendBean> getList(ArrayList<FriendBean> list, int size) {
        if (list.size() < size) {
            return list;
        }
        ArrayList<FriendBean> thistemplist = new ArrayList<FriendBean>();
        for (int i = 0; i < size; i++) {
            thistemplist.add(list.get(i));
        }
        return thistemplist;
    }

    @Override
    public void onClick(View v) {
        if (v == topLeft) {
            ToolsUtil.hideSoftKeyboard(mContext, et_friend_search);
            finish();
        } else if (tv_friend_search == v) {// 搜索好友
            searchFriends();
        } else if (iv_friend_search_clear == v) {
            // Setting empty text also fires afterTextChanged, which hides the icon as well.
            et_friend_search.setText("");
            iv_friend_search_clear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks run in order: an empty key, then login through ToolsUtil.isLogin, then whether the
     * key equals the user's own id ignoring case. The request is sent only when all three pass.
     */
    private void searchFriends() {
        ToolsUtil.hideSoftKeyboard(mContext, et_friend_search);
        String key = et_friend_search.getText().toString();
        if (TextUtils.isEmpty(key)) {
            DialogUtil.showToast(mContext, "搜索内容不能为空");
        } else if (ToolsUtil.isLogin(mContext, "您还没有登录，无法搜索学友", 0)) {
            if (SharedUtil.getFriendId(mContext).equalsIgnoreCase(key)) {
                DialogUtil.showToast(mContext, "不能加自己为好友");
            } else {
                // Reuses the dialog if it is already showing, so a second tap doesn't stack
                // dialogs.
                if (!pd.isShowing()) {
                    pd = pd.show(mContext, "正在搜索好友...", true, null);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", key);
                map.put("longitude", SharedUtil.getLongitude(mContext));
                map.put("latitude", SharedUtil.getLatitude(mContext));
                map.put("PageSize", "10");
                map.put("PageIndex", "1");
                // The token is MD5Util.md5To32 over the search key placed between a fixed prefix
                // and suffix, so it changes with each key.
                map.put("token", MD5Util.md5To32("ByContent_" + key + "_scxuexi"));
                PostResquest.LogURL("接口", URL.ByContent, map, "搜索用户");
                SCApplication.mQueue.add(new PostResquest(map, 1, URL.ByContent,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                pd.dismiss();
                                response = NetUtil.JSONTokener(response);
                                ArrayList<FriendBean> list = ParserJson.getFriendsParser(response);
                                if (list == null || list.size() <= 0) {
                                    DialogUtil.showToast(mContext, "未找到该学友信息");
                                    return;
                                }
                                // Results reach initData through handler rather than directly;
                                // handler was created on the activity's thread.
                                Message msg = handler.obtainMessage(MSG_SEARCH_FINISHED);
                                msg.obj = list;
                                handler.sendMessage(msg);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        DialogUtil.showToast(mContext, "网络不给力哦，请稍后再试");
                        pd.dismiss();
                    }
                }));
            }
        }
    }

    /**
     * Only MSG_SEARCH_FINISHED is handled. Its obj is the parsed result list, which replaces the
     * rows shown.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_FINISHED:
                    ArrayList<FriendBean> list = (ArrayList<FriendBean>) msg.obj;
                    initData(list);
                    break;
            }
        }
    };

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Position indexes templist directly, which matches the rows because the adapter was built
        // over that list.
        FriendBean friend = templist.get(position);
        Intent intent = new Intent(mContext, FriendDetail.class);
        intent.putExtra("friendid", friend.getId());
        intent.putExtra("userID", SharedUtil.getFriendId(mContext));
        startActivity(intent);
    }

    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    public void onScroll(AbsListView arg0, int a, int b, int count) {
        // 滑动时，a表示第一个可见项的下标,b表示可见项的数目
        if (a + b == (pageIndex + 1) * pageSize && isShow) {
            if (templist.size() == this.count) {// 加载完毕
                return;
            }
            isShow = false;
            pageIndex = pageIndex + 1;// 表示加载更多，当前页加1
            // Passes pageIndex + 1 because refleshList takes a one-based page number.
            templist = refleshList(templist, freindBeanList, pageIndex + 1);
            friendListAdapter.notifyDataSetChanged();
            pd.dismiss();
            isShow = true;
        }
    }

    /**
     * Appends the one-based page pageindex from list to templist in place and returns the same
     * object. The end is capped at count: for pageindex 3 with pageSize 10 and count 25, num is
     * 25, so indices 20 to 24 are added.
     */
    private ArrayList<FriendBean> refleshList(ArrayList<FriendBean> templist, ArrayList<FriendBean> list, int pageindex) {
        int num = count >= pageSize * pageindex ? pageSize * pageindex : count;
        for (int i = pageSize * (pageindex - 1); i < num; i++) {
            templist.add(list.get(i));
        }
        return templist;
    }

    /**
     * 按下键盘事件，如果按到了回车键，查询好友
     */
    public boolean onKey(View v, int key, KeyEvent event) {
        // Compares key with EditorInfo.IME_ACTION_SEARCH and IME_ACTION_DONE, or accepts a
        // key-down Enter event. Any other key returns false so the field handles it normally.
        if (key == EditorInfo.IME_ACTION_SEARCH || key == EditorInfo.IME_ACTION_DONE
                || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
                .getAction())) {
            ToolsUtil.hideSoftKeyboard(mContext, et_friend_search);
        } else {
            return false;
        }
        // Same checks and request as searchFriends. Here the results open in a new instance of
        // this activity titled for adding friends, instead of replacing this list.
        String key1 = et_friend_search.getText().toString();
        if (TextUtils.isEmpty(key1)) {
            DialogUtil.showToast(mContext, "学友号不能为空");
        } else if (ToolsUtil.isLogin(mContext, "您还没有登录，无法添加好友", 0)) {
            if (SharedUtil.getFriendId(mContext).equalsIgnoreCase(key1)) {
                DialogUtil.showToast(mContext, "不能加自己为好友");
            } else {
                if (!pd.isShowing()) {
                    pd = pd.show(mContext, "正在查询好友...", true, null);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", key1);
                map.put("longitude", SharedUtil.getLongitude(mContext));
                map.put("latitude", SharedUtil.getLatitude(mContext));
                map.put("PageSize", "10");
                map.put("PageIndex", "1");
                map.put("token", MD5Util.md5To32("ByContent_" + key1 + "_scxuexi"));
                PostResquest.LogURL("接口", URL.ByContent, map, "搜索用户");
                SCApplication.mQueue.add(new PostResquest(map, 1, URL.ByContent,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                pd.dismiss();
                                response = NetUtil.JSONTokener(response);
                                ArrayList<FriendBean> list = ParserJson.getFriendsParser(response);
                                if (list == null || list.size() <= 0) {
                                    DialogUtil.showToast(mContext, "未找到该学友信息");
                                    return;
                                }
                                Intent intent = new Intent(mContext, FriendListActivity.class);
                                intent.putExtra("list", list);
                                intent.putExtra("title", "添加好友");
                                intent.putExtra("LEFT_TITLE", "返回");
                                mContext.startActivity(intent);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        DialogUtil.showToast(mContext, "网络不给力哦，请稍后再试");
                        pd.dismiss();
                    }
                }));
            }
        }
        // Consumes every matched key, including when a check fails and only a toast is shown.
        return true;
    }
}
