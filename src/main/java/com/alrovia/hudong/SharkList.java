/*
 * Screen that lists users found by shaking: it merges locally stored history with the server
 * history and feeds the list ten rows at a time as the user scrolls. onCreate sets up the title
 * bar and list, then setView loads the data. Without a stored friend id it shows local entries at
 * once. Otherwise it shows a progress dialog, fetches and merges the server list on a worker
 * thread, and posts the adapter to the UI thread. The full result is kept in list and the rows
 * shown so far in templist, which is also the adapter's backing list, so onScroll grows templist
 * in place and notifies the adapter.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.LoginActivity;
import com.alrovia.R;
import com.alrovia.bean.FriendBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * 摇一摇列表类
 */
public class SharkList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * The activity itself, used both as a Context and for runOnUiThread from worker threads.
     */
    private Activity mContext;
    private ImageView topLeft;
    private TextView topTitle, topRight;
    private ListView shakelist_view;
    /**
     * list holds every merged entry; templist holds the rows shown so far and is the same object
     * the adapter reads.
     */
    private ArrayList<FriendBean> list = null, templist;
    /**
     * Server history parsed on the worker thread; getAll appends local-only entries into it.
     */
    private ArrayList<FriendBean> weblist;
    /**
     * pageIndex is the zero-based index of the last loaded page, pageSize the rows per page, and
     * count the size of list when the adapter was set.
     */
    private int pageIndex = 0, pageSize = 10, count = 0;
    private ShakeListAdapter shakeListAdapter = null;
    private Dialog alert;
    /**
     * Becomes true only once an adapter with data is set, so onScroll never pages before templist
     * exists. It is also cleared while a page is being appended.
     */
    private boolean isShow = false;
    /**
     * Stored friend id, or "" when there is none. It is the key for the local history and is sent
     * with the server requests.
     */
    private String UserId;
    private MyProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shark_list);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        View top = findViewById(R.id.top_view);
        topTitle = (TextView) top.findViewById(R.id.top_title);
        topTitle.setText("摇到的学友");
        // The back action in the title bar finishes this activity.
        ToolsUtil.exDo(this, top, new View.OnClickListener() {
            public void onClick(View v) {
                SharkList.this.finish();
            }
        });
        topRight = (TextView) top.findViewById(R.id.top_right);
        topRight.setText("清空");
        topRight.setTextSize(17);
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(this);
        // initView must run first because setView sets the adapter on shakelist_view.
        initView();
        setView();
    }

    private void initView() {
        shakelist_view = (ListView) findViewById(R.id.shakelist_view);
        shakelist_view.setOnItemClickListener(this);
        shakelist_view.setOnScrollListener(this);
    }

    private void setView() {
        UserId = SharedUtil.getFriendId(mContext);
        // No stored friend id: the user is treated as logged out. The history saved under an empty
        // key is read and shown synchronously, with no network call.
        if (UserId == null) {
            UserId = "";
            list = SharedUtil.getShakeList(mContext, UserId);
            if (list != null && list.size() > 0) {
                count = list.size();
                templist = getList(list, pageSize);
                shakeListAdapter = new ShakeListAdapter(mContext, templist);
                shakelist_view.setAdapter(shakeListAdapter);
                isShow = true;
            }
        } else {
            // Logged in: the dialog appears before the local history is read, and the network
            // fetch runs off the UI thread.
            if (!pd.isShowing())
                pd = pd.show(mContext, "正在读取摇一摇历史记录...", true, null);
            list = SharedUtil.getShakeList(mContext, UserId);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String lo = SharedUtil.getLongitude(mContext);
                    String la = SharedUtil.getLatitude(mContext);
                    String Json = NetUtil.getShakeHistory(mContext, UserId, lo, la);
                    // The reply is parsed only if "result" appears after its first character;
                    // otherwise no adapter is set and only the dialog is dismissed.
                    if (Json != null && (Json.indexOf("result") > 0)) {
                        String[] result = ParserJson.getCreateGroupResult(Json);
                        // Status "1": server and local entries are merged and the first page is
                        // shown.
                        if (result[0].equals("1")) {
                            weblist = ParserJson.getShakeHistory(Json);
                            list = getAll(list, weblist);
                            if (list != null && list.size() > 0) {
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        count = list.size();
                                        templist = getList(list, pageSize);
                                        shakeListAdapter = new ShakeListAdapter(
                                                mContext, templist);
                                        shakelist_view.setAdapter(shakeListAdapter);
                                        isShow = true;
                                    }
                                });

                            }
                        } else {
                            // Any other status: the local history alone is shown, or an error when
                            // there is no local history.
                            if (list != null && list.size() > 0) {
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        count = list.size();
                                        templist = getList(list, pageSize);
                                        shakeListAdapter = new ShakeListAdapter(
                                                mContext, templist);
                                        shakelist_view.setAdapter(shakeListAdapter);
                                        isShow = true;
                                    }
                                });

                            } else
                                PostResquest.showError(mContext);
                        }
                    }
                    // Reached after each branch above, including a null reply, so the progress
                    // dialog closes once the fetch ends.
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (pd.isShowing())
                                pd.dismiss();
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * 合并本地存储与远端的摇一摇历史
     */
    protected ArrayList<FriendBean> getAll(ArrayList<FriendBean> list,
                                           ArrayList<FriendBean> weblist) {
        // Server entries keep their order at the front, and each local entry whose id is not yet
        // present is appended to weblist itself, which is returned. Because the inner loop also
        // checks entries already appended, a repeated local id is added only once. Example: local
        // [A, B] and server [B, C] give [B, C, A]. A null local list returns the server list
        // unchanged.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String userid = list.get(i).getId();
                boolean flag = false;
                for (int j = 0; j < weblist.size(); j++) {
                    if (weblist.get(j).getId().equals(userid)) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false) {
                    weblist.add(list.get(i));
                }
            }
        }
        return weblist;
    }

    /**
     * 初始化listview显示的数据
     */
    private ArrayList<FriendBean> getList(ArrayList<FriendBean> allList, int size) {
        ArrayList<FriendBean> listbean = null;
        // With at least size entries, the first size are copied into a new list. Otherwise allList
        // itself is returned, so templist and list become the same object and onScroll never
        // pages, because templist.size() equals count. Example: 25 entries with size 10 give a new
        // list of entries 0–9; 7 entries return allList.
        if (allList.size() >= size) {
            listbean = new ArrayList<FriendBean>();
            for (int i = 0; i < size; i++) {
                listbean.add(allList.get(i));
            }
            return listbean;
        } else
            return allList;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // lastItem is one past the last visible row, and paging starts when it reaches the end of
        // the loaded pages. Example with count 25: at lastItem 10, page 2 loads rows 10–19; at 20,
        // page 3 loads rows 20–24. After that templist.size() equals count and paging stops.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == pageSize * (pageIndex + 1)) {
            if (isShow) {
                if (templist.size() != count) {
                    isShow = false;
                    pageIndex++;
                    templist = refleshList(templist, list, pageIndex + 1);
                    // The adapter sees the new rows because it holds templist itself.
                    shakeListAdapter.notifyDataSetChanged();
                    isShow = true;
                }
            }
        }
    }

    private ArrayList<FriendBean> refleshList(ArrayList<FriendBean> templist,
                                              ArrayList<FriendBean> list, int pageindex) {
        int n;
        // Appends the rows of the given one-based page, from pageSize*(pageindex-1) up to
        // pageSize*pageindex, capped at count. Example: count 25 and pageindex 3 give n = 25 and
        // append indices 20–24. templist is changed in place and returned.
        if (count < pageSize * pageindex) {
            n = count;
        } else {
            n = pageindex * pageSize;
        }
        for (int j = pageSize * (pageindex - 1); j < n; j++) {
            templist.add(list.get(j));
        }
        return templist;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes templist, which matches the adapter's rows.
        FriendBean bean = templist.get(position);
        if (bean != null) {
            // Opening a profile needs a non-empty stored friend id; otherwise a toast is shown and
            // the login screen opens.
            if (SharedUtil.getFriendId(mContext) != null
                    && !SharedUtil.getFriendId(mContext).equals("")) {
                Intent intent = new Intent(mContext, FriendDetail.class);
                // FriendDetail receives the chosen user's id and photo along with the current
                // user's id.
                intent.putExtra("friendid", bean.getId());
                intent.putExtra("userID", UserId);
                intent.putExtra("headpic", bean.getPhoto());
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(intent);
            } else {
                DialogUtil.showToast(mContext, "您还没有登录，无法查看对方资料，请先登录");
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == topLeft)
            SharkList.this.finish();
        else if (v == topRight) {
            // Clearing is offered only when history was loaded. The confirm button clears it and
            // the cancel button only closes the dialog.
            if (list != null && list.size() > 0) {
                alert = DialogUtil.showAlert(mContext, "温馨提示",
                        "是否清空摇到的结果?", "清空", "取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // Logged in: the local history is removed at once, then the server
                                // copy on a worker thread. The list is emptied only after the
                                // server reports status "1".
                                if (UserId != null && !UserId.equals("")) {
                                    SharedUtil.clearShakeList(mContext, UserId);
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            String Json = NetUtil
                                                    .ClearShakeHistory(
                                                            mContext, UserId);
                                            if (Json != null
                                                    && Json.indexOf("result") > 0) {
                                                String[] result = ParserJson
                                                        .getCreateGroupResult(Json);
                                                if (result[0].equals("1")) {
                                                    mContext.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            DialogUtil
                                                                    .showToast(
                                                                            mContext,
                                                                            "清空完毕");
                                                            // A new adapter over an empty list replaces the old
                                                            // one; templist and list themselves are left as they
                                                            // were.
                                                            shakelist_view
                                                                    .setAdapter(new ShakeListAdapter(
                                                                            mContext,
                                                                            new ArrayList<FriendBean>()));
                                                        }
                                                    });

                                                } else
                                                    DialogUtil.showToast(mContext, "清空失败，请重新尝试");
                                            }
                                        }
                                    }).start();
                                } else {
                                    // Logged out: only the local history under the empty key
                                    // exists, so it is cleared and the list is emptied at once.
                                    SharedUtil.clearShakeList(mContext, UserId);
                                    shakelist_view.setAdapter(new ShakeListAdapter(mContext, new ArrayList<FriendBean>()));
                                }

                            }

                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
            }
        }

    }
}
