/*
 * Shows one of four newest-content lists, chosen by the integer "type" extra, in a pull-to-refresh
 * RecyclerView wrapped by a LoadMoreAdapter. onCreate sets the title and header buttons, builds
 * the adapter chain and calls queryData. queryData posts page 1 through the shared Volley queue
 * and replaces the list, while addMoreData, called by the load-more listener, posts the next page
 * and appends it. Both share mAdapter.pageIndex, where -1 marks the end and any other value is the
 * last page loaded. Product rows come from ParserJson.getNewList and material rows from
 * getZhentiList, and ProductNewsAdapter draws either kind in one list.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.DataBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RoundBackgroundColorSpan;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 最新全套、视频 / 最新软件产品 / 最新上线真题资料 / 最新软件产品视频
 */
public class NewProductListActivity extends BasePermissionActivity {
    /**
     * Held so that the anonymous listeners and the inner adapter can reach the activity for
     * finishing, starting activities, inflating views and showing toasts.
     */
    private Activity mContext;
    /**
     * Selects the list: 0 and 1 query AppEbookQuery with orders ZuiXinPackage and
     * ZuiXinNotPackage, 2 queries URL.Zhenti for zhenti material, and 3 queries AppEbookQuery with
     * ZuiXinBook; every switch below keys on it.
     */
    private int type;

    /**
     * queryData turns its refreshing state on, and the first-page response or error turns it off;
     * load-more requests never touch it.
     */
    private PullToRefreshView pull_to_refresh_list;
    /**
     * Wraps ProductNewsAdapter and carries the paging state both request paths share: pageIndex,
     * the last loaded page or -1 once the end is reached, and isRequestLoading.
     */
    private LoadMoreAdapter mAdapter;
    /**
     * Sent as pageSize on every request, as a string because the request parameters are a String
     * map.
     */
    private final String pageSize ="20";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext =this;
        setContentView(R.layout.activity_list);

        // A missing extra yields 0; a value outside 0 to 3 matches no case, so no title is set and
        // queryData sends no request.
        type =getIntent().getIntExtra("type",0);

        View header =findViewById(R.id.top_view);
        View tv_top_left =header.findViewById(R.id.iv_top_left);
        tv_top_left.setVisibility(View.VISIBLE);
        tv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.finish();
            }
        });
        TextView tv_top_mid =(TextView)header.findViewById(R.id.top_title);

        switch (type){
            case 0:
            case 1:
                // Types 0 and 1 share a case and pick their title with the same ternary used for
                // the order parameter in the requests.
                tv_top_mid.setText(type ==0?"最新全套、视频":"最新软件产品");
                break;
            case 2:
                tv_top_mid.setText("最新上线真题资料");
                break;
            case 3:
                tv_top_mid.setText("最新软件产品视频");
                break;
        }

        View iv_top_right =header.findViewById(R.id.iv_top_right);
        iv_top_right.setVisibility(View.VISIBLE);
        // The search button opens SearchNewActivity with "返回" under LEFT_TITLE.
        iv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent5 =new Intent(mContext, SearchNewActivity.class);
                intent5.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(intent5);
            }
        });
        header.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);//分割线

        RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        pull_to_refresh_list =(PullToRefreshView) findViewById(R.id.pull_to_refresh_list);
        // A pull gesture reloads page 1 through queryData, which replaces the list and resets
        // pageIndex only when the response holds rows.
        pull_to_refresh_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryData();
            }
        });

        LinearLayoutManager layoutManager =new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_list.setLayoutManager(layoutManager);
        // The inner adapter starts with an empty list, so getItemCount is 0 until the first
        // response arrives.
        ProductNewsAdapter adapter =new ProductNewsAdapter(new ArrayList<Object>());
        mAdapter =new LoadMoreAdapter(mContext,adapter);
        // The pageIndex argument of loadMoreData is not used, because addMoreData reads
        // mAdapter.pageIndex itself.
        mAdapter.setAdapterListener(rv_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int pageIndex) {
                addMoreData();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object list) {
                // The instanceof check guards the casts; the unchecked cast to ArrayList<Object>
                // succeeds at run time because generics are erased, so ProductBean and DataBean
                // lists both fit.
                if(adapter instanceof ProductNewsAdapter){
                    ((ProductNewsAdapter) adapter).setList((ArrayList<Object>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object list) {
                if(adapter instanceof ProductNewsAdapter){
                    ((ProductNewsAdapter)adapter).addList((ArrayList<Object>)list);
                }
            }
        });
        // Loads page 1 at once so the list is filled without a pull.
        queryData();
    }

    /**
     * Requests page 1 for the current type and, on a non-empty result, replaces the whole list, so
     * it serves both the first load and pull-to-refresh.
     */
    private void queryData() {
        // A pull gesture may already have set the view refreshing; the check keeps it from being
        // set twice, and the first load from onCreate turns it on here.
        if (!pull_to_refresh_list.isRefreshing()) {
            pull_to_refresh_list.setRefreshing(true, true);
        }

        switch (type){
            case 0:// 最新全套、视频
            case 1://最新软件产品
                Map<String, String> map_product =new HashMap<String,String>();
                // Same ternary as the title: 0 sends ZuiXinPackage, 1 sends ZuiXinNotPackage.
                map_product.put("order",type ==0?"ZuiXinPackage":"ZuiXinNotPackage");
                map_product.put("pageSize",pageSize);
                map_product.put("pageIndex","1");
                SCApplication.mQueue.add(new PostResquest(map_product, Request.Method.POST,URL.AppEbookQuery, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = NetUtil.JSONTokener(response);
                        // Refreshing is turned off before parsing, so the indicator stops even
                        // when the list comes back empty.
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }

                        ArrayList<ProductBean> list = ParserJson.getNewList(jsonStr);
                        // An empty parse result only shows a toast and leaves the old rows and
                        // pageIndex untouched.
                        if (list.size() <= 0) {
                            DialogUtil.showToast(mContext, "服务器又不给力了！");
                        } else {
                            // Example: a page count of 3 sets pageIndex to 1, so the next load
                            // asks for page 2; a count of 1 or less, 0 included, sets -1 and no
                            // more pages are asked for.
                            int all =ParserJson.getPageCount(jsonStr);
                            if(all <=1){
                                mAdapter.pageIndex =-1;//加载到底了
                            }else{
                                mAdapter.pageIndex =1;
                                mAdapter.checkAutoAddMore();
                            }
                            mAdapter.setList(list);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed first load clears the indicator and calls
                        // PostResquest.showError, keeping the current rows and pageIndex.
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }
                        PostResquest.showError(mContext);
                    }
                }));
                break;
            case 2://最新真题
                // Material requests go to URL.Zhenti with a method and type pair instead of an
                // order value, and their rows are parsed as DataBean rather than ProductBean.
                Map<String, String> startParam =new HashMap<String, String>();
                startParam.put("method","List");
                startParam.put("type","zhenti");
                startParam.put("pageSize",pageSize);
                startParam.put("pageIndex","1");
                SCApplication.mQueue.add(new PostResquest(startParam, Request.Method.POST,URL.Zhenti, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = NetUtil.JSONTokener(response);
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }

                        ArrayList<DataBean> list = ParserJson.getZhentiList(jsonStr);
                        if (list.size() <= 0) {
                            DialogUtil.showToast(mContext, "服务器又不给力了！");
                        } else {
                            int all =ParserJson.getPageCount(jsonStr);
                            if(all <=1){
                                mAdapter.pageIndex =-1;//加载到底了
                            }else{
                                mAdapter.pageIndex =1;
                                mAdapter.checkAutoAddMore();
                            }
                            mAdapter.setList(list);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }
                        PostResquest.showError(mContext);
                    }
                }));
                break;
            case 3:
                Map<String, String> map_videos =new HashMap<String,String>();
                // Type 3 uses the same endpoint and parser as types 0 and 1 and differs only in
                // the order value.
                map_videos.put("order","ZuiXinBook");//最新更新软件产品视频
                map_videos.put("pageSize",pageSize);
                map_videos.put("pageIndex","1");
                SCApplication.mQueue.add(new PostResquest(map_videos, Request.Method.POST,URL.AppEbookQuery, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = NetUtil.JSONTokener(response);
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }

                        ArrayList<ProductBean> list = ParserJson.getNewList(jsonStr);
                        if (list.size() <= 0) {
                            DialogUtil.showToast(mContext, "服务器又不给力了！");
                        } else {
                            int all =ParserJson.getPageCount(jsonStr);
                            if(all <=1){
                                mAdapter.pageIndex =-1;//加载到底了
                            }else{
                                mAdapter.pageIndex =1;
                                mAdapter.checkAutoAddMore();
                            }
                            mAdapter.setList(list);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pull_to_refresh_list.isRefreshing()) {
                            pull_to_refresh_list.setRefreshing(false);
                        }
                        PostResquest.showError(mContext);
                    }
                }));
                break;
        }
    }

    /**
     * 加载更多
     */
    private void addMoreData() {
        // Requests the page after mAdapter.pageIndex for the current type and appends it; unlike
        // queryData it leaves the pull-to-refresh indicator alone.
        switch (type){
            case 0:// 最新全套、视频
            case 1://最新软件产品
                Map<String, String> map_pdoduct =new HashMap<String,String>();
                map_pdoduct.put("order",type ==0?"ZuiXinPackage":"ZuiXinNotPackage");
                map_pdoduct.put("pageSize",pageSize);
                // The page number is read when the request is built, so pageIndex 1 sends "2"; the
                // response then advances pageIndex by one instead of reading back the number sent.
                map_pdoduct.put("pageIndex",String.valueOf(mAdapter.pageIndex +1));
                SCApplication.mQueue.add(new PostResquest(map_pdoduct, Request.Method.POST,URL.AppEbookQuery, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = NetUtil.JSONTokener(response);

                        // Trace with a page count of 3: after page 2 arrives pageIndex becomes 2
                        // and 3 > 2, so checkAutoAddMore runs; after page 3 pageIndex becomes 3
                        // and 3 <= 3 sets -1.
                        mAdapter.pageIndex++;
                        int all =ParserJson.getPageCount(jsonStr);
                        // The all > 0 test keeps a count of 0 from ending paging here, whereas
                        // queryData treats 0 as the end.
                        if(all >0 && all <=mAdapter.pageIndex) {
                            mAdapter.pageIndex = -1;//加载到底了
                        }else{
                            mAdapter.checkAutoAddMore();
                        }
                        ArrayList<ProductBean> newsProductlist = ParserJson.getNewList(jsonStr);
                        // Rows are appended even when pageIndex has just become -1, so the last
                        // page is still shown.
                        mAdapter.addList(newsProductlist);
                        // isRequestLoading is cleared only after the rows are added, and also in
                        // the error path.
                        mAdapter.isRequestLoading =false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure pageIndex is not advanced, so the next load asks for the same
                        // page again.
                        mAdapter.isRequestLoading =false;
                        PostResquest.showError(mContext);
                    }
                }));
                break;
            case 2:// 最新真题
                Map<String, String> startParam =new HashMap<String, String>();
                startParam.put("method","List");
                startParam.put("type","zhenti");
                startParam.put("pageSize",pageSize);
                // Same paging as the product case, with the Zhenti parameters and the DataBean
                // parser.
                startParam.put("pageIndex",String.valueOf(mAdapter.pageIndex +1));
                SCApplication.mQueue.add(new PostResquest(startParam, Request.Method.POST,URL.Zhenti, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = NetUtil.JSONTokener(response);

                        mAdapter.pageIndex++;
                        int all =ParserJson.getPageCount(jsonStr);
                        if(all >0 && all <=mAdapter.pageIndex) {
                            mAdapter.pageIndex = -1;//加载到底了
                        }else{
                            mAdapter.checkAutoAddMore();
                        }
                        ArrayList<DataBean> list = ParserJson.getZhentiList(jsonStr);
                        mAdapter.addList(list);
                        mAdapter.isRequestLoading =false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAdapter.isRequestLoading =false;
                        PostResquest.showError(mContext);
                    }
                }));
                break;
            case 3:// 最新软件产品视频
                Map<String, String> map_videos =new HashMap<String,String>();
                map_videos.put("order","ZuiXinBook");
                map_videos.put("pageSize",pageSize);
                map_videos.put("pageIndex",String.valueOf(mAdapter.pageIndex +1));
                SCApplication.mQueue.add(new PostResquest(map_videos, Request.Method.POST,URL.AppEbookQuery, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = NetUtil.JSONTokener(response);

                        mAdapter.pageIndex++;
                        int all =ParserJson.getPageCount(jsonStr);
                        if(all >0 && all <=mAdapter.pageIndex) {
                            mAdapter.pageIndex = -1;//加载到底了
                        }else{
                            mAdapter.checkAutoAddMore();
                        }
                        // Parsed with the same getNewList as types 0 and 1.
                        ArrayList<ProductBean> newsVideoList = ParserJson.getNewList(jsonStr);
                        mAdapter.addList(newsVideoList);
                        mAdapter.isRequestLoading =false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAdapter.isRequestLoading =false;
                        PostResquest.showError(mContext);
                    }
                }));
                break;
        }
    }

    /**
     * 产品条目
     */
    private class ProductNewsAdapter extends RecyclerView.Adapter {
        /**
         * Holds ProductBean and DataBean rows in one list; setList replaces the reference and
         * addList appends into it.
         */
        private      ArrayList<Object> mList;
        /**
         * The shared ImageLoader instance, used only for the DataBean file-type icon.
         */
        private ImageLoader                      mImageLoader;
        /**
         * The same placeholder drawable covers loading, an empty URI and failure; images are
         * cached on disk but not in memory.
         */
        private DisplayImageOptions              options;
        /**
         * Built once and reused for every DataBean row's icon: 24 dp wide through
         * DensityUtil.dip2px, wrapped height, centred, with a 16 dp left margin.
         */
        private LinearLayout.LayoutParams params;

        private ProductNewsAdapter(ArrayList<Object> mList) {
            mImageLoader = ImageLoader.getInstance();
            this.mList = mList;
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.file_unknown)
                    .showImageForEmptyUri(R.drawable.file_unknown)
                    .showImageOnFail(R.drawable.file_unknown).cacheInMemory(false).cacheOnDisk(true)
                    .displayer(new SimpleBitmapDisplayer()).build();

            params =new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,24), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.leftMargin =DensityUtil.dip2px(mContext,16);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates item_data_info, whatever kind of row it is.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_data_info, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is printed, and the row keeps what it was showing.
            try {
                MyViewHolder mHolder = (MyViewHolder) holder;
                final Object object =mList.get(position);
                if(object instanceof ProductBean) {
                    final ProductBean item = (ProductBean) object;

                    String productname =item.getName();
                    // A product with isReCommend == 1 gets a "精" mark and a space before its name;
                    // otherwise both are empty.
                    String recommended_text =item.isReCommend ==1?"精":"";
                    String name =recommended_text + (item.isReCommend ==1?" ":"") + productname;

                    // Example: name "Java", recommended, with time "abc" gives "精 Java (abc)":
                    // productindex is 6 and lenght is 12, so " (abc)" is drawn small and grey, and
                    // the mark from 0 to 1 gets the rounded span.
                    String product = name + " (" + item.getTime() + ")";
                    int productindex = name.length();
                    int lenght = product.length();
                    // Raw map from each span object to its start and end range, handed to
                    // TextSpanUtil.setTextSpans.
                    Map spanMap =new HashMap();
                    spanMap.put(TextSpanUtil.initSpan(mContext,AbsoluteSizeSpan.class,12),new int[]{productindex, lenght});
                    spanMap.put(TextSpanUtil.initSpan(mContext,ForegroundColorSpan.class,0xFF999999),new int[]{productindex, lenght});

                    if(!TextUtils.isEmpty(recommended_text)){//有精选时候需要单独设置
                        // indexOf finds the mark at 0, because name starts with it whenever
                        // recommended_text is not empty; the span gets the colours 0xFFE53737 and
                        // 0xFFFFFFFF and the value 3.
                        int recommended_indexOf =product.indexOf(recommended_text);
                        int recommended_lenght =recommended_indexOf +recommended_text.length();

                        spanMap.put(TextSpanUtil.initSpan(mContext, RoundBackgroundColorSpan.class, 0xFFE53737,0xFFFFFFFF,3), new int[]{recommended_indexOf, recommended_lenght});
                    }
                    TextSpanUtil.setTextSpans(mHolder.tv_name,product,spanMap,false);

                    // Product rows open through ToolsUtil.openProduct with the platform, the book
                    // id as a string, the name and "返回".
                    mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToolsUtil.openProduct(mContext, item.getPlat(), item.getBookid() + "", item.getName(),
                                    false, false, "返回");
                        }
                    });
                }

                if(object instanceof DataBean){
                    final DataBean item = (DataBean) object;

                    // Material rows build their spans directly on a SpannableString rather than
                    // through TextSpanUtil, with the same small grey time suffix.
                    String name = item.title;
                    String product = name + " (" + item.time + ")";
                    SpannableString styledText = new SpannableString(product);
                    int productindex = name.length();
                    int lenght = product.length();
                    // The one-argument AbsoluteSizeSpan constructor reads its size in pixels, so
                    // 12 is first converted through DensityUtil.dip2px.
                    styledText.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,12)), productindex, lenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(0xFF999999), productindex, lenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mHolder.tv_name.setText(styledText);

                    // Only these rows apply the shared icon params to iv_type.
                    mHolder.iv_type.setLayoutParams(params);
                    // Every "unknown" in the icon URL template is swapped for the file type. A
                    // null fileType gives no URL, so the placeholder icon is shown.
                    String url= item.fileType ==null ? null : URL.data_file_pic.replace("unknown",item.fileType);
                    mImageLoader.displayImage(url, mHolder.iv_type, options);

                    // Tapping opens DataDetailActivity with the row's dataUID as "id" and its
                    // title as "name".
                    mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(mContext, DataDetailActivity.class);
                            intent.putExtra("id",item.dataUID);
                            intent.putExtra("name",item.title);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty; setList stores whatever it is given, null included.
            return mList == null ? 0 : mList.size();
        }

        public void setList(ArrayList<Object> commercialCourselist) {
            // Stores the caller's list object itself, so later addList calls append into that same
            // object.
            this.mList = commercialCourselist;
        }

        public void addList(ArrayList<Object> lectureList) {
            // Appends into whichever list setList last stored, or into the initial empty list.
            this.mList.addAll(lectureList);
        }

        /**
         * Caches the name text view and type icon view, found once per inflated row.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name;
            private ImageView iv_type;

            public MyViewHolder(View view) {
                super(view);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                iv_type =(ImageView)view.findViewById(R.id.iv_type);
            }
        }
    }
}
