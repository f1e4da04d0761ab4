/*
 * Loads the signed-in user's messages through NetUtil.getMessageList on worker threads, parses
 * them with ParserJson and shows them in a MessageAdapter. Each time the user scrolls to the end
 * of the loaded rows, it requests one more page, and UI changes are posted back with
 * runOnUiThread. addHistory marks the first message with a nonzero state as history, once across
 * all loaded pages. Opening the screen stores "0" through SharedUtil.setNum and notifies observers
 * of the sc_new_friendmessage content URI.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * 全部消息列表展示
 */
public class FriendMessageActivity extends BasePermissionActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private Activity mContext;
    private TextView topTitle;
    private ImageView topLeft;
    private MyProgressDialog pd;
    private ListView messagelist_view;
    private MessageAdapter adapter;
    /**
     * Zero-based index of the last loaded page, advanced on the worker thread only when a page
     * returns rows.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Static, so every instance shares it. The adapter holds this object, and addList appends to
     * it in place.
     */
    public static ArrayList<MessageBean> list;
    public static ArrayList<MessageBean> templist;
    /**
     * Once true, addHistory is skipped for later pages, so only one message is marked.
     */
    private boolean addhistory = false;//是否已经添加历史消息
    /**
     * Total message count from the parsed reply; paging stops when list.size() equals it.
     */
    private int num;
    /**
     * Gate for onScroll: true once rows are shown, cleared while a page loads.
     */
    private boolean isShow = false;//判断是否加载一次


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageslist);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        View view = findViewById(R.id.top_view);
        topTitle = (TextView) view.findViewById(R.id.top_title);
        topTitle.setText("全部消息");
        ToolsUtil.exDo(this, view, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FriendMessageActivity.this.finish();
            }
        });
        initViews();
        setViews();
        SharedUtil.setNum(mContext, "0");
        mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_friendmessage"), null);
    }

    /**
     * 适配数据
     */
    private void setViews() {
        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mContext, "正在读取好友消息信息...", true, null);
        }
        new Thread(new Runnable() {
            public void run() {
                String userid = SharedUtil.getFriendId(mContext);
                String json = NetUtil.getMessageList(mContext, userid, pageIndex, pageSize);
                // indexOf(...) > 0 requires "messages" to appear after the first character. A null
                // or non-matching reply skips straight to dismissing the dialog.
                if (json != null && json.indexOf("messages") > 0) {
                    list = ParserJson.getMessageList(json);
                    num = ParserJson.getMessageNum(json);
                    if (!addhistory && list != null) {
                        list = addHistory(list);
                    }
                    if (list != null && list.size() > 0) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                // The worker may finish after the user has left, so a finishing
                                // activity gets no adapter.
                                if (mContext.isFinishing()) {
                                    return;
                                }
                                adapter = new MessageAdapter(mContext, list);
                                messagelist_view.setAdapter(adapter);
                                isShow = true;
                            }
                        });
                    }
                }
                // Runs whether or not data arrived, so the dialog is closed in either case.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 添加历史消息
     */
    private ArrayList<MessageBean> addHistory(ArrayList<MessageBean> list) {
        // Marks only the first entry whose getMessageState() is nonzero. If none is found,
        // addhistory stays false and the whole list is scanned again after the next page is
        // appended.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMessageState() != 0) {
                list.get(i).setHistory(true);
                addhistory = true;
                return list;
            }
        }
        return list;
    }

    /**
     * 加载控件
     */
    private void initViews() {
        messagelist_view = (ListView) findViewById(R.id.messagelist_view);
        messagelist_view.setOnScrollListener(this);
        messagelist_view.setOnItemClickListener(this);
    }

    /**
     * 添加
     */
    private ArrayList<MessageBean> addList(ArrayList<MessageBean> list, ArrayList<MessageBean> templist) {
        for (int i = 0; i < templist.size(); i++) {
            list.add(templist.get(i));
        }
        return list;
    }

    public void onScroll(AbsListView arg0, int a, int b, int count) {
        // 滑动时，a表示第一个可见项的下标,b表示可见项的数目
        if (a + b == (pageIndex + 1) * pageSize && isShow) {
            if (list.size() == num) {// 表示加载完毕，不再加载
                return;
            }
            isShow = false;
            if (!pd.isShowing()) {
                pd = pd.show(mContext, "加载更多消息...", true, null);
            }
            new Thread(new Runnable() {
                public void run() {
                    String userid = SharedUtil.getFriendId(mContext);
                    String json = NetUtil.getMessageList(mContext, userid, pageIndex + 1, pageSize);
                    if (json != null && json.indexOf("messages") > 0) {
                        templist = ParserJson.getMessageList(json);
                        num = ParserJson.getMessageNum(json);
                        if (templist != null && templist.size() > 0) {
                            pageIndex = pageIndex + 1;
                            mContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Appending on the UI thread keeps the adapter's list from
                                    // changing while the list view reads it.
                                    list = addList(list, templist);
                                    if (!addhistory) {
                                        list = addHistory(list);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    isShow = true;
                                }
                            });
                        }
                    }
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Re-enables paging even when the request failed or returned nothing,
                            // so scrolling to the end again retries the same page.
                            isShow = true;
                        }
                    });
                }
            }).start();

        }
    }

    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    public void onClick(View v) {
        if (v == topLeft) {
            finish();
        }
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Worker threads may still be running, so a dialog that is still showing is closed here.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
