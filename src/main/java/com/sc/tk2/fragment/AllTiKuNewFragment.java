/*
 * Shows a pull-to-refresh list of TikuBean rows fetched 15 at a time from the "new" list URL, with
 * the IDs from AttentionTableUtil passed in the request. The first page loads when the fragment is
 * visible with an empty list; pulling up fetches the page at itemStart, and pulling down fetches
 * page one again. httpHandler receives each reply and hands it to getJsonData. getJsonData either
 * appends the rows or puts them in front of the older rows. The host must be Main2Activity, whose
 * pd dialog is shown before a request and cancelled when the reply is handled.
 */
package com.sc.tk2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.adapter.AllTikuSearchListViewAdapter;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.dbmanager.AttentionTableUtil;

import java.util.ArrayList;

/**
 * Fragment
 * 3DTiKu
 */
public class AllTiKuNewFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private PullToRefreshListView refreshListView;
    private AllTikuSearchListViewAdapter adapter;

    /**
     * The adapter was built on this list, so it is only changed in place (add, remove, clear) and
     * then followed by notifyDataSetChanged.
     */
    private ArrayList<TikuBean> alllistBean = new ArrayList<>();
    /**
     * Scratch list for the rows of one reply; it is emptied at the end of every getJsonData call.
     */
    private ArrayList<TikuBean> listBean = new ArrayList<>();
    /**
     * 1-based page number used by the next pull-up; it advances only after a pull-up reply has
     * been merged.
     */
    private int itemStart = 1;
    /**
     * Set when a request is sent and read when its reply arrives, so the merge rule follows the
     * request that was sent last.
     */
    private boolean isPullDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_all_tiku_new, null);

        initData();

        initView();

        // The size check stops a second fetch when the view is rebuilt for a fragment that already
        // holds rows.
        if (getUserVisibleHint() && alllistBean.size() == 0) {
            requestData();
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The hint can arrive before onCreateView, when refreshListView is still null;
            // onCreateView then does the first load.
            if (alllistBean.size() == 0 && getActivity() != null && refreshListView != null) {
                requestData();
            }
        }
    }

    public void initView() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        adapter = new AllTikuSearchListViewAdapter(getActivity(), alllistBean, 2);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
        // With BOTH, pulling down reloads page one and pulling up loads the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestDataPullDown();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                requestData();
            }
        });
    }

    public void initData() {
    }

    /**
     * 上拉加载
     */
    private void requestData() {
        // When offline, onRefreshComplete still runs so the pull indicator does not keep spinning.
        if (HttpUtil.checkNet(getActivity())) {
            ((Main2Activity) getActivity()).pd.show();
            // Start row is (itemStart - 1) * 15 + 1: itemStart 1 gives 1, itemStart 3 gives 31.
            String url = Constants.getTiKuNewUrl(15, (itemStart - 1) * 15 + 1, AttentionTableUtil.getAllAttenID(getActivity().getApplicationContext()));
            String[] key = new String[]{""};
            String[] value = new String[]{""};
            NetUtils.getData(httpHandler, url, key, value);
            isPullDown = false;
        } else {
            DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * 下拉刷新
     */
    private void requestDataPullDown() {
        if (HttpUtil.checkNet(getActivity())) {
            ((Main2Activity) getActivity()).pd.show();
            // Always asks for rows 1 to 15 and leaves itemStart as it is.
            String url = Constants.getTiKuNewUrl(15, 1, AttentionTableUtil.getAllAttenID(getActivity().getApplicationContext()));
            String[] key = new String[]{""};
            String[] value = new String[]{""};
            NetUtils.getData(httpHandler, url, key, value);
            isPullDown = true;
        } else {
            DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
            refreshListView.onRefreshComplete();
        }
    }

    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment has left its activity are dropped before any
            // Main2Activity cast.
            if (getActivity() == null) {
                return;
            }
            String webContent = NetUtils.getWebContent(msg);
            // A null body leaves the list as it is, but the dialog and the pull indicator are
            // still cleared.
            if (webContent != null) {
                getJsonData(webContent);
            } else {
                ((Main2Activity) getActivity()).pd.cancel();
                refreshListView.onRefreshComplete();
            }

        }
    };

    private void getJsonData(String webContent) {
        // parTiKuJson runs twice on the same text: once for the null check and once for the rows.
        if (ParseJsonUtils.parTiKuJson(webContent) != null) {
            listBean.addAll(ParseJsonUtils.parTiKuJson(webContent));
        }
        if (!isPullDown) {//如果是上拉加载的，则将本次加载的数据以前面的数据，
            alllistBean.addAll(listBean);
        } else {//如果是下来刷新的，则去掉本次获取的和以前相同的数据，然后以最新数据方式重新显示面条
            // For example, with old [A,B,C] and fetched [D,A], removeAll leaves [B,C], listBean
            // becomes [D,A,B,C], and that is copied back, so the fetched rows come first with no
            // second A.
            alllistBean.removeAll(listBean);
            listBean.addAll(alllistBean);
            alllistBean.clear();
            alllistBean.addAll(listBean);
        }
        listBean.clear();
        ((Main2Activity) getActivity()).pd.cancel();
        adapter.notifyDataSetChanged();
        refreshListView.onRefreshComplete();
        // The first load also goes through requestData, so it moves itemStart from 1 to 2 and the
        // next pull-up asks for start 16.
        if (!isPullDown) {
            itemStart++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the adapter and goes out as the "bean" extra, which putExtra accepts
        // only for a Serializable or Parcelable type.
        TikuBean bean = (TikuBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), TiKuDetailActivity.class);
        intent.putExtra("bean", bean);
        startActivity(intent);
    }
}
