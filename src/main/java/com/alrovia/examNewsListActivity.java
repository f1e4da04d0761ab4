/*
 * Shows a paged news list that the user can pull to refresh and that loads further pages as it
 * scrolls. onCreate builds the title bar and the pull view, then wraps ExamNewsAdapter in a
 * LoadMoreAdapter whose listener calls back here to fetch pages and hand lists to the inner
 * adapter. queryData asks for page 1 and replaces the list; addMoreData asks for the page after
 * mAdapter.pageIndex and appends it. mAdapter.pageIndex is the shared paging state: -1 means no
 * more pages, otherwise it is the last page loaded. Tapping a row opens its page in
 * BookWebActivity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.NewsEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class examNewsListActivity extends BasePermissionActivity {

    private Activity mContext;
    private PullToRefreshView pull_to_refresh_list;
    protected RecyclerView rv_list;
    private LoadMoreAdapter mAdapter;
    /**
     * Rows per page, sent with every request; page numbers start at 1.
     */
    public int pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        mContext = this;
        View top_view = findViewById(R.id.top_view);
        View iv_left = top_view.findViewById(R.id.iv_top_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        TextView tv_title = (TextView) top_view.findViewById(R.id.top_title);
        tv_title.setText("快讯");
        View bottomView = top_view.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        pull_to_refresh_list = (PullToRefreshView) findViewById(R.id.pull_to_refresh_list);
        // A pull always refetches page 1 and resets paging.
        pull_to_refresh_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryData();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);


        // This local shadows the field: the field holds the LoadMoreAdapter wrapper, and the inner
        // adapter is reached only through the setList and addList callbacks below.
        ExamNewsAdapter mAdapter = new ExamNewsAdapter(new ArrayList<NewsEntity>());
        this.mAdapter = new LoadMoreAdapter(mContext, mAdapter);
        this.mAdapter.setAdapterListener(rv_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int pagerIndex) {
                // pagerIndex is not used; addMoreData works out the next page from
                // mAdapter.pageIndex.
                addMoreData();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object data) {
                // The data must be an ArrayList of NewsEntity for this unchecked cast; any other
                // adapter is ignored.
                if (adapter instanceof ExamNewsAdapter) {
                    ((ExamNewsAdapter) adapter).setList((ArrayList<NewsEntity>) data);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object data) {
                if (adapter instanceof ExamNewsAdapter) {
                    ((ExamNewsAdapter) adapter).addList((ArrayList<NewsEntity>) data);
                }
            }
        });
        queryData();
    }

    private void queryData() {
        // Turns the spinner on only when the pull gesture has not already started it.
        if (!pull_to_refresh_list.isRefreshing()) {
            pull_to_refresh_list.setRefreshing(true, true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageIndex", "1");
        params.put("isAppXuexiShow", "1");
        SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.examNewsList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        jsonStr = NetUtil.JSONTokener(jsonStr);
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }
                        ArrayList<NewsEntity> data = ParserJson.getNewsList(jsonStr);
                        // An empty result shows a toast and keeps the current list and paging
                        // state.
                        if (data.size() <= 0) {
                            DialogUtil.showToast(mContext, "服务器又不给力了！");
                            return;
                        }
                        int pageCount = ParserJson.getPageCount(jsonStr);
                        // One page or fewer sets pageIndex to -1 so no more loads happen;
                        // otherwise pageIndex 1 marks page 1 as loaded and checkAutoAddMore may go
                        // on to page 2. Example: pageCount 3 gives pageIndex 1, and the next
                        // request asks for page 2.
                        if (pageCount <= 1) {
                            mAdapter.pageIndex = -1;
                        } else {
                            mAdapter.pageIndex = 1;
                            mAdapter.checkAutoAddMore();
                        }
                        mAdapter.setList(data);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }
                        PostResquest.showError(mContext);
                    }
                }));
    }

    private void addMoreData() {
        Map<String, String> params = new HashMap<>();
        params.put("isAppXuexiShow", "1");
        params.put("pageSize", "" + pageSize);
        // Asks for the page after the last one loaded. Example: pageIndex 2 requests page 3;
        // pageIndex only advances on success, so a failed request retries the same page.
        params.put("pageIndex", String.valueOf(mAdapter.pageIndex + 1));
        PostResquest.LogURL("接口",URL.examNewsList,params,"加载更多资讯列表"+params.get("pageIndex"));
        SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.examNewsList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        jsonStr = NetUtil.JSONTokener(jsonStr);
                        // Counts the page just received. Example: pageIndex 2 becomes 3; with
                        // pageCount 3, 3 <= 3 sets -1 and ends paging, with pageCount 5 loading
                        // goes on. A pageCount of 0 never ends paging here.
                        mAdapter.pageIndex++;
                        int pageCount = ParserJson.getPageCount(jsonStr);
                        if (pageCount > 0 && pageCount <= mAdapter.pageIndex)
                            mAdapter.pageIndex = -1;
                        else
                            mAdapter.checkAutoAddMore();
                        ArrayList<NewsEntity> haixuanList = ParserJson.getNewsList(jsonStr);
                        mAdapter.addList(haixuanList);
                        // Cleared on both success and error so the next load can start.
                        mAdapter.isRequestLoading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mAdapter.isRequestLoading = false;
                        PostResquest.showError(mContext);
                    }
                }));
    }


    /**
     * Holds the list handed in and binds one news row per entry; setList swaps the list object,
     * while addList appends into whichever list it holds.
     */
    private class ExamNewsAdapter extends RecyclerView.Adapter {

        private ArrayList<NewsEntity> mList;

        private ExamNewsAdapter(ArrayList<NewsEntity> list) {
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_exam_news_info, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;

            final NewsEntity bean = mList.get(position);
            if (bean != null) {
                viewHolder.tv_num.setText("阅读量：" + bean.Dotted);
                viewHolder.tv_title.setText("" + bean.Title);
                // timestamp is taken as milliseconds since the epoch and shown in the device's
                // default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                viewHolder.tv_time.setText(format.format(new Date(bean.timestamp)));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page opens with the row's title and URL and a fixed label for the
                        // left button.
                        Intent intent = new Intent(mContext, BookWebActivity.class);
                        intent.putExtra("title", "" + bean.Title);
                        intent.putExtra("url", "" + bean.PageUrl);
                        intent.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(intent);
                        // The analytics event is sent only once analytics has been set up.
                        if (SCApplication.JAnalyticsInterfaceinit){
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("url", bean.PageUrl);
                            ToolsUtil.addCountEvent(mContext,"web_news",map);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mList == null ? 0 : mList.size();
        }

        public void setList(ArrayList<NewsEntity> list) {
            this.mList = list;
        }

        public void addList(ArrayList<NewsEntity> list) {
            this.mList.addAll(list);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_title;
            private TextView tv_time;
            private TextView tv_num;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_num = itemView.findViewById(R.id.tv_num);
            }
        }
    }
}
