/*
 * Shows two paged lists of the user's tracked products on one screen, each fetched from
 * URL.GetUserTrack with a different trackType (4 for the modify list, 0 for the tracks list). Two
 * tab views switch between the lists, and the current tab is kept in state. Each list is a
 * TracksAdapter wrapped in a LoadMoreAdapter: the query*Data methods load page 0 and replace the
 * rows, and the addMore* methods append later pages without duplicates. To bind a row, its product
 * detail is taken from tempDetails, then from local storage, and otherwise fetched from the
 * server, after which the row is rebound from the cache. AutoAction waits for both first-page
 * counts and opens the tracks tab when the modify list is empty but the tracks list is not.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.TrackEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TracksModifyActivity extends BasePermissionActivity {
    private Activity mContext;
    private MyProgressDialog pd;
    /**
     * Cache of product details keyed as ProductPlat + "_" + ProductID, for example "1_42" for a
     * plat 1 product or "3_42" for a plat 3 one. onBindViewHolder fills it from local storage,
     * requestEbookDetail and requestTkDetail fill it from the server, and every bind reads it.
     */
    private HashMap<String, Object> tempDetails;
    /**
     * options1 shows book_default and options2 shows examplepackage while loading, for an empty
     * URI and on failure; options3 has no placeholder. All three decode as RGB_565 with in-sample
     * scaling and cache on disk but not in memory.
     */
    private DisplayImageOptions options1, options2, options3;
    private ImageLoader mImageLoader;
    /**
     * Selected tab: 0 shows the modify list, 1 the tracks list. The query responses read it so
     * that only the visible tab's empty view is toggled.
     */
    private int state = 0;
    /**
     * Label colours for the selected and unselected tab. Each tab layout has children tagged
     * "text" and "image", which the click handlers recolour and show or hide.
     */
    private int colorSelect = Color.parseColor("#ff674b");
    private int colorUnSelect = Color.parseColor("#777777");
    private View tv_none_modify, tv_none_tracks;
    private LinearLayout ll_my_modify, ll_my_tracks;
    /**
     * A single LayoutParams instance, book_w square with a right margin, is applied to the cover
     * image of every full-layout row in both lists.
     */
    private RelativeLayout.LayoutParams params;

    private int image_w, image_h;
    private Dialog alert;
    private int columnCount;
    private int book_w, book_h;

    private PullToRefreshView pull_to_refresh_modify, pull_to_refresh_tracks;
    private LoadMoreAdapter mAdapter;
    private LoadMoreAdapter tAdapter;
    /**
     * Rows requested per page in every GetUserTrack call.
     */
    private int pageSize = 10;
    /**
     * Assigned at the end of onCreate. The tab click handlers and the Volley listeners run on the
     * main thread only after onCreate has returned, so they always find it set.
     */
    private AutoAction autoAction;
    private long initTime;
    private Map<String, String[]> cursor = new HashMap<>();

    public TracksModifyActivity() {
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tracks_modift);
        mContext = this;
        tempDetails = new HashMap<>();
        pd = new MyProgressDialog(mContext);
        columnCount = ToolsUtil.getScreenPixels(mContext)[0] / DensityUtil.dip2px(mContext, 120);
        image_w = (ToolsUtil.getScreenPixels(mContext)[0] - DensityUtil.dip2px(mContext, (columnCount - 1) * 6 + 16 * 2)) / columnCount;
        image_h = image_w * 3 / 4;
        // The cover side is the smaller of 200dp and a third of the screen width. For example, on
        // a screen 1080 pixels wide where 200dp converts to 600 pixels, 1080 / 3 = 360 is smaller,
        // so each cover is 360 by 360 pixels.
        book_w = Math.min(DensityUtil.dip2px(mContext, 200), ToolsUtil.getScreenPixels(mContext)[0] / 3);
        book_h = book_w * 3 / 4;
        params = new RelativeLayout.LayoutParams(book_w, book_w);
        params.rightMargin = DensityUtil.dip2px(mContext, 12);
        options3 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        options2 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.examplepackage)
                .showImageForEmptyUri(R.drawable.examplepackage)
                .showImageOnFail(R.drawable.examplepackage)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        options1 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        // The shared top bar gets a visible back button that finishes this activity, the title
        // text, and a visible bottomView.
        View top_view = findViewById(R.id.top_view);
        View iv_top_left = top_view.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
        top_title.setText("收藏与浏览");
        View bottomView = top_view.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);


        ll_my_modify = (LinearLayout) findViewById(R.id.ll_my_modify);
        // Switches to the modify tab; clicking the tab that is already selected does nothing.
        // autoAction is stopped first so that a pending automatic switch cannot override the
        // user's choice.
        ll_my_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 0) return;
                autoAction.stop();
                state = 0;
                TextView text = (TextView) ll_my_tracks.findViewWithTag("text");
                View image = ll_my_tracks.findViewWithTag("image");
                text.setTextColor(colorUnSelect);
                image.setVisibility(View.INVISIBLE);
                text = (TextView) ll_my_modify.findViewWithTag("text");
                image = ll_my_modify.findViewWithTag("image");
                text.setTextColor(colorSelect);
                image.setVisibility(View.VISIBLE);
                pull_to_refresh_modify.setVisibility(View.VISIBLE);
                pull_to_refresh_tracks.setVisibility(View.GONE);
                tv_none_tracks.setVisibility(View.GONE);
                // The modify empty view is only shown here, never hidden; when the list has rows
                // it keeps the visibility that the last modify query response gave it.
                if (mAdapter.getItemCount() <= 0)
                    tv_none_modify.setVisibility(View.VISIBLE);
            }
        });
        ll_my_tracks = (LinearLayout) findViewById(R.id.ll_my_tracks);
        // Mirror of the modify tab handler, setting state to 1. AutoAction also calls it through
        // performClick.
        ll_my_tracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) return;
                autoAction.stop();
                state = 1;
                TextView text = (TextView) ll_my_tracks.findViewWithTag("text");
                View image = ll_my_tracks.findViewWithTag("image");
                text.setTextColor(colorSelect);
                image.setVisibility(View.VISIBLE);
                text = (TextView) ll_my_modify.findViewWithTag("text");
                image = ll_my_modify.findViewWithTag("image");
                text.setTextColor(colorUnSelect);
                image.setVisibility(View.INVISIBLE);
                pull_to_refresh_modify.setVisibility(View.GONE);
                pull_to_refresh_tracks.setVisibility(View.VISIBLE);
                tv_none_modify.setVisibility(View.GONE);
                if (tAdapter.getItemCount() <= 0)
                    tv_none_tracks.setVisibility(View.VISIBLE);
            }
        });


        // 我的收藏
        tv_none_modify = findViewById(R.id.tv_none_modify);

        pull_to_refresh_modify = (PullToRefreshView) findViewById(R.id.pull_to_refresh_modify);
        // Pulling down reloads page 0 of the modify list and replaces its rows.
        pull_to_refresh_modify.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TracksModifyActivity.this.queryModifyData();
            }
        });
        RecyclerView rv_modify_list = (RecyclerView) findViewById(R.id.rv_modify_list);

        LinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_modify_list.setLayoutManager(layoutManager);
        // Mode 0 makes these rows show the delete button and sends their detail refreshes to
        // mAdapter.
        TracksAdapter mTracksAdapter = new TracksAdapter(new ArrayList<TrackEntity>(), 0);
        mAdapter = new LoadMoreAdapter(mContext, mTracksAdapter);
        // LoadMoreAdapter calls back here. loadMoreData fetches the next page, while setList and
        // addList receive the wrapped adapter and pass the parsed list on to it when it is a
        // TracksAdapter.
        mAdapter.setAdapterListener(rv_modify_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int startIndex) {
                // startIndex is not passed on; addMoreModify takes the page number from
                // mAdapter.pageIndex.
                TracksModifyActivity.this.addMoreModify();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof TracksAdapter) {
                    ((TracksAdapter) adapter).setList((ArrayList<TrackEntity>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof TracksAdapter) {
                    ((TracksAdapter) adapter).addList((ArrayList<TrackEntity>) list);
                }
            }
        });


        // 我的浏览
        tv_none_tracks = findViewById(R.id.tv_none_tracks);

        pull_to_refresh_tracks = (PullToRefreshView) findViewById(R.id.pull_to_refresh_tracks);
        // The tracks list starts hidden because state begins at 0.
        pull_to_refresh_tracks.setVisibility(View.GONE);
        pull_to_refresh_tracks.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TracksModifyActivity.this.queryTracksData();
            }
        });
        RecyclerView rv_tracks_list = (RecyclerView) findViewById(R.id.rv_tracks_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        rv_tracks_list.setLayoutManager(layoutManager2);
        // Mode 1 hides nothing and shows no delete button; detail refreshes for these rows go to
        // tAdapter.
        TracksAdapter tTracksAdapter = new TracksAdapter(new ArrayList<TrackEntity>(), 1);
        tAdapter = new LoadMoreAdapter(mContext, tTracksAdapter);
        tAdapter.setAdapterListener(rv_tracks_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int startIndex) {
                TracksModifyActivity.this.addMoreTracks();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof TracksAdapter) {
                    ((TracksAdapter) adapter).setList((ArrayList<TrackEntity>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof TracksAdapter) {
                    ((TracksAdapter) adapter).addList((ArrayList<TrackEntity>) list);
                }
            }
        });


        // Both first pages are requested at once, and each response reports its row count to
        // autoAction.
        queryModifyData();
        queryTracksData();

        // Creating AutoAction schedules its first check 500 ms later.
        autoAction = new AutoAction();
    }

    /**
     * Decides once, after both first pages have loaded, whether to open the tracks tab. Each query
     * response reports its row count through end, and run polls those counts from the decor view's
     * handler.
     */
    private class AutoAction implements Runnable {

        /**
         * Row counts of the first pages of the modify and tracks lists. Each stays -1 until the
         * matching response arrives.
         */
        protected int collet = -1;
        protected int browse = -1;

        public AutoAction() {
            // postDelayed on the decor view runs the check on the UI thread, where performClick is
            // allowed to change the views.
            mContext.getWindow().getDecorView().postDelayed(this, 500);
        }

        @Override
        public void run() {
            try {
                // Example: the modify list returns 0 rows and the tracks list returns 4. end(0,
                // -1) and end(-1, 4) leave collet 0 and browse 4, so the tracks tab is clicked.
                // Once both counts are known the runnable is not posted again, whatever the
                // result.
                if ((collet >= 0 && browse >= 0)) {
                    // 收藏为空且有浏览记录时切换到浏览页
                    if (collet == 0 && browse > 0) {
                        ll_my_tracks.performClick();
                    }
                } else {//还不确定是否要跳转
                    // While either count is still -1, for instance because its request failed, the
                    // check is posted again every second until stop removes it.
                    mContext.getWindow().getDecorView().postDelayed(this, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void stop() {
            // Removes any pending run so that no automatic switch happens later. Every manual tab
            // change calls it first.
            mContext.getWindow().getDecorView().removeCallbacks(this);
        }

        /**
         * Negative arguments are ignored, so each query can set its own count without resetting
         * the other one.
         */
        public void end(int collet, int browse) {
            if (collet >= 0) this.collet = collet;
            if (browse >= 0) this.browse = browse;
        }

    }


    private void requestLiveDetail(final TrackEntity mTrackEntity, final View itemView) {
        SCApplication.mQueue.cancelAll(itemView);
        Map<String, String> params = new HashMap<>();
        params.put("ebookId", mTrackEntity.ProductID);
        PostResquest stringRequest = new PostResquest(params, 1, URL.LiveDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    result = NetUtil.JSONTokener(result);
                    JSONObject json = new JSONObject(result);
                    if (!json.has("Live")) return;
                    JSONObject item = json.getJSONObject("Live");
                    String liveRecordPic = item.getString("liveRecordPic");//封面
                    String liveRecordUrl = item.getString("liveRecordUrl");//回放视频地址
                    int liveRecordDuration = item.getInt("liveRecordDuration");//时长(秒)
                    String[] video = {liveRecordPic, liveRecordUrl, liveRecordDuration + ""};
                    cursor.put(mTrackEntity.ProductID, video);

                    TextView tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
                    ImageView iv_living = (ImageView) itemView.findViewById(R.id.iv_living);
                    ImageView iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
                    if (liveRecordUrl.startsWith("http")) {
                        tv_video_time.setVisibility(View.VISIBLE);
                        tv_video_time.setText(ToolsUtil.getTime(liveRecordDuration * 1000));
                        iv_living.setVisibility(View.GONE);
                    } else {
                        tv_video_time.setVisibility(View.GONE);
                        iv_living.setVisibility(View.VISIBLE);
                    }

                    if (iv_single_pic.getTag() == null) {
                        iv_single_pic.setImageBitmap(null);
                        mImageLoader.displayImage(liveRecordPic, iv_single_pic, options2);
                        iv_single_pic.setTag(liveRecordPic);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        stringRequest.setTag(itemView);
        SCApplication.mQueue.add(stringRequest);
    }

    private void requestVideoDetail(final TrackEntity mTrackEntity, final View itemView) {
        SCApplication.mQueue.cancelAll(itemView);
        Map<String, String> params = new HashMap<>();
        params.put("ebookId", mTrackEntity.ProductID);
        PostResquest stringRequest = new PostResquest(params, 1, URL.VideoDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    result = NetUtil.JSONTokener(result);
                    BookMakeEntity mBookMakeEntity = ParserJson.getVideoDetail(result);
                    if (mBookMakeEntity != null) {
                        String liveRecordPic = mBookMakeEntity.videoPic;//封面
                        String liveRecordUrl = mBookMakeEntity.VideoUrl;//视频地址
                        int liveRecordDuration = mBookMakeEntity.VideoDuration;//时长(秒)
                        String[] video = {liveRecordPic, liveRecordUrl, liveRecordDuration + ""};
                        cursor.put(mTrackEntity.ProductID, video);

                        TextView tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
                        ImageView iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
                        tv_video_time.setVisibility(View.VISIBLE);
                        tv_video_time.setText(ToolsUtil.getTime(liveRecordDuration * 1000));

                        if (iv_single_pic.getTag() == null) {
                            iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(liveRecordPic, iv_single_pic, options2);
                            iv_single_pic.setTag(liveRecordPic);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        stringRequest.setTag(itemView);
        SCApplication.mQueue.add(stringRequest);
    }

    /**
     * Fetches the book detail for a plat 1 row that is neither in the cache nor in local storage.
     * Any pending request tagged with this same entity is cancelled first, so binding the row
     * again does not leave several requests for it in flight.
     */
    private void requestEbookDetail(final TrackEntity entity, final int position, final int type) {
        try {
            SCApplication.mQueue.cancelAll(entity);
            final String BookId = entity.ProductID;
            RSAResquest mRequst = new RSAResquest(1,
                    URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(mContext, BookId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                response = NetUtil.JSONTokener(response);
                                BookBean mBookBean = ParserJson.bookDetailParser(response, BookId);
                                if (mBookBean != null) {
                                    // Stored under the same "1_" + id key that onBindViewHolder
                                    // reads, so the notifyItemChanged below rebinds the row from
                                    // the cache instead of requesting again.
                                    tempDetails.put("1_" + BookId, mBookBean);
                                    // type is the adapter mode: 0 notifies the modify list's
                                    // adapter and 1 the tracks list's adapter. position is the row
                                    // index captured when the request was made.
                                    if (type == 0)
                                        mAdapter.notifyItemChanged(position);
                                    if (type == 1)
                                        tAdapter.notifyItemChanged(position);
                                } else {
                                    // When parsing gives null, a warning is shown and nothing is
                                    // cached, so the next bind of this row requests the detail
                                    // again.
                                    PostResquest.showWarn(mContext);
                                }
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }, null);
            mRequst.setTag(entity);
            SCApplication.mQueue.add(mRequst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestEbookDetail for plat 3 rows. It posts the product id and
     * SharedUtil.getTkUserId as a JSON body and caches the parsed OffLineTikuBean under "3_" + id.
     */
    private void requestTkDetail(final TrackEntity tracksEntity, final int position, final int type) {
        try {
            final String tkID = tracksEntity.ProductID;
            SCApplication.mQueue.cancelAll(tracksEntity);

            String userID = SharedUtil.getTkUserId(mContext);
            JSONObject params = new JSONObject();
            params.put("id", tkID);
            params.put("userId", userID);
            RSAResquest mRequst = new RSAResquest(1,
                    URL.GetTikuDetailsNew, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                response = NetUtil.JSONTokener(response);
                                OffLineTikuBean mOffLineTikuBean = ParserJson.GetTikuDetails(mContext,
                                        response);
                                if (mOffLineTikuBean != null) {
                                    tempDetails.put("3_" + tkID, mOffLineTikuBean);
                                    if (type == 0)
                                        mAdapter.notifyItemChanged(position);
                                    if (type == 1)
                                        tAdapter.notifyItemChanged(position);
                                } else {
                                    PostResquest.showWarn(mContext);
                                }
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }, null);
            mRequst.setTag(tracksEntity);
            SCApplication.mQueue.add(mRequst);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the rows of one list. Mode 0 is the modify list with deletable rows and mode 1 is the
     * tracks list. All rows share the click and delete listeners, which read the row's TrackEntity
     * back from the clicked view's tag.
     */
    private class TracksAdapter extends RecyclerView.Adapter {
        private ArrayList<TrackEntity> mList;
        private int mode;

        private TracksAdapter(ArrayList<TrackEntity> mList, int mode) {
            this.mList = mList;
            this.mode = mode;
        }

        /**
         * Two rows count as the same product when both ProductID and ProductPlat match. Returns
         * the index of the first match, or -1 if none matches.
         */
        private int getItemPosition(TrackEntity entity) {
            for (int i = 0, length = mList.size(); i < length; i++) {
                TrackEntity item = mList.get(i);
                if (entity.ProductID.equals(item.ProductID)
                        && entity.ProductPlat == item.ProductPlat) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type starts with item_null_info and only the listed types get the full
            // result layout. The same type list is repeated in MyViewHolder and onBindViewHolder,
            // and all three must stay equal, because a holder built from item_null_info leaves
            // every view field null.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 12 || viewType == 14 || viewType == 9 || viewType == 10) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_paper_search_result_v3, parent, false);
            }
            MyViewHolder mViewHolder = new MyViewHolder(itemView, viewType);

            return mViewHolder;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_single_pic, iv_living;
            private TextView tv_video_time;
            private GridView table_image;
            private TextView tv_title, tv_author, tv_time;
            private View iv_delete_item;

            public MyViewHolder(View itemView, int viewType) {
                super(itemView);

                // tv_author holds the tv_price view, which shows the price, and tv_time holds the
                // tv_num view.
                if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 12 || viewType == 14 || viewType == 9 || viewType == 10) {
                    iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
                    iv_single_pic.setLayoutParams(params);

                    tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                    tv_author = (TextView) itemView.findViewById(R.id.tv_price);
                    tv_time = (TextView) itemView.findViewById(R.id.tv_num);
                    iv_delete_item = itemView.findViewById(R.id.iv_delete_item);
                    // Only mode 0 makes the delete button visible; mode 1 leaves it as the layout
                    // inflates it.
                    if (mode == 0)
                        iv_delete_item.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder mHolder = (MyViewHolder) holder;
            final TrackEntity mEntity = mList.get(position);
            int viewType = getViewType(mEntity);

            try {
                // Parsing and then formatting with the same pattern cuts TrackTime to minutes,
                // because parse reads from the start and ignores trailing text such as seconds. If
                // TrackTime is null or does not match, the exception skips both setText calls.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = format.parse(mEntity.TrackTime);
                String timeString = format.format(date);
                mHolder.tv_time.setText("" + timeString);
                // The price line is cleared first and filled again below only when a positive
                // price is found.
                mHolder.tv_author.setText("");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // 设置题目名称
            BookUtil.setBookNameWithType_v2(mContext, mHolder.tv_title, mEntity.Name, 0, viewType, "");

            if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 12 || viewType == 14 || viewType == 9 || viewType == 10) {
                try {
                    // Price from the row's Product JSON, with 0.0 as the default when it is
                    // absent; a cached detail object replaces it below.
                    double price = JsonUtil.getObjValue(mEntity.Product, "Price", 0.0).doubleValue();
                    // Both listeners are shared, so they read this entity back from the view tag.
                    mHolder.itemView.setTag(mEntity);
                    mHolder.itemView.setOnClickListener(itemClick);
                    mHolder.iv_delete_item.setTag(mEntity);
                    mHolder.iv_delete_item.setOnClickListener(itemDelete);

                    // Details are looked up in tempDetails first, then in
                    // SharedUtil.getLocalProduct (a hit is copied into tempDetails), then on the
                    // network. ProductID must parse as an int here; if it does not, the catch
                    // below ends the bind with no cover and no price.
                    Object object = tempDetails.get(mEntity.ProductPlat + "_" + mEntity.ProductID);
                    if (object == null) {
                        object = SharedUtil.getLocalProduct(mContext, mEntity.ProductPlat, Integer.parseInt(mEntity.ProductID), null);
                        if (object != null)
                            tempDetails.put(mEntity.ProductPlat + "_" + mEntity.ProductID, object);
                    }
                    // On a cache miss for plat 1 or 3 the bind stops here and the cover keeps
                    // whatever the recycled holder showed. The detail callback caches the result
                    // and calls notifyItemChanged, which binds the row again with the detail.
                    // Other plats fall through without a detail.
                    if (object == null && mEntity.ProductPlat == 1) {
                        requestEbookDetail(mEntity, position, mode);
                        return;
                    }
                    if (object == null && mEntity.ProductPlat == 3) {
                        requestTkDetail(mEntity, position, mode);
                        return;
                    }
                    // The cover URL defaults to SmallCoverUrl and is replaced by the image of a
                    // cached detail. When the chosen URL is empty the image view is left
                    // untouched.
                    String imageUrl = mEntity.SmallCoverUrl;
                    if (object instanceof BookBean) {
                        BookBean mBookBean = (BookBean) object;
                        imageUrl = mBookBean.getBigPic();
                    }
                    if (object instanceof OffLineTikuBean) {
                        OffLineTikuBean mOffLineTikuBean = (OffLineTikuBean) object;
                        imageUrl = mOffLineTikuBean.getQuestionImage();
                    }

                    // viewType picks the placeholder set: types 0, 1, 5 and 9 use options1, types
                    // 2, 3 and 14 use options2, and type 10 uses options3. setImageBitmap(null)
                    // clears the recycled image before the load starts.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (viewType == 0 || viewType == 1) {
                            mHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrl, mHolder.iv_single_pic, options1);
                        } else if (viewType == 2 || viewType == 3) {
                            mHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrl, mHolder.iv_single_pic, options2);
                        } else if (viewType == 5) {
                            mHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrl, mHolder.iv_single_pic, options1);
                        } else if (viewType == 14) {
                            mHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrl, mHolder.iv_single_pic, options2);
                        } else if (viewType == 12) {
                            // Type 12 ignores the row's URL. It shows the bundled zhentilink
                            // drawable and then loads URL.zhentiPic over it with options3, which
                            // has no loading placeholder.
                            mHolder.iv_single_pic.setImageResource(R.drawable.zhentilink);
                            mImageLoader.displayImage(URL.zhentiPic, mHolder.iv_single_pic, options3);
                        } else if (viewType == 9) {
                            mHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrl, mHolder.iv_single_pic, options1);
                        } else if (viewType == 10) {
                            mHolder.iv_single_pic.setImageBitmap(null);
                            mImageLoader.displayImage(imageUrl, mHolder.iv_single_pic, options3);
                        } else
                            mHolder.iv_single_pic.setImageResource(R.drawable.book_default);
                    }

                    // For a BookBean, the detail's price replaces the JSON price. It then becomes
                    // -1 when the local value stored under "1_<id>_isXiaJia" equals "1", or when
                    // SharedUtil.isLimitRead is true for the book.
                    if (object instanceof BookBean) {
                        BookBean bean = (BookBean) object;
                        price = bean.getPrice();
                        // 下架或限读时不显示价格
                        String key = "1_" + bean.getId() + "_isXiaJia";
                        String isxiajia = SharedUtil.getLocalJson(mContext, key);
                        if ("1".equals(isxiajia)
                                || SharedUtil.isLimitRead(mContext, bean.getId())
                                || viewType == 11) {
                            price = -1;
                        }
                    }
                    // For an OffLineTikuBean the detail's price string is parsed, and an
                    // unparsable string keeps the earlier price. A "3_<id>_isXiaJia" value of "1"
                    // or a true isLimitTk forces -1 the same way.
                    if (object instanceof OffLineTikuBean) {
                        OffLineTikuBean bean = (OffLineTikuBean) object;
                        try {
                            price = Double.parseDouble(bean.getPrice());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String key = "3_" + bean.getQuestionID() + "_isXiaJia";
                        String isxiajia = SharedUtil.getLocalJson(mContext, key);
                        if ("1".equals(isxiajia)
                                || SharedUtil.isLimitTk(mContext, bean.getQuestionID())) {
                            price = -1;
                        }
                    }
                    // Both zero and -1 leave the price line empty.
                    if (price > 0) {
                        ToolsUtil.setTextViewWithPrice(mContext, price, mHolder.tv_author);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getViewType(mList.get(position));
        }

        /**
         * Maps a row to a view type. Plat 1 with MakeTool "EbookPlat" maps Type 2 to 0 (or to 12
         * when isZhenTiHuiBian returns a non-empty string), Type 3 to 1, Type 4 to 2, Type 7 to 3
         * and Type 5 to 9. Plat 2 with Type 1 gives 10, and plat 3 gives 9. Anything else,
         * including an exception, gives -3, which gets the item_null_info layout.
         */
        public int getViewType(TrackEntity mEntity) {
            int viewType = -3;
            try {
                int Plat = mEntity.ProductPlat;
                if (Plat == 1) {
                    if ("EbookPlat".equals(mEntity.MakeTool)) {
                        if (mEntity.Type == 2) {
                            String isZhenTiHuiBian = SharedUtil.isZhenTiHuiBian(mContext, mEntity.ProductID);
                            viewType = TextUtils.isEmpty(isZhenTiHuiBian) ? 0 : 12;
                        }
                        if (mEntity.Type == 3) {
                            viewType = 1;
                        }
                        if (mEntity.Type == 4) {
                            viewType = 2;
                        }
                        if (mEntity.Type == 7) {
                            viewType = 3;
                        }
                        if (mEntity.Type == 5) {
                            viewType = 9;
                        }
                    }
                }
                if (Plat == 2) {
                    viewType = mEntity.Type == 1 ? 10 : -3;
                }
                if (Plat == 3) {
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
         * Replaces the list reference without removing duplicates. The caller's list becomes this
         * adapter's backing list, so later addList calls and deletes change that same list.
         */
        public void setList(ArrayList<TrackEntity> mList) {
            this.mList = mList;
        }

        /**
         * Appends only rows whose ProductID and ProductPlat are not already present. Each kept row
         * is added at once, so duplicates within one page are dropped as well: with A already
         * present, a page of A, B, B adds a single B.
         */
        public void addList(ArrayList<TrackEntity> mList) {
            try {
                for (TrackEntity entity : mList) {
                    if (checkDuplicates(entity)) continue;
                    this.mList.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A linear scan, so appending n rows to a list of m rows costs about n × m comparisons.
         * Each match is logged with the row's name.
         */
        private boolean checkDuplicates(TrackEntity entity) {
            for (TrackEntity item : mList) {
                if (entity.ProductID.equals(item.ProductID)
                        && entity.ProductPlat == item.ProductPlat) {
                    Logger.e(entity.ProductID, "重复：" + entity.Name);
                    return true;
                }
            }
            return false;
        }

        /**
         * Opens the product according to its view type. Types 0 to 3 and 12 open the ebook detail,
         * 9 opens the detail for plat 3 rows and for plat 1 Type 5 rows alike, and 10 opens a web
         * page built from URL.BaseInterface_Book and the id. Type 14 starts LivingDetailActivity
         * with courseID, and types without a branch do nothing.
         */
        private View.OnClickListener itemClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    TrackEntity entity = (TrackEntity) v.getTag();
                    int viewType = getViewType(entity);
                    if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 12) {
                        OpenActivityUtils.openEbookDetail(mContext, entity.ProductID);
                    } else if (viewType == 9) {
                        OpenActivityUtils.openTkDetail(mContext, entity.ProductID);
                    } else if (viewType == 10) {
                        String link = URL.BaseInterface_Book + "/view/book/" + entity.ProductID + ".html";
                        ToolsUtil.openWeb(mContext, link, entity.Name);
                    } else if (viewType == 11) {
                        String link = URL.BaseInterface_Book + "/book/detail/SkuDetail.aspx?id=" + entity.ProductID;
                        ToolsUtil.openWeb(mContext, link, entity.Name);
                    } else if (viewType == 13) {
                        String link = URL.BaseInterface_Book + "/view/book/" + entity.ProductID + ".html";
                        ToolsUtil.openWeb(mContext, link, entity.Name);
                    } else if (viewType == 14) {// 直播
                        Intent intent = new Intent(mContext, LivingDetailActivity.class);
                        intent.putExtra("courseID", entity.ProductID);
                        intent.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        /**
         * Asks for confirmation before removing a modify-list row. The delete button is visible
         * only on mode 0 rows, which is why removal notifies mAdapter and shows tv_none_modify.
         */
        private View.OnClickListener itemDelete = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final TrackEntity bean = (TrackEntity) v.getTag();
                alert = DialogUtil.showAlert(mContext, "", "确认取消该收藏？", "取消收藏", "考虑一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // alert refers to the dialog just shown, so either button closes that
                        // dialog.
                        alert.dismiss();
                        try {
                            // The index is found by ProductID and plat before the remove, because
                            // notifyItemRemoved needs it. If the row is already gone, the local
                            // step is skipped but the server request is still sent.
                            int position = getItemPosition(bean);
                            if (position >= 0) {
                                mList.remove(bean);
                                mAdapter.notifyItemRemoved(position);
                                // Rows after the removed one move up by one. They are marked
                                // changed so they are rebound with their new positions, which
                                // later detail requests capture for notifyItemChanged.
                                mAdapter.notifyItemRangeChanged(position, mList.size() - position);
                                if (mList.size() == 0)
                                    tv_none_modify.setVisibility(View.VISIBLE);
                            }

                            // The row has already been removed locally. It stays removed whatever
                            // the server answers, because no error listener is set. A reply reloads
                            // the first page, so the next page is counted from the shortened list.
                            Map params = new HashMap<>();
                            params.put("id", bean.ProductID);
                            params.put("platnum", "" + bean.ProductPlat);
                            // user_id comes from getFriendId, the same value the list queries send
                            // as UserId.
                            params.put("user_id", SharedUtil.getFriendId(mContext));
                            PostResquest.LogURL("", URL.DeleteFavor, params, "取消收藏");
                            final PostResquest myRequest = new PostResquest(params, 1, URL.DeleteFavor,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String result) {
                                            queryModifyData();
                                        }
                                    }, null);
                            SCApplication.mQueue.add(myRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
            }

        };
    }

    /**
     * Loads page 0 of the modify list (trackType 4) and replaces its rows. It runs on create, on
     * pull-to-refresh and after each delete reply. A call returns at once when
     * ToolsUtil.avoidDuplicate returns true for the modify pull view.
     */
    private void queryModifyData() {
        if (ToolsUtil.avoidDuplicate(pull_to_refresh_modify, 200)) return;
        // Shows the refresh indicator when the call did not come from a pull, such as the first
        // load or a delete reply.
        if (!pull_to_refresh_modify.isRefreshing()) {
            pull_to_refresh_modify.setRefreshing(true, true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageIndex", "" + 0);
        params.put("platID", "-1");
        params.put("trackType", 4 + "");
        params.put("distinct", 1 + "");
        // Every GetUserTrack call here sends the same platID, distinct and UserId; only trackType
        // and pageIndex change between lists and pages.
        params.put("UserId", "" + SharedUtil.getFriendId(mContext));
        PostResquest.LogURL("接口", URL.GetUserTrack, params, "我的收藏");
        final PostResquest myRequest = new PostResquest(params, 1, URL.GetUserTrack,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = NetUtil.JSONTokener(response);
                        if (pull_to_refresh_modify.isRefreshing()) pull_to_refresh_modify.setRefreshing(false);
                        ArrayList<TrackEntity> mList = ParserJson.getTrackList(response);
                        // The empty view is changed only while the modify tab is visible; the tab
                        // click handlers set it when the tab is shown.
                        if (mList.size() <= 0 && state == 0) tv_none_modify.setVisibility(View.VISIBLE);
                        if (mList.size() > 0 && state == 0) tv_none_modify.setVisibility(View.GONE);

                        // Reports this list's count and passes -1 for the other list, which end
                        // ignores.
                        autoAction.end(mList.size(), -1);

                        // PageCount stays 0 when the response has no page object or cannot be
                        // parsed.
                        int PageCount = 0;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("page")) {
                                JSONObject page = json.getJSONObject("page");
                                PageCount = page.getInt("PageCount");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With a PageCount of 0 or 1 there is no page after page 0, so pageIndex
                        // becomes -1. Otherwise the next page to fetch is 1; for PageCount 3,
                        // addMoreModify then requests pages 1 and 2.
                        if (PageCount <= 1) {
                            mAdapter.pageIndex = -1;
                        } else {
                            mAdapter.pageIndex = 1;
                            mAdapter.checkAutoAddMore();
                        }
                        mAdapter.setList(mList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pull_to_refresh_modify.isRefreshing()) pull_to_refresh_modify.setRefreshing(false);
                PostResquest.showError(mContext);
            }
        }
        );
        SCApplication.mQueue.add(myRequest);
    }

    /**
     * Requests the page stored in mAdapter.pageIndex. It is called from the loadMoreData callback.
     */
    private void addMoreModify() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageIndex", "" + mAdapter.pageIndex);
        params.put("platID", "-1");
        params.put("trackType", 4 + "");
        params.put("distinct", 1 + "");
        params.put("UserId", "" + SharedUtil.getFriendId(mContext));
        final PostResquest stringRequest = new PostResquest(params, 1,
                URL.GetUserTrack, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = NetUtil.JSONTokener(response);
                // pageIndex now names the page after the one just received. With PageCount 3:
                // after page 1 it is 2, 3 <= 2 is false and more can load; after page 2 it is 3, 3
                // <= 3 is true and it becomes -1. A missing PageCount (0) never ends paging here.
                mAdapter.pageIndex += 1;

                int PageCount = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("page")) {
                        JSONObject page = json.getJSONObject("page");
                        PageCount = page.getInt("PageCount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (PageCount > 0 && PageCount <= mAdapter.pageIndex) {
                    mAdapter.pageIndex = -1;
                } else {
                    mAdapter.checkAutoAddMore();
                }

                ArrayList<TrackEntity> mList = ParserJson.getTrackList(response);
                mAdapter.addList(mList);
                // isRequestLoading is cleared on success, after the rows are appended, and also on
                // error.
                mAdapter.isRequestLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        }
        );
        SCApplication.mQueue.add(stringRequest);
    }


    /**
     * Same as queryModifyData for the tracks list: trackType 0, tAdapter, tv_none_tracks and state
     * 1. It reports its row count as end's second argument.
     */
    private void queryTracksData() {
        if (ToolsUtil.avoidDuplicate(pull_to_refresh_tracks, 200)) return;
        if (!pull_to_refresh_tracks.isRefreshing()) {
            pull_to_refresh_tracks.setRefreshing(true, true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageIndex", "" + 0);
        params.put("platID", "-1");
        params.put("trackType", 0 + "");
        params.put("distinct", 1 + "");
        params.put("UserId", "" + SharedUtil.getFriendId(mContext));
        PostResquest.LogURL("接口", URL.GetUserTrack, params, "我的浏览");
        final PostResquest myRequest = new PostResquest(params, 1, URL.GetUserTrack,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = NetUtil.JSONTokener(response);
                        if (pull_to_refresh_tracks.isRefreshing()) pull_to_refresh_tracks.setRefreshing(false);
                        ArrayList<TrackEntity> mList = ParserJson.getTrackList(response);
                        if (mList.size() <= 0 && state == 1) tv_none_tracks.setVisibility(View.VISIBLE);
                        if (mList.size() > 0 && state == 1) tv_none_tracks.setVisibility(View.GONE);

                        // The modify count is passed as -1 so that end keeps the value set by the
                        // other query.
                        autoAction.end(-1, mList.size());

                        int PageCount = 0;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("page")) {
                                JSONObject page = json.getJSONObject("page");
                                PageCount = page.getInt("PageCount");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same page rule as the modify list: at most one page sets -1, and more
                        // pages start paging at 1.
                        if (PageCount <= 1) {
                            tAdapter.pageIndex = -1;
                        } else {
                            tAdapter.pageIndex = 1;
                            tAdapter.checkAutoAddMore();
                        }
                        tAdapter.setList(mList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pull_to_refresh_tracks.isRefreshing()) pull_to_refresh_tracks.setRefreshing(false);
                PostResquest.showError(mContext);
            }
        }
        );
        SCApplication.mQueue.add(myRequest);
    }

    /**
     * Mirror of addMoreModify for the tracks list, paging with tAdapter.pageIndex and trackType 0.
     * Paging ends the same way, once PageCount <= pageIndex.
     */
    private void addMoreTracks() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageIndex", "" + tAdapter.pageIndex);
        params.put("platID", "-1");
        params.put("trackType", 0 + "");
        params.put("distinct", 1 + "");
        params.put("UserId", "" + SharedUtil.getFriendId(mContext));
        final PostResquest stringRequest = new PostResquest(params, 1,
                URL.GetUserTrack, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = NetUtil.JSONTokener(response);
                tAdapter.pageIndex += 1;

                int PageCount = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("page")) {
                        JSONObject page = json.getJSONObject("page");
                        PageCount = page.getInt("PageCount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (PageCount > 0 && PageCount <= tAdapter.pageIndex) {
                    tAdapter.pageIndex = -1;
                } else {
                    tAdapter.checkAutoAddMore();
                }
                ArrayList<TrackEntity> mList = ParserJson.getTrackList(response);
                tAdapter.addList(mList);
                // Cleared on both paths, as in addMoreModify.
                tAdapter.isRequestLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                tAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        }
        );
        SCApplication.mQueue.add(stringRequest);
    }

}
