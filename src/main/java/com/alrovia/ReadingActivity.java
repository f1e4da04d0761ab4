/*
 * Shows a user's track list (the id from SharedUtil.getFriendId) from GetUserTrack as a
 * pull-to-refresh, paged RecyclerView of books, videos and question banks, and lets each row open,
 * buy or show details. queryReadData loads page 0, and LoadMoreAdapter calls addMoreModify for
 * later pages; its pageIndex holds the next page to fetch, or -1 once paging is done. Product
 * details come from SharedUtil local storage or from requestEbookDetail/requestTkDetail. They are
 * cached in tempDetails under "<plat>_<id>" keys, which binding, the click listeners and the open
 * methods all share. When the intent carries a locationType, one product is also opened at once,
 * with a negative position marking that the call did not come from a list row.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.TrackEntity;
import com.alrovia.listener.ChangeListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingActivity extends BasePermissionActivity implements ChangeListener {

    /**
     * Read only when the first page comes back empty: the empty-state view is shown just while
     * this equals 0, its starting value.
     */
    private int state = 0;
    /**
     * Rows asked for per request, sent as pageSize by both the first-page load and every
     * more-load.
     */
    private int pageSize = 10;
    private Activity mContext;
    private PullToRefreshView pull_to_refresh_reads;
    private RecyclerView rv_read_list;
    private View tv_none_read;
    /**
     * Wraps the ReadAdapter and drives paging: pageIndex holds the next page to request, or -1
     * when none is left, and isRequestLoading is reset here after each more-load ends.
     */
    private LoadMoreAdapter mAdapter;
    private MyProgressDialog pd;
    private DisplayImageOptions options1;
    private DisplayImageOptions options2;
    private DisplayImageOptions options3;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Detail cache keyed "<ProductPlat>_<ProductID>", for example "1_123" for a BookBean or "3_45"
     * for an OffLineTikuBean; a missing key makes the readers fetch or skip, never fail.
     */
    private HashMap<String, Object> tempDetails;
    /**
     * One LayoutParams object shared by every row's cover image, so all covers get the same square
     * size.
     */
    private RelativeLayout.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reads);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        tempDetails = new HashMap<>();

        // Cover side is 200dp capped at a third of the screen width: at 3x density 200dp is 600px,
        // and on a 1080px-wide screen the cap gives 360, so covers are 360x360 with a 12dp right
        // margin.
        int w = DensityUtil.dip2px(mContext, 200);
        w = Math.min(w, ToolsUtil.getScreenPixels(mContext)[0] / 3);
        params = new RelativeLayout.LayoutParams(w, w);
        params.rightMargin = DensityUtil.dip2px(mContext, 12);

        // The three option sets differ only in placeholder: options1 shows book_default and
        // options2 examplepackage while loading, for an empty URL or on failure, while options3
        // shows none; all cache on disk but not in memory and decode as RGB_565.
        options3 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.examplepackage).showImageForEmptyUri(R.drawable.examplepackage)
                .showImageOnFail(R.drawable.examplepackage).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        options1 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

        // 初始化标题栏
        View inContext = findViewById(R.id.top_view);
        View iv_top_left = inContext.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);

        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });

        TextView top_title = (TextView) inContext.findViewById(R.id.top_title);
        top_title.setText("正在看");

        inContext.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        tv_none_read = findViewById(R.id.tv_none_read);

        pull_to_refresh_reads = (PullToRefreshView) findViewById(R.id.pull_to_refresh_reads);
        // A pull always reloads from page 0, resetting the paging state in queryReadData.
        pull_to_refresh_reads.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryReadData();
            }
        });
        rv_read_list = (RecyclerView) findViewById(R.id.rv_read_list);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_read_list.setLayoutManager(linearLayoutManager);
        ReadAdapter adapter = new ReadAdapter(new ArrayList<TrackEntity>());
        mAdapter = new LoadMoreAdapter(mContext, adapter);
        // The wrapper calls back here: loadMoreData starts the next page request, and setList and
        // addList pass a fetched page on to the inner ReadAdapter; the instanceof checks leave any
        // other adapter untouched.
        mAdapter.setAdapterListener(rv_read_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int itemCount) {
                addMoreModify();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof ReadAdapter) {
                    ReadAdapter sp = (ReadAdapter) adapter;
                    sp.setList((ArrayList<TrackEntity>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof ReadAdapter) {
                    ReadAdapter sp = (ReadAdapter) adapter;
                    sp.addList((ArrayList<TrackEntity>) list);
                }
            }
        });

        // The first page is requested before any intent-driven open below, and the observer makes
        // an "sc_new_download" notification reload the list through onChange.
        queryReadData();
        bindContentObserver(this, "sc_new_download");

        // A non-empty locationType opens one product straight away: "1" a book at the chapter
        // extra, "3" a question bank at the chapterId and questionId extras, "4" the book from the
        // bookId extra through QTBookActivity. Stored details are cached first so the open can
        // skip the network, and each negative position tells the open method which intent case it
        // serves.
        String locationType = getIntent().getStringExtra("locationType");
        if (!TextUtils.isEmpty(locationType)) {
            if ("1".equals(locationType)) {
                String bookId = getIntent().getStringExtra("bookId");
                // The id extra goes through Integer.parseInt, so it has to be a decimal integer
                // string.
                Object detail = SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(bookId), null);
                if (detail != null) {
                    tempDetails.put("1_" + bookId, detail);
                }
                TrackEntity bean = new TrackEntity();
                bean.ProductID = bookId;
                OpenBookReading(bean, -1);
            }
            if ("3".equals(locationType)) {
                String tikuId = getIntent().getStringExtra("tikuId");
                Object detail = SharedUtil.getLocalProduct(mContext, 3, Integer.parseInt(tikuId), null);
                if (detail != null) {
                    tempDetails.put("3_" + tikuId, detail);
                }
                TrackEntity bean = new TrackEntity();
                bean.ProductID = tikuId;
                OpenTikuReading(bean, -3);
            }
            if ("4".equals(locationType)) {
                // Case "4" reads its id from the bookId extra and caches under the book prefix
                // "1_", because OpenBookReading looks the BookBean up there.
                String videoId = getIntent().getStringExtra("bookId");
                Object detail = SharedUtil.getLocalProduct(mContext, 1, Integer.parseInt(videoId), null);
                if (detail != null) {
                    tempDetails.put("1_" + videoId, detail);
                }
                TrackEntity bean = new TrackEntity();
                bean.ProductID = videoId;
                OpenBookReading(bean, -4);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts QTBookActivity with the book details and the video id from the launching intent;
     * called only from OpenBookReading's -4 case.
     */
    private void openQTBook(BookBean bean, String videoId) {
        Intent intent = new Intent(mContext, QTBookActivity.class);
        intent.putExtra("bookBean", bean);
        intent.putExtra("videoId", videoId);
        intent.putExtra("LEFT_TITLE", "详情");
        startActivity(intent);
    }

    /**
     * Opens a question bank once its OffLineTikuBean is cached; otherwise it requests the detail
     * with isOpen true, and the response calls back into this method with the same position. A
     * negative position is an intent-driven open and also passes the paper and question ids from
     * the intent plus the saved "qtInfo-3-<id>" JSON; a row position opens it without them.
     */
    private void OpenTikuReading(TrackEntity bean, int position) {
        String tkID = bean.ProductID;
        OffLineTikuBean detail = (OffLineTikuBean) tempDetails.get("3_" + tkID);
        if (detail == null) {
            requestTkDetail(bean, true, position);
            return;
        }
        if (position < 0) {
            String tkPaperID = getIntent().getStringExtra("chapterId");
            String tkQuestionID = getIntent().getStringExtra("questionId");
            String qtInfo = SharedUtil.getLocalJson(mContext, "qtInfo-3-" + tkID);
            OpenActivityUtils.openDoTk(mContext, detail, tkPaperID, tkQuestionID, qtInfo);
            return;
        }
        OpenActivityUtils.openDoTk(mContext, detail);
    }

    /**
     * Fetches question-bank details in two modes. With isOpen true it shows the progress dialog,
     * tags the request with mAdapter and opens the bank on success; with isOpen false it silently
     * serves one row, is tagged with the bean, and ends in notifyItemChanged(position) so the row
     * rebinds from the cache.
     */
    private void requestTkDetail(final TrackEntity bean, final boolean isOpen, final int position) {
        try {
            final String tkID = bean.ProductID;
            if (isOpen && pd != null && !pd.isShowing()) {
                // show returns the dialog to keep, so pd is replaced with that instance.
                pd = pd.show(mContext, "正在加载，请稍后...", true, null);
            }
            // Cancelling on the same tag first drops an earlier open request, or an earlier row
            // fetch for this same bean object.
            SCApplication.mQueue.cancelAll(isOpen ? mAdapter : bean);
            String userId = SharedUtil.getTkUserId(mContext);
            JSONObject json = new JSONObject();
            json.put("id", tkID);
            json.put("userId", userId);
            RSAResquest resquest = new RSAResquest(Request.Method.POST, URL.GetTikuDetailsNew, json,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            try {
                                arg0 = NetUtil.JSONTokener(arg0);
                                OffLineTikuBean detail = ParserJson.GetTikuDetails(mContext, arg0);
                                // A null parse shows a warning in both modes and caches nothing,
                                // so the next bind of that row fetches again.
                                if (detail != null) {
                                    tempDetails.put("3_" + tkID, detail);
                                    if (isOpen) {
                                        OpenTikuReading(bean, position);
                                    } else {
                                        mAdapter.notifyItemChanged(position);
                                    }
                                } else {
                                    PostResquest.showWarn(mContext);
                                }
                                // The dialog is dismissed after either outcome of the parse.
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A failed row fetch stays silent; only a user-started open reports the error.
                    if (isOpen) {
                        PostResquest.showError(mContext);
                    }
                }
            });
            resquest.setTag(isOpen ? mAdapter : bean);
            SCApplication.mQueue.add(resquest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a book once its BookBean is cached, otherwise fetches it with isOpen true and comes
     * back here on success. From the intent, -1 opens the reader at the chapter extra with the
     * saved "qtInfo-1-<id>" JSON and -4 opens QTBookActivity; other negative values do nothing. A
     * row position opens the ebook from that row.
     */
    private void OpenBookReading(TrackEntity bean, int position) {
        String bookId = bean.ProductID;
        BookBean detail = (BookBean) tempDetails.get("1_" + bookId);
        if (detail == null) {
            requestEbookDetail(bean, true, position);
            return;
        }
        if (position < 0) {
            if (position == -1) {
                String chapter = getIntent().getStringExtra("chapter");
                String qtInfo = SharedUtil.getLocalJson(mContext, "qtInfo-1-" + bookId);
                BookUtil.openBook(mContext, detail, detail.isBuy(), chapter, qtInfo);
            }
            if (position == -4) {
                String videoId = getIntent().getStringExtra("videoId");
                openQTBook(detail, videoId);
            }
            return;
        }
        // The holder is found by adapter position, which openClick recomputes from the bean, and
        // its cover view is handed to openEbook with the details.
        MyViewHolder holder = (MyViewHolder) rv_read_list.findViewHolderForAdapterPosition(position);
        OpenActivityUtils.openEbook(mContext, detail, holder.iv_single_pic);
    }

    /**
     * Same two modes, tagging and cancelling as requestTkDetail, but for books: the body comes
     * from BookUtil.getBookRequest and the response is parsed for this bookId.
     */
    private void requestEbookDetail(final TrackEntity bean, final boolean isOpen, final int position) {
        try {
            if (isOpen && pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在加载，请稍后...", true, null);
            }
            SCApplication.mQueue.cancelAll(isOpen ? mAdapter : bean);
            final String bookId = bean.ProductID;
            RSAResquest resquest = new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime,
                    BookUtil.getBookRequest(mContext, bookId), new Response.Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        arg0 = NetUtil.JSONTokener(arg0);
                        BookBean detail = ParserJson.bookDetailParser(arg0, bookId);
                        if (detail != null) {
                            tempDetails.put("1_" + bookId, detail);

                            if (isOpen) {
                                OpenBookReading(bean, position);
                            } else {
                                mAdapter.notifyItemChanged(position);
                            }
                        } else {
                            PostResquest.showWarn(mContext);
                        }
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (isOpen) {
                        PostResquest.showError(mContext);
                    }
                }
            });
            resquest.setTag(isOpen ? mAdapter : bean);
            SCApplication.mQueue.add(resquest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads from page 0. It shows the refresh indicator if it is not already showing, cancels
     * every request tagged with the refresh view, and clears isRequestLoading so a cancelled
     * more-load cannot block the next one.
     */
    private void queryReadData() {
        if (!pull_to_refresh_reads.isRefreshing()) {
            pull_to_refresh_reads.setRefreshing(true, true);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageSize", "" + pageSize);
        map.put("pageIndex", "0");
        map.put("platID", "-1");
        map.put("trackType", "1");
        map.put("distinct", "1");
        map.put("UserId", "" + SharedUtil.getFriendId(mContext));
        PostResquest.LogURL("接口", URL.GetUserTrack, map, "我的阅读");
        SCApplication.mQueue.cancelAll(pull_to_refresh_reads);
        mAdapter.isRequestLoading = false;
        PostResquest resquest = new PostResquest(map, Request.Method.POST,
                URL.GetUserTrack, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                arg0 = NetUtil.JSONTokener(arg0);
                if (pull_to_refresh_reads.isRefreshing()) {
                    pull_to_refresh_reads.setRefreshing(false);
                }
                // An empty page shows the empty-state view (while state is 0), and any rows hide
                // it.
                ArrayList<TrackEntity> trackList = ParserJson.getTrackList(arg0);
                if (trackList.size() <= 0) {
                    if (state == 0) {
                        tv_none_read.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_none_read.setVisibility(View.GONE);
                }

                // PageCount stays 0 when the response has no page object or fails to parse, and 0
                // is treated the same as a single page.
                int pageCount = 0;
                try {
                    JSONObject js = new JSONObject(arg0);
                    if (js.has("page")) {
                        JSONObject page = js.getJSONObject("page");
                        pageCount = page.getInt("PageCount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One page or fewer leaves nothing to load (-1); otherwise the next request is
                // page 1, and checkAutoAddMore is asked whether to fetch it now.
                if (pageCount <= 1) {
                    mAdapter.pageIndex = -1;
                } else {
                    mAdapter.pageIndex = 1;
                    mAdapter.checkAutoAddMore();
                }
                mAdapter.setList(trackList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pull_to_refresh_reads.isRefreshing()) {
                    pull_to_refresh_reads.setRefreshing(false);
                }
                PostResquest.showError(mContext);
            }
        });
        // The refresh view is the tag that both this request and the more-loads use, so one
        // cancelAll clears them all.
        resquest.setTag(pull_to_refresh_reads);
        SCApplication.mQueue.add(resquest);
    }

    /**
     * Requests the page in mAdapter.pageIndex and appends its rows. With PageCount 3, the first
     * load leaves pageIndex at 1; this request asks for 1 and moves to 2, the next asks for 2 and
     * moves to 3, which reaches PageCount, so paging stops at -1. When PageCount is missing (0),
     * paging is not stopped here.
     */
    private void addMoreModify() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageSize", "" + pageSize);
        map.put("pageIndex", mAdapter.pageIndex + "");
        map.put("platID", "-1");
        map.put("trackType", "1");
        map.put("distinct", "1");
        map.put("UserId", "" + SharedUtil.getFriendId(mContext));
        // This request shares the reload's tag, so the cancelAll in queryReadData also stops a
        // more-load already in flight.
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetUserTrack, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = NetUtil.JSONTokener(response);
                // Advanced before the PageCount check, so the comparison uses the index of the
                // page after the one just received.
                mAdapter.pageIndex++;
                int pageCount = 0;
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.has("page")) {
                        JSONObject page = js.getJSONObject("page");
                        pageCount = page.getInt("PageCount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pageCount > 0 && pageCount <= mAdapter.pageIndex) {//不能有更多数据的时候才设置-1
                    mAdapter.pageIndex = -1;
                } else {
                    mAdapter.checkAutoAddMore();
                }
                ArrayList<TrackEntity> trackList = ParserJson.getTrackList(response);
                mAdapter.addList(trackList);
                // Cleared on success here and on failure below, so the wrapper may ask for another
                // page.
                mAdapter.isRequestLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        }).setTag(pull_to_refresh_reads));
    }

    /**
     * Only the "sc_new_download" action bound in onCreate is handled; others are ignored.
     */
    @Override
    public void onChange(final String action) {
        // 消息通知
        if (Objects.equals(action, "sc_new_download")) {
            // Posted to the UI thread because it touches the list and the refresh view; it scrolls
            // to the top before reloading page 0.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rv_read_list.scrollToPosition(0);
                    queryReadData();
                }
            });
        }
    }

    /**
     * Holds the track rows, maps each row to a view type, binds cover, price and buttons from the
     * tempDetails cache, and routes the row's buttons to the detail, open and buy listeners.
     */
    private class ReadAdapter extends RecyclerView.Adapter {
        private ArrayList<TrackEntity> mList;

        private ReadAdapter(ArrayList<TrackEntity> list) {
            mList = list;
        }

        /**
         * Returns the current index of the row with the same ProductID and ProductPlat, or -1, so
         * a click acts on where the row is now rather than where it was bound.
         */
        private int getItemPosition(TrackEntity bean) {
            int position = -1;
            for (int p = 0; p < mList.size(); p++) {
                TrackEntity product = mList.get(p);
                if (bean.ProductID.equals(product.ProductID) && bean.ProductPlat == product.ProductPlat) {
                    position = p;
                    break;
                }
            }
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0, 1, 2, 3, 5, 9, 10, 12 and 14 get the product row layout; any other type,
            // such as -3 from getViewType, keeps item_null_info and a holder whose fields stay
            // null.
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 12 || viewType == 14 || viewType == 9 || viewType == 10) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_reading_product, parent, false);
            }
            return new MyViewHolder(item, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myHolder = (MyViewHolder) holder;

            final TrackEntity bean = mList.get(position);
            final int viewType = getViewType(bean);
            // Negative types have the empty layout and null holder fields, so binding stops before
            // touching them.
            if (viewType < 0) {
                return;// 过滤掉无用的数据
            }

            myHolder.tv_time.setText(TimeUtil.reFormatDate(bean.TrackTime, "yyyy-MM-dd HH:mm"));

            // tv_author points at the tv_price view; it is cleared because a recycled holder may
            // still show the previous row's price, and it is refilled only when a price above 0
            // remains.
            myHolder.tv_author.setText("");
            BookUtil.setBookNameWithType_v2(mContext, myHolder.tv_title, bean.Name, 0, viewType, "");

            if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 12 || viewType == 14 || viewType == 9 || viewType == 10) {
                try {
                    // Price starts from the track's Product JSON (0.0 if absent) and is replaced
                    // below by the detail's own price when one exists.
                    double price = JsonUtil.getObjValue(bean.Product, "Price", 0.0).doubleValue();
                    myHolder.itemView.setTag(bean);
                    // A tap on the row does what the visible button would: open when ll_open is
                    // showing, otherwise the detail page.
                    myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myHolder.ll_open.getVisibility() == View.VISIBLE) {
                                myHolder.ll_open.performClick();
                            } else {
                                myHolder.ll_check_detail.performClick();
                            }
                        }
                    });

                    // Both buttons start hidden on each bind because holders are recycled;
                    // INVISIBLE keeps their space in the layout.
                    myHolder.ll_purchase.setVisibility(View.INVISIBLE);
                    myHolder.ll_open.setVisibility(View.INVISIBLE);
                    // Lookup order is the memory cache, then SharedUtil local storage (copied into
                    // the cache), then a background request for platforms 1 and 3.
                    Object detail = tempDetails.get(bean.ProductPlat + "_" + bean.ProductID);
                    if (detail == null) {
                        detail = SharedUtil.getLocalProduct(mContext, bean.ProductPlat, Integer.parseInt(bean.ProductID), null);
                        if (detail != null) {
                            tempDetails.put(bean.ProductPlat + "_" + bean.ProductID, detail);
                        }
                    }
                    // Returning here leaves the row without cover, price or buttons until the
                    // fetch rebinds it; a platform-2 row with no detail falls through with the
                    // track's own cover and JSON price.
                    if (detail == null && bean.ProductPlat == 1) {
                        requestEbookDetail(bean, false, position);
                        return;
                    }
                    if (detail == null && bean.ProductPlat == 3) {
                        requestTkDetail(bean, false, position);
                        return;
                    }
                    // Cover source: a BookBean's big picture, a question bank's image, or else the
                    // track's SmallCoverUrl; an empty result leaves the image view as it was.
                    String smallCoverUrl = bean.SmallCoverUrl;
                    if (detail instanceof BookBean) {
                        BookBean book = (BookBean) detail;
                        smallCoverUrl = book.getBigPic();
                    }
                    if (detail instanceof OffLineTikuBean) {
                        OffLineTikuBean tk = (OffLineTikuBean) detail;
                        smallCoverUrl = tk.getQuestionImage();
                    }
                    if (!TextUtils.isEmpty(smallCoverUrl)) {
                        // Each branch clears the recycled bitmap before loading and picks
                        // placeholders by type; type 12 instead shows the zhentilink drawable and
                        // loads URL.zhentiPic, not the product's cover.
                        if (viewType == 0 || viewType == 1) {
                            myHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(smallCoverUrl, myHolder.iv_single_pic, options1);
                        } else if (viewType == 2 || viewType == 3) {
                            myHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(smallCoverUrl, myHolder.iv_single_pic, options2);
                        } else if (viewType == 5) {
                            myHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(smallCoverUrl, myHolder.iv_single_pic, options1);
                        } else if (viewType == 12) {
                            myHolder.iv_single_pic.setImageResource(R.drawable.zhentilink);
                            mImageLoader.displayImage(URL.zhentiPic, myHolder.iv_single_pic, options3);
                        } else if (viewType == 14) {
                            myHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(smallCoverUrl, myHolder.iv_single_pic, options2);
                        } else if (viewType == 9) {
                            myHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(smallCoverUrl, myHolder.iv_single_pic, options1);
                        } else if (viewType == 10) {
                            myHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(smallCoverUrl, myHolder.iv_single_pic, options3);
                        } else {
                            myHolder.iv_single_pic.setImageResource(R.drawable.book_default);
                        }
                    }


                    // A book needs purchase only when its isXiaJia flag is not "1", it is not
                    // bought, not VIP-free, priced above 0 and not type 12; otherwise price is
                    // zeroed so no price text shows. !(price > 0) is also true for NaN.
                    boolean needPurchase = false, needOpen = false;
                    if (detail instanceof BookBean) {
                        BookBean book = (BookBean) detail;
                        price = book.getPrice();

                        boolean isXiaJia = "1".equals(SharedUtil.getLocalJson(mContext, "1_" + book.getId() + "_isXiaJia"));
                        if (isXiaJia || book.isBuy() || SharedUtil.isVipFree(mContext, book.getId()) || !(price > 0)
                                || viewType == 12) {
                            needPurchase = false;
                            price = 0.0;
                        } else {
                            needPurchase = true;
                        }
                    }
                    if (detail instanceof OffLineTikuBean) {
                        OffLineTikuBean tk = (OffLineTikuBean) detail;
                        // A question-bank price that fails to parse keeps the value taken from the
                        // Product JSON.
                        try {
                            price = Double.parseDouble(tk.getPrice());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean isXiaJia = "1".equals(SharedUtil.getLocalJson(mContext, "3_" + tk.getQuestionID() + "_isXiaJia"));
                        // Same rule for question banks, with the flag stored under
                        // "3_<id>_isXiaJia" and IsBuy compared with "1".
                        if (isXiaJia || "1".equals(tk.getIsBuy()) || SharedUtil.isVipFreeTk(mContext, tk.getQuestionID())
                                || !(price > 0)) {
                            needPurchase = false;
                            price = 0.0;
                        } else {
                            needPurchase = true;
                        }
                    }
                    if (needPurchase) {
                        myHolder.ll_purchase.setVisibility(View.VISIBLE);
                    }
                    if (price > 0) {
                        ToolsUtil.setTextViewWithPrice(mContext, price, myHolder.tv_author);
                    }


                    // Open-button text and icon follow the book type; the button is offered for
                    // books unless SharedUtil.isBuyXiaJia says otherwise, and not for types 12 and
                    // 5.
                    if (detail instanceof BookBean) {
                        BookBean book = (BookBean) detail;
                        if (viewType == 0) {
                            myHolder.tv_open.setText("继续阅读");
                            myHolder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
                        } else if (viewType == 1) {
                            myHolder.tv_open.setText("继续使用");
                            myHolder.iv_open.setBackgroundResource(R.drawable.ic_open_gift);
                        } else if (viewType == 2) {
                            myHolder.tv_open.setText("继续观看");
                            myHolder.iv_open.setBackgroundResource(R.drawable.ic_open_video);
                        } else if (viewType == 3) {
                            myHolder.tv_open.setText("继续使用");
                            myHolder.iv_open.setBackgroundResource(R.drawable.ic_open_gift);
                        }

                        if (!SharedUtil.isBuyXiaJia(mContext, book) && viewType != 12 && viewType != 5) {
                            needOpen = true;
                        }
                    }
                    if (detail instanceof OffLineTikuBean) {
                        OffLineTikuBean tk = (OffLineTikuBean) detail;
                        myHolder.tv_open.setText("继续做题");
                        myHolder.iv_open.setBackgroundResource(R.drawable.ic_open_paper);

                        if (!SharedUtil.isBuyXiaJiaTk(mContext, tk)) {
                            needOpen = true;
                        }
                    }

                    if (needOpen) {
                        myHolder.ll_open.setVisibility(View.VISIBLE);
                    }

                    // Each button carries the bean as its tag, which is how the shared listeners
                    // reach the row's data.
                    myHolder.ll_purchase.setTag(bean);
                    myHolder.ll_purchase.setOnClickListener(buyClick);
                    myHolder.ll_open.setTag(bean);
                    myHolder.ll_open.setOnClickListener(openClick);
                    myHolder.ll_check_detail.setTag(bean);
                    myHolder.ll_check_detail.setOnClickListener(detailClick);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = -3;
            try {
                TrackEntity bean = mList.get(position);
                viewType = getViewType(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return viewType;
        }

        /**
         * Platform 1 needs MakeTool "EbookPlat" and maps Type 2 to 12 when
         * SharedUtil.isZhenTiHuiBian is non-empty for the id (else 0), 3 to 1, 4 to 2, 7 to 3 and
         * 5 to 9; platform 2 maps Type 1 to 10; platform 3 is 9. Anything else stays -3. Example:
         * platform 1, "EbookPlat", Type 4 gives 2, bound with options2 and the watch-style open
         * button.
         */
        private int getViewType(TrackEntity bean) {
            int viewType = -3;
            try {
                if (bean.ProductPlat == 1) {
                    if (!"EbookPlat".equals(bean.MakeTool)) {
                        return viewType;// 暂不支持其它电子书类
                    }
                    if (bean.Type == 2) {
                        boolean isZhenTiBook = !TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(mContext, bean.ProductID));
                        if (isZhenTiBook) {
                            viewType = 12;
                        } else {
                            viewType = 0;
                        }
                    }
                    if (bean.Type == 3) {
                        viewType = 1;
                    }
                    if (bean.Type == 4) {
                        viewType = 2;
                    }
                    if (bean.Type == 7) {
                        viewType = 3;
                    }
                    if (bean.Type == 5) {
                        viewType = 9;
                    }
                }
                if (bean.ProductPlat == 2) {
                    if (bean.Type == 1) {
                        viewType = 10;
                    }
                }
                if (bean.ProductPlat == 3) {
                    viewType = 9;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Takes the list reference as the adapter's own, with no duplicate check.
         */
        public void setList(ArrayList<TrackEntity> list) {
            mList = list;
        }

        /**
         * Appends only rows whose ProductID and ProductPlat pair is not present yet; each row is
         * checked against all current rows, including ones just added from this page. An exception
         * stops the loop and keeps what was added so far.
         */
        public void addList(ArrayList<TrackEntity> list) {
            try {
                for (TrackEntity bean : list) {
                    if (!checkDuplicates(bean)) {
                        mList.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean checkDuplicates(TrackEntity bean) {
            for (TrackEntity product : mList) {
                if (bean.ProductID.equals(product.ProductID) && bean.ProductPlat == product.ProductPlat) {
                    Logger.e(bean.ProductID, "重复：" + bean.Name);
                    return true;
                }
            }
            return false;
        }

        /**
         * Opens the detail page by view type: ebook detail for 0 to 3 and 12, question-bank detail
         * for 9, web pages under URL.BaseInterface_Book for 10, 11 and 13, LivingDetailActivity
         * for 14; any other type does nothing.
         */
        private View.OnClickListener detailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TrackEntity bean = (TrackEntity) v.getTag();
                    int viewType = getViewType(bean);
                    switch (viewType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 12:
                            OpenActivityUtils.openEbookDetail(mContext, bean.ProductID);
                            break;
                        case 9:
                            OpenActivityUtils.openTkDetail(mContext, bean.ProductID);
                            break;
                        case 11:
                            String url11 = URL.BaseInterface_Book + "/book/detail/SkuDetail.aspx?id=" + bean.ProductID;
                            ToolsUtil.openWeb(mContext, url11, bean.Name);
                            break;
                        case 10:
                        case 13:
                            String url = URL.BaseInterface_Book + "/view/book/" + bean.ProductID + ".html";
                            ToolsUtil.openWeb(mContext, url, bean.Name);
                            break;
                        case 14:
                            Intent intent = new Intent(mContext, LivingDetailActivity.class);
                            intent.putExtra("courseID", bean.ProductID);
                            intent.putExtra("LEFT_TITLE", "返回");
                            mContext.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Acts only when the row's detail is cached, choosing the open method by the detail's
         * class; the position comes from getItemPosition, not from binding.
         */
        private View.OnClickListener openClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TrackEntity bean = (TrackEntity) v.getTag();
                    final int position = getItemPosition(bean);
                    Object detail = tempDetails.get(bean.ProductPlat + "_" + bean.ProductID);
                    if (detail == null) {
                        return;
                    }
                    if (detail instanceof BookBean) {
                        OpenBookReading(bean, position);
                    }
                    if (detail instanceof OffLineTikuBean) {
                        OpenTikuReading(bean, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Starts PayActivity with request code 42 for the row's cached detail. A question bank is
         * packed into a BookBean with package type 9, its id, name, image, price and question
         * count (0 when empty); a price or count that fails to parse ends in the catch and nothing
         * opens.
         */
        private View.OnClickListener buyClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TrackEntity bean = (TrackEntity) v.getTag();
                    Object detail = tempDetails.get(bean.ProductPlat + "_" + bean.ProductID);
                    if (detail == null) {
                        return;
                    }

                    if (detail instanceof BookBean) {
                        BookBean book = (BookBean) detail;
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("bookid", book.getId());
                        intent.putExtra("bean", book);
                        intent.putExtra("frominfo", false);
                        mContext.startActivityForResult(intent, 42);
                    }
                    if (detail instanceof OffLineTikuBean) {
                        OffLineTikuBean tk = (OffLineTikuBean) detail;
                        BookBean b = new BookBean();
                        b.setId(tk.getQuestionID());
                        b.setPrice(Double.parseDouble(tk.getPrice()));
                        b.setName(tk.getQuestionName());
                        int count = 0;
                        if (!TextUtils.isEmpty(tk.getQuestionCount())) {
                            count = Integer.parseInt(tk.getQuestionCount());
                        }
                        b.setCount(count);
                        b.setPackageType(9);
                        b.setBook_file("");
                        b.setPic(tk.getQuestionImage());

                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("bookid", tk.getQuestionID());
                        intent.putExtra("bean", b);
                        intent.putExtra("frominfo", false);
                        mContext.startActivityForResult(intent, 42);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Product-row holder; fields are looked up only for the view types that onCreateViewHolder
     * gives the product layout, and tv_author and tv_time point at the tv_price and tv_num views.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_author, tv_time;
        private View ll_purchase, ll_check_detail, ll_open;
        private ImageView iv_single_pic, iv_open;
        private TextView tv_open;

        private MyViewHolder(View item, int viewType) {
            super(item);
            if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 12 || viewType == 14 || viewType == 9 || viewType == 10) {
                iv_single_pic = (ImageView) item.findViewById(R.id.iv_single_pic);
                // Applies the shared square cover size computed in onCreate.
                iv_single_pic.setLayoutParams(params);

                tv_title = (TextView) item.findViewById(R.id.tv_title);
                tv_author = (TextView) item.findViewById(R.id.tv_price);
                tv_time = (TextView) item.findViewById(R.id.tv_num);
                ll_purchase = item.findViewById(R.id.ll_purchase);
                ll_check_detail = item.findViewById(R.id.ll_check_detail);
                ll_open = item.findViewById(R.id.ll_open);
                iv_open = (ImageView) item.findViewById(R.id.iv_open);
                tv_open = (TextView) item.findViewById(R.id.tv_open);
            }
        }
    }
}
