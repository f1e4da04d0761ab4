/*
 * Shows one product's error reports, comments and notes in two lists that the user can switch
 * between: the current user's own entries and everyone's entries, under a header card for the
 * product. onCreate reads the NCEEntity and flags from the Intent, sizes and builds the header,
 * and sets up both RecyclerViews, each a LoadMoreAdapter wrapped around a SpeakAdapter. It then
 * fires initCount, queryMyComments and queryAllComments together. Each list pages through the same
 * list endpoint: the query method loads page 0 and seeds the wrapper's pageIndex, and the addMore
 * method appends the next page until PageCount is reached, where pageIndex becomes -1. The isAll
 * flag decides which list is visible, which one the title and scroll callbacks act on, and which
 * one drives the shared empty view. The tag on each tab row carries the type filter sent with
 * every request. Likes, reply deletion and talk deletion post to the server and update the bound
 * FriendSpeakBean and its row in place.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.adapter.MyViewHolder;
import com.alrovia.adapter.PicAdapter;
import com.alrovia.adapter.PicsAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.QuestionBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.bookeditor.live.LivePlayerActivity;
import com.alrovia.hudong.AllTextActivity;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.hudong.Speek_HelpActivity;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyyMaintypeView;
import com.alrovia.view.PullToRefreshView;
import com.alrovia.view.ReplyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductNoteCommentErrorActivity extends BasePermissionActivity {
    /**
     * The activity itself, held as Activity so that inner classes and listeners can call finish,
     * startActivity and overridePendingTransition on it directly.
     */
    private Activity mContext;
    /**
     * Total count for the "all" list, filled in by initCount; -1 means not loaded yet, and every
     * label builder appends "(n)" only when the value is 0 or more.
     */
    private int totalNums = -1;
    /**
     * Count for the "my" list, with the same -1 sentinel as totalNums until initCount's response
     * arrives.
     */
    private int myNums = -1;
    /**
     * Rows per page, sent as pageSize by both page-0 queries and both load-more requests.
     */
    private int pageSize = 10;

    /**
     * ImageLoader singleton shared by the header, the list rows and the HTML image getter.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Placeholder bitmap decoded once in onCreate; setHtmlText returns it while an inline image
     * loads, and getHtmlDrawable compares by identity to give it a fixed 64x64 px size.
     */
    private Bitmap imagebip;
    /**
     * Fixed header cover width in px (84dp), used for book, question-bank, video and package
     * headers.
     */
    private int book_w;
    private int book_h;
    /**
     * Cell width in px for the live, image-text and multi-image headers, derived in onCreate from
     * the screen width and columnCount.
     */
    private int image_w;
    private int image_h;
    /**
     * Left margin that centres an 84dp cover inside an image_w cell; margin_right adds a further
     * 16dp gap before the text.
     */
    private int margin_left;
    private int margin_right;
    /**
     * Number of 120dp-wide columns that fit the screen width, reused as the column count of the
     * multi-image header grid.
     */
    private int columnCount;
    /**
     * Screen width in px, read once in onCreate and used for every later width calculation in this
     * class.
     */
    private int width;
    /**
     * Most recent option dialog; each option's click handler dismisses whatever this field holds,
     * so only the last dialog shown is reachable from here.
     */
    public Dialog alert;

    /**
     * Product being discussed, taken from the Intent; its productID and productPlat go into every
     * request, and onCreate stops early when it is null.
     */
    private NCEEntity bean;
    /**
     * Tab text colour for the selected tab; colorUnSelect is used for every other tab.
     */
    private int colorSelect = Color.parseColor("#ff674b");
    private int colorUnSelect = Color.parseColor("#777777");
    private TextView top_title;
    /**
     * Cover options with a package placeholder, used for the small cover overlay on video and
     * package headers.
     */
    private DisplayImageOptions options1;
    /**
     * Options with no placeholder at all, used for row thumbnails, video covers and HTML inline
     * images.
     */
    private DisplayImageOptions options2;
    /**
     * Book cover options with a book placeholder, used by the book and question-bank headers.
     */
    private DisplayImageOptions options3;
    /**
     * Avatar options with a default head placeholder, decoded as RGB_565 to halve memory per
     * pixel.
     */
    private DisplayImageOptions options4;
    private TextView tv_change;
    private PullToRefreshView pull_to_refresh_my;
    private RecyclerView rv_my_list;
    /**
     * Wrapper over a SpeakAdapter for the current user's entries; its pageIndex is the next page
     * to fetch and -1 means there are no more pages.
     */
    private LoadMoreAdapter mAdapter;//我的
    private LoadMoreAdapter aAdapter;//全部
    private View ll_all_content;
    private LinearLayout ll_my_tabs;
    private LinearLayout ll_all_tabs;
    private View ll_my_content;
    private PullToRefreshView pull_to_refresh_all;
    private MyyMaintypeView maintypeView;
    private RecyclerView rv_all_list;
    private LinearLayout edv_header;
    /**
     * Product kind from the Intent; initProduct uses it to choose the header layout and detail
     * request, and itemClick uses it to choose which screen to open.
     */
    private int type;
    /**
     * When true, the four filter tabs are built and counts add the three entry kinds; otherwise
     * only comments are counted and the tab rows stay empty.
     */
    private boolean isEbook;
    /**
     * True while the "all" list is on screen; read by the title double tap, the reply scroll
     * callback, the empty view and the count label.
     */
    private boolean isAll;
    private ReplyView replyView;
    /**
     * Detail of a live or video product, stored by requestLiveDetail and requestVideoDetail;
     * itemClick for type 6 cannot start playback until it is set.
     */
    private BookMakeEntity tempBean;
    /**
     * Four 300ms slides measured in the view's own width, paired in startChangeViewAnimal so one
     * list leaves on one side while the other enters from the opposite side.
     */
    private TranslateAnimation mHiddenLeft;
    private TranslateAnimation mShowLeft;
    private TranslateAnimation mHiddenRight;
    private TranslateAnimation mShowRight;
    /**
     * Single empty-state view shared by both lists; whichever query or deletion concerns the
     * visible list decides whether it shows.
     */
    private View tv_none_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_note_comment_error);
        mContext = this;
        // Defaults: without extras the screen opens on the "my" list, as a non-ebook, with type 0.
        isEbook = getIntent().getBooleanExtra("isEbook",false);
        isAll = getIntent().getBooleanExtra("isAll",false);
        bean = (NCEEntity) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type",0);
        // Without a product the layout is shown but no listener, list or request is set up, so the
        // screen stays blank.
        if(bean == null){
            return;
        }
        // Slides out to the left by one full own width, from x offset 0 to -1.0; the Y values stay
        // 0, so there is no vertical motion.
        mHiddenLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        mHiddenLeft.setDuration(300);
        mShowLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        mShowLeft.setDuration(300);
        mHiddenRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        mHiddenRight.setDuration(300);
        mShowRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        mShowRight.setDuration(300);

        // Index 0 of getScreenPixels is used as the width; all later column and cell sizes derive
        // from it.
        width = ToolsUtil.getScreenPixels(mContext)[0];
        // Integer division gives whole columns; for example 1080 px at density 3 makes 120dp equal
        // 360 px, so 3 columns.
        columnCount = width/ DensityUtil.dip2px(mContext,120);
        // Subtracts 32dp of outer margins plus 6dp for each gap between columns; with 3 columns
        // that is 44dp = 132 px, so image_w = (1080-132)/3 = 316.
        image_w = (width - DensityUtil.dip2px(mContext, 32+(columnCount-1)*6)) / columnCount;
        // Cells are 4:3 landscape; 316 wide gives 316*3/4 = 237 high.
        image_h = image_w*3/4;



        book_w = DensityUtil.dip2px(mContext, 84);
        book_h = DensityUtil.dip2px(mContext, 120);

        // Centres the 84dp cover in the cell; with image_w 316 and 84dp = 252 px the margin is
        // (316-252)/2 = 32, and margin_right becomes 32+48 = 80.
        margin_left = (image_w - DensityUtil.dip2px(mContext, 84))/2;
        margin_right = margin_left+DensityUtil.dip2px(mContext, 16);

        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage)
                .showImageForEmptyUri(R.drawable.examplepackage)
                .showImageOnFail(R.drawable.examplepackage).cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null).cacheInMemory(false)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default).cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        options4 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women)
                .showImageOnFail(R.drawable.head_women).cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Decoded once here and reused, so each pending HTML image does not decode its own
        // placeholder.
        imagebip = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.empty_photo);

        View top_view = findViewById(R.id.top_view);
        // Back arrow in the top bar simply closes this screen.
        View iv_left = top_view.findViewById(R.id.iv_top_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.finish();
            }
        });
        top_title = (TextView) top_view.findViewById(R.id.top_title);
        // A tap on the title starts a 300ms window; a second tap inside that window scrolls the
        // visible list back to its first row.
        top_title.setOnClickListener(new View.OnClickListener() {

            // Per-listener flag that is true only between a first tap and its timeout.
            private boolean waitDoubleClick;

            @Override
            public void onClick(View v) {

                // Second tap inside the window: consume the flag and scroll whichever list isAll
                // says is shown.
                if (waitDoubleClick) {// 双击

                    waitDoubleClick = false;
                    if(isAll) {
                        rv_all_list.smoothScrollToPosition(0);
                    }else {
                        rv_my_list.smoothScrollToPosition(0);
                    }
                } else {// 单击
                    // First tap arms the flag; removing the pending reset first ensures that an
                    // older reset cannot close this new window early.
                    waitDoubleClick = true;
                    top_title.removeCallbacks(doubleClickAction);
                    top_title.postDelayed(doubleClickAction, 300);
                }
            }

            // Closes the window 300ms after the last first-tap, so a slow second tap counts as a
            // new first tap.
            private Runnable doubleClickAction = new Runnable() {

                public void run() {
                    waitDoubleClick = false;
                }
            };
        });
        top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

        // Opens the composer for a new comment on this product; onActivityResult reloads both
        // lists and the counts when it reports success.
        findViewById(R.id.iv_pic_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, Speek_HelpActivity.class);
                intent.putExtra("speaktype", "BookInfoSpeak");// 在产品详情发表的评论
                intent.putExtra("productId", bean.productID + "");
                intent.putExtra("plat", bean.productPlat+"");
                intent.putExtra("LEFT_TITLE", "");
                startActivityForResult(intent, Request_Result_Code.REQUEST_SPEEK);
            }
        });

        // Attaches the reply input panel to the bottom of main_layout before the lists exist; rows
        // reach it through the replyView field when their reply button is tapped.
        setReplayView();
        edv_header = (LinearLayout) findViewById(R.id.edv_header);
        // Needs edv_header from the line above and the cover sizes and margins computed earlier in
        // onCreate.
        initProduct();

        tv_change = (TextView) findViewById(R.id.tv_change);
        // Toggles between the two lists; the button always names the list that is not shown, with
        // its count once loaded.
        tv_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early when avoidDuplicate reports true for this view within 300ms, so a
                // quick double tap does not start two overlapping slides.
                if (ToolsUtil.avoidDuplicate(v, 300))
                    return;

                // Leaving "all" for "my": the title names "my", the button offers "all" with
                // totalNums, and isAll is flipped before the animation so its direction follows
                // the new state.
                if(isAll){
                    top_title.setText(isEbook? "我的笔记纠错评论":"我的评论");
                    tv_change.setText((isEbook? "全部笔记纠错评论":"全部评论")+(totalNums >= 0?"("+totalNums+")":""));
                    isAll = false;
                    startChangeViewAnimal(ll_all_content,ll_my_content,isAll);
                }else{
                    top_title.setText(isEbook? "全部笔记纠错评论":"全部评论");
                    tv_change.setText((isEbook? "我的笔记纠错评论":"我的评论")+(myNums >= 0?"("+myNums+")":""));
                    isAll = true;
                    startChangeViewAnimal(ll_my_content,ll_all_content,isAll);
                }
            }
        });
        maintypeView = (MyyMaintypeView) findViewById(R.id.maintypeView);
        // Pull-to-refresh on both lists is allowed only while the ratio reported by maintypeView
        // is at most 0.05, and disabled for any larger ratio.
        maintypeView.setListener(new MyyMaintypeView.Listener() {
            @Override
            public void onContentPostionChanged(float ratio) {
                if(ratio <= 0.05){
                    pull_to_refresh_my.setcanDrag(true);
                    pull_to_refresh_all.setcanDrag(true);
                }else{
                    pull_to_refresh_my.setcanDrag(false);
                    pull_to_refresh_all.setcanDrag(false);
                }
            }
        });

        tv_none_all = findViewById(R.id.tv_none_all);

        // Holds the "my" list and its tabs; it slides with ll_all_content in
        // startChangeViewAnimal.
        ll_my_content = findViewById(R.id.ll_my_content);
        ll_my_tabs = (LinearLayout) findViewById(R.id.ll_my_tabs);
        // The row's tag is the type filter sent as "type" with every request for this list;
        // "1,2,3" asks for all three kinds, and a tab click narrows it to one code.
        ll_my_tabs.setTag("1,2,3");
        // Tabs exist only for ebooks; for other products the tag keeps "1,2,3" and setTabNums
        // finds no children to label.
        if(isEbook) {
            setTabs(ll_my_tabs , tabClick);
        }
        pull_to_refresh_my = (PullToRefreshView) findViewById(R.id.pull_to_refresh_my);
        // Pulling down reloads page 0 of the "my" list and resets its paging.
        pull_to_refresh_my.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryMyComments();
            }
        });
        rv_my_list = (RecyclerView) findViewById(R.id.rv_my_list);
        // MyLinearLayoutManager is used in place of the stock manager; orientation is set to
        // vertical explicitly.
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_my_list.setLayoutManager(layoutManager);
        // Starts with an empty list that the first query replaces; LoadMoreAdapter wraps it and
        // pushes new data back through the listener's setList and addList.
        SpeakAdapter speakAdapter = new SpeakAdapter(new ArrayList<FriendSpeakBean>());
        mAdapter = new LoadMoreAdapter(mContext, speakAdapter);
        // The page argument is ignored; addMoreMy reads mAdapter.pageIndex itself, so the
        // wrapper's field is the single source of the next page.
        mAdapter.setAdapterListener(rv_my_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int pageIndex) {
                addMoreMy();
            }
            @Override
            public void setList(RecyclerView.Adapter mAdapter,Object list) {
                // The instanceof check guards the cast; the list itself arrives as Object and is
                // cast unchecked to ArrayList<FriendSpeakBean>.
                if (mAdapter instanceof SpeakAdapter) {
                    ((SpeakAdapter) mAdapter).setList((ArrayList<FriendSpeakBean>) list);
                }
            }
            @Override
            public void addList(RecyclerView.Adapter mAdapter,Object list) {
                if (mAdapter instanceof SpeakAdapter) {
                    ((SpeakAdapter) mAdapter).addList((ArrayList<FriendSpeakBean>) list);
                }
            }
        });

        // Same setup as the "my" list, but for everyone's entries and driven by queryAllComments
        // and addMoreAll.
        ll_all_content = findViewById(R.id.ll_all_content);
        ll_all_tabs = (LinearLayout) findViewById(R.id.ll_all_tabs);
        ll_all_tabs.setTag("1,2,3");
        if(isEbook) {
            setTabs(ll_all_tabs, tabClick2);
        }
        pull_to_refresh_all = (PullToRefreshView) findViewById(R.id.pull_to_refresh_all);
        pull_to_refresh_all.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryAllComments();
            }
        });
        rv_all_list = (RecyclerView) findViewById(R.id.rv_all_list);
        LinearLayoutManager aLayoutManager = new MyLinearLayoutManager(mContext);
        aLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_all_list.setLayoutManager(aLayoutManager);
        SpeakAdapter aSpeakAdapter = new SpeakAdapter(new ArrayList<FriendSpeakBean>());
        aAdapter = new LoadMoreAdapter(mContext, aSpeakAdapter);
        aAdapter.setAdapterListener(rv_all_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int pageIndex) {
                addMoreAll();
            }
            @Override
            public void setList(RecyclerView.Adapter mAdapter,Object list) {
                if (mAdapter instanceof SpeakAdapter) {
                    ((SpeakAdapter) mAdapter).setList((ArrayList<FriendSpeakBean>) list);
                }
            }
            @Override
            public void addList(RecyclerView.Adapter mAdapter,Object list) {
                if (mAdapter instanceof SpeakAdapter) {
                    ((SpeakAdapter) mAdapter).addList((ArrayList<FriendSpeakBean>) list);
                }
            }
        });
        // Initial state from the Intent; counts are still -1 here, so both labels have no number
        // until initCount answers.
        if(isAll){
            top_title.setText(isEbook? "全部笔记纠错评论":"全部评论");
            tv_change.setText((isEbook? "全部笔记纠错评论":"全部评论")+(totalNums >= 0?"("+totalNums+")":""));
            ll_my_content.setVisibility(View.GONE);
            ll_all_content.setVisibility(View.VISIBLE);
        }else{
            top_title.setText(isEbook? "我的笔记纠错评论":"我的评论");
            tv_change.setText((isEbook? "我的笔记纠错评论":"我的评论")+(myNums >= 0?"("+myNums+")":""));
            ll_my_content.setVisibility(View.VISIBLE);
            ll_all_content.setVisibility(View.GONE);
        }
        //请求所有数据
        initCount();
        // Both lists load at once rather than lazily, so switching lists later shows data without
        // a new request; the responses may arrive in any order.
        queryMyComments();
        queryAllComments();
    }

    /**
     * Builds the ReplyView panel and pins it to the bottom of main_layout with full width. Its
     * callback scrolls whichever list isAll marks as visible, and after a reply posts it rebuilds
     * the reply list of the row it was opened from using the bean's replies, hiding the list when
     * the bean has none, then recomputes the divider and container through setReplyLoveState.
     */
    private void setReplayView() {

        CustomRelativeLayout main_layout = (CustomRelativeLayout) findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        replyView = new ReplyView(mContext, main_layout, new ReplyView.ViewCallback() {
            @Override
            public void smoothScrollBy(int dx , int dy) {
                if(isAll) {
                    rv_all_list.smoothScrollBy(dx ,dy);
                }else {
                    rv_my_list.smoothScrollBy(dx ,dy);
                }
            }
            @Override
            public void onCommentSuccess(final MyViewHolder holder, FriendSpeakBean bean) {
                // Any failure while rebuilding the row is printed and ignored, leaving the row as
                // it was.
                try {
                    //刷新评论回复
                    if (bean.getReplies() != null && bean.getReplies().size() > 0) {
                        holder.lv_replay_list.setVisibility(View.VISIBLE);
                        ReplyAdapter adapter = new ReplyAdapter(mContext,
                                bean.getReplies(),holder,bean);
                        holder.lv_replay_list.setAdapter(adapter);
                    }else{
                        holder.lv_replay_list.setVisibility(View.GONE);
                    }
                    setReplyLoveState(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        main_layout.addView(replyView.myReplyView, params);
    }

    /**
     * 切换动画
     * @param startView 隐藏本界面
     * @param view 显示下个view
     * @param isRight 是否从右向左
     */
    private void startChangeViewAnimal(final View startView, View view,boolean isRight){
        // isRight true means switching to "all": the old view slides out to the left while the new
        // one enters from the right; false mirrors both directions.
        if(isRight) {
            // The shared animation objects get a new listener on every call, which hides the
            // outgoing view only when its slide ends, so both views are visible while they move.
            mHiddenLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The incoming view is made visible before its slide starts, otherwise a GONE view
            // would not draw its entry animation.
            view.setVisibility(View.VISIBLE);
            startView.startAnimation(mHiddenLeft);
            view.startAnimation(mShowRight);
        }else{
            mHiddenRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setVisibility(View.VISIBLE);
            startView.startAnimation(mHiddenRight);
            view.startAnimation(mShowLeft);
        }
    }
    /**
     * 查询全部和我的纠错、评论、笔记数量
     */
    private void initCount(){
        // Counts are asked for the logged-in user id together with the product, so one response
        // carries both the totals and the user's own numbers.
        Map<String, String> map = new HashMap<>();
        map.put("userId",SharedUtil.getFriendId(mContext));
        map.put("productPlat",bean.productPlat+"");
        map.put("productId",bean.productID+"");
        String url = URL.QueryUserTalkDetialFor_ErrorFeedBack_Comment_Notes;
        // postToGet turns the map into the URL, and the request is sent with an empty parameter
        // map and method code 1.
        String url_ = PostResquest.postToGet(url, map);
        PostResquest mRequest = new PostResquest(new HashMap<String, String>(), 1, url_,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        String responseData = NetUtil.JSONTokener(response);
                        try {
                            JSONObject object = new JSONObject(responseData);
                            // Totals over all users: feedback, comment and note counts; for ebooks
                            // totalNums adds all three, for other products only comments count, so
                            // 4, 10 and 2 give 16 or 10.
                            int inc = object.getInt("totalFeedBackNum");
                            int ic = object.getInt("totalCommentNum");
                            int in = object.getInt("totalNotesNum");
                            totalNums = isEbook? inc+ic+in:ic;
                            // Labels the "all" tab row with the total and the three parts; for
                            // non-ebooks the row has no tabs, so nothing is written.
                            setTabNums(ll_all_tabs,totalNums,inc,ic,in);

                            // The same three counts limited to the current user, combined the same
                            // way into myNums.
                            int inc1 = object.getInt("feedBackNum");
                            int ic1 = object.getInt("commentNum");
                            int in1 = object.getInt("notesNum");
                            myNums = isEbook? inc1+ic1+in1:ic1;
                            setTabNums(ll_my_tabs,myNums,inc1,ic1,in1);

                            // Only the switch button shows a count, and it names the hidden list,
                            // so it takes that list's number.
                            if(isAll){
                                tv_change.setText((isEbook? "我的笔记纠错评论":"我的评论")+(myNums >= 0?"("+myNums+")":""));
                            }else{
                                tv_change.setText((isEbook? "全部笔记纠错评论":"全部评论")+(totalNums >= 0?"("+totalNums+")":""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        SCApplication.mQueue.add(mRequest);
    }

    /**
     * Writes counts into the tab labels of one row by position: child 0 gets the total and
     * children 1 to 3 get num1 to num3, finding each label through the "text" tag of the item
     * layout. A row without children, as for non-ebooks, is left untouched, and any failure is
     * printed and ignored.
     */
    private void setTabNums(LinearLayout ll , int totalNum ,int num1 ,int num2 ,int num3){
        try {
            for (int i = 0; i < ll.getChildCount(); i++) {
                TextView tab_name = (TextView) ll.getChildAt(i).findViewWithTag("text");
                switch (i) {
                    case 0:
                        tab_name.setText("全部(" + totalNum + ")");
                        break;
                    case 1:
                        tab_name.setText("纠错(" + num1 + ")");
                        break;
                    case 2:
                        tab_name.setText("评论(" + num2 + ")");
                        break;
                    case 3:
                        tab_name.setText("笔记(" + num3 + ")");
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the four filter tabs (all, errors, comments, notes) into the row and gives each the
     * same click listener. Only the first starts selected, with colorSelect and its dot shown; the
     * rest are grey with the dot invisible. Each tab's Boolean tag records whether it is selected,
     * which tabClick reads to ignore taps on the current tab.
     */
    private void setTabs(LinearLayout ll , View.OnClickListener onClick){
        try {
            // Width 0 with weight 1 shares the row width equally among the four tabs, each 50dp
            // high.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(mContext, 50), 1);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            View v1 = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, null);
            // The 5dp bottom padding is applied to every tab.
            v1.setPadding(0,0,0,DensityUtil.dip2px(mContext,5));
            TextView tab_name1 = (TextView) v1.findViewById(R.id.tab_name);
            tab_name1.setText("全部");
            tab_name1.setTextColor(colorSelect);
            ImageView tab_point1 = (ImageView) v1.findViewById(R.id.tab_point);
            tab_point1.setImageResource(R.drawable.redpoint);
            // The Boolean tag marks the tab as selected; changeTab later rewrites these tags when
            // the selection moves.
            v1.setTag(true);
            v1.setOnClickListener(onClick);
            ll.addView(v1, lp);

            View v2 = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, null);
            v2.setPadding(0,0,0,DensityUtil.dip2px(mContext,5));
            TextView tab_name2 = (TextView) v2.findViewById(R.id.tab_name);
            tab_name2.setText("纠错");
            tab_name2.setTextColor(colorUnSelect);
            ImageView tab_point2 = (ImageView) v2.findViewById(R.id.tab_point);
            tab_point2.setImageResource(R.drawable.redpoint);
            tab_point2.setVisibility(View.INVISIBLE);
            v2.setTag(false);
            v2.setOnClickListener(onClick);
            ll.addView(v2, lp);

            View v3 = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, null);
            v3.setPadding(0,0,0,DensityUtil.dip2px(mContext,5));
            TextView tab_name3 = (TextView) v3.findViewById(R.id.tab_name);
            tab_name3.setText("评论");
            tab_name3.setTextColor(colorUnSelect);
            ImageView tab_point3 = (ImageView) v3.findViewById(R.id.tab_point);
            tab_point3.setVisibility(View.INVISIBLE);
            tab_point3.setImageResource(R.drawable.redpoint);
            v3.setTag(false);
            v3.setOnClickListener(onClick);
            ll.addView(v3, lp);

            View v4 = LayoutInflater.from(mContext).inflate(R.layout.item_tool_tab_info, null);
            v4.setPadding(0,0,0,DensityUtil.dip2px(mContext,5));
            TextView tab_name4 = (TextView) v4.findViewById(R.id.tab_name);
            tab_name4.setText("笔记");
            tab_name4.setTextColor(colorUnSelect);
            ImageView tab_point4 = (ImageView) v4.findViewById(R.id.tab_point);
            tab_point4.setVisibility(View.INVISIBLE);
            tab_point4.setImageResource(R.drawable.redpoint);
            v4.setTag(false);
            v4.setOnClickListener(onClick);
            ll.addView(v4, lp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Filter click for the "my" row: a tap on a tab that is not selected moves the highlight,
     * stores the matching type code on the row's tag, clears the list and reloads page 0 with the
     * new filter.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Taps are ignored while a refresh runs, so the filter cannot change under a
                // request that is already loading.
                if(pull_to_refresh_my.isRefreshing()){
                    return ;
                }
                // A tab whose tag is true is already selected, so tapping it again neither reloads
                // nor clears the list.
                if (v.getTag() == null || !(boolean) v.getTag()) {
                    int position = changeTab(v);
                    // Tab position maps to the type filter: 0 to "1,2,3", and 1, 2 and 3 to the
                    // single codes "1", "2" and "3".
                    switch (position) {
                        case 0:
                            ll_my_tabs.setTag("1,2,3");
                            break;
                        case 1:
                            ll_my_tabs.setTag("1");
                            break;
                        case 2:
                            ll_my_tabs.setTag("2");
                            break;
                        case 3:
                            ll_my_tabs.setTag("3");
                            break;
                    }
                    // Paging and rows are reset before the query so rows of the old filter
                    // disappear at once instead of staying until the response.
                    mAdapter.pageIndex = 0;
                    mAdapter.setList(new ArrayList<FriendSpeakBean>());
                    queryMyComments();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same filter handling as tabClick, applied to the "all" row, the all-list wrapper and
     * queryAllComments.
     */
    private View.OnClickListener tabClick2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if(pull_to_refresh_all.isRefreshing()){
                    return ;
                }
                if (v.getTag() == null || !(boolean) v.getTag()) {
                    int position = changeTab(v);
                    switch (position) {
                        case 0:
                            ll_all_tabs.setTag("1,2,3");
                            break;
                        case 1:
                            ll_all_tabs.setTag("1");
                            break;
                        case 2:
                            ll_all_tabs.setTag("2");
                            break;
                        case 3:
                            ll_all_tabs.setTag("3");
                            break;
                    }
                    aAdapter.pageIndex = 0;
                    aAdapter.setList(new ArrayList<FriendSpeakBean>());
                    queryAllComments();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Highlights the tapped tab and un-highlights its siblings, updating each tab's Boolean tag,
     * and returns the tapped tab's index in its row. It finds each tab's label and dot through the
     * "text" and "image" tags of the item layout; if the view is not found among the children, 0
     * is returned.
     */
    private int changeTab(View v){
        ViewGroup group = (ViewGroup) v.getParent();
        int pos = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView tab_name = (TextView) group.getChildAt(i).findViewWithTag("text");
            View tab_point = group.getChildAt(i).findViewWithTag("image");
            if (v == group.getChildAt(i)) {
                tab_name.setTextColor(colorSelect);
                tab_point.setVisibility(View.VISIBLE);
                group.getChildAt(i).setTag(true);
                pos = i;
            } else {
                group.getChildAt(i).setTag(false);
                tab_name.setTextColor(colorUnSelect);
                tab_point.setVisibility(View.INVISIBLE);
            }
        }
        return pos;
    }

    /**
     * Fetches the next page of the "all" list at aAdapter.pageIndex with the current type filter.
     * Unlike addMoreMy it sends no userID, so the server is not asked to limit the rows to the
     * current user. The response appends rows and moves pageIndex on, or sets it to -1 once
     * PageCount is reached.
     */
    private void addMoreAll(){
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageSize", pageSize +"");
            map.put("pageIndex", String.valueOf(aAdapter.pageIndex));
            map.put("platID", bean.productPlat+"");
            map.put("productID",bean.productID+"");
            map.put("noCache","1");//不要缓存
            map.put("type",ll_all_tabs.getTag()+"");
            String userId = SharedUtil.getFriendId(mContext);
            // When no user is logged in a fixed fallback id is sent as getGoodUserID instead of an
            // empty value.
            if (!TextUtils.isEmpty(userId))
                map.put("getGoodUserID", userId);
            else
                map.put("getGoodUserID", "10009");

            String url = PostResquest.postToGet(URL.GetAllByParam4, map);
            PostResquest mRequest = new PostResquest(new HashMap<String, String>(),
                    1, url, new Response.Listener<String>() {

                public void onResponse(String response) {
                    String responseData = NetUtil.JSONTokener(response);
                    int pagecount = 0;
                    // The index is advanced before checking the page count; with PageCount 3 the
                    // first load-more asks page 1 and leaves 2, the next asks page 2 and leaves 3,
                    // and 3 <= 3 then ends paging with -1.
                    aAdapter.pageIndex++;
                    // An empty body changes nothing but the index, so no rows are appended and the
                    // loading flag is not cleared here.
                    if (responseData != null && !"".equals(responseData)) {
                        try{
                            JSONObject obj = new JSONObject(responseData);
                            // Only result 1 sets pagecount; any other result leaves 0, which skips
                            // the end-of-pages branch and lets auto load-more keep checking.
                            if (obj.getInt("result") == 1) {// 成功
                                JSONObject page =  obj.getJSONObject("page");
                                pagecount = page.getInt("PageCount");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(pagecount > 0 && pagecount <= aAdapter.pageIndex) {
                            aAdapter.pageIndex = -1;
                        }else {
                            aAdapter.checkAutoAddMore();//自动检测加载更多
                        }
                        ArrayList<FriendSpeakBean> list = ParserJson.getSpeakList(responseData);
                        aAdapter.addList(list);
                        // Clearing the flag after appending lets the wrapper start the next
                        // load-more.
                        aAdapter.isRequestLoading = false;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    aAdapter.isRequestLoading = false;
                    PostResquest.showError(mContext);
                }
            });
            // Tagging with the refresh view lets queryAllComments cancel a pending load-more, so
            // an old page cannot append onto a freshly reloaded list.
            mRequest.setTag(pull_to_refresh_all);
            SCApplication.mQueue.add(mRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads page 0 of the "all" list with the current filter, showing the refresh spinner while
     * it loads. Earlier requests tagged with the same refresh view are cancelled first. The
     * response replaces the rows, sets pageIndex to 1 or -1 from PageCount, and drives the empty
     * view only while this list is the visible one.
     */
    private void queryAllComments() {
        try {
            // The empty view is hidden while loading; the response decides again whether it shows.
            tv_none_all.setVisibility(View.GONE);
            if(!pull_to_refresh_all.isRefreshing()){
                pull_to_refresh_all.setRefreshing(true,true);
            }
            // Cancels both a previous reload and any load-more still pending for this list, since
            // all of them carry this tag.
            SCApplication.mQueue.cancelAll(pull_to_refresh_all);
            // A cancelled load-more never clears its flag, so it is reset here to let paging start
            // again after the reload.
            aAdapter.isRequestLoading = false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("platID", bean.productPlat+"");
            map.put("productID", bean.productID+"");
            map.put("noCache","1");//不要缓存
            map.put("pageIndex", "0");
            map.put("pageSize", pageSize + "");
            map.put("type",ll_all_tabs.getTag()+"");
            String userId = SharedUtil.getFriendId(mContext);
            if (!TextUtils.isEmpty(userId))
                map.put("getGoodUserID", userId);
            else
                map.put("getGoodUserID", "10009");

            PostResquest.LogURL("", URL.GetAllByParam4, map,"查询全部笔记纠错评论");
            String url = PostResquest.postToGet(URL.GetAllByParam4, map);
            PostResquest mRequest = new PostResquest(new HashMap<String, String>(), 1, url,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            String responseData = NetUtil.JSONTokener(response);
                            if (pull_to_refresh_all.isRefreshing()) {
                                pull_to_refresh_all.setRefreshing(false);
                            }
                            ArrayList<FriendSpeakBean> alist = ParserJson.getSpeakList(responseData);
                            // Only the visible list may toggle the shared empty view, otherwise
                            // the hidden list's result would override it.
                            if(isAll) {
                                if (alist != null && alist.size() > 0) {
                                    tv_none_all.setVisibility(View.GONE);
                                } else {
                                    tv_none_all.setVisibility(View.VISIBLE);
                                }
                            }
                            if (responseData != null && !"".equals(responseData)) {
                                int pagecount = 0;
                                try {
                                    JSONObject obj = new JSONObject(responseData);
                                    if (obj.getInt("result") == 1) {// 成功
                                        JSONObject page = obj.getJSONObject("page");
                                        pagecount = page.getInt("PageCount");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // More than one page means page 1 is next and auto load-more may
                                // run; with PageCount 1 or a failed parse, -1 stops paging.
                                if (pagecount > 1) {
                                    aAdapter.pageIndex = 1;
                                    aAdapter.checkAutoAddMore();//自动检测加载更多
                                } else {
                                    aAdapter.pageIndex = -1;
                                }
                                // Replaces the adapter's list instead of appending, so a reload
                                // never duplicates rows.
                                aAdapter.setList(alist);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On failure the spinner is stopped and an error is shown, but the old rows
                    // are kept.
                    if (pull_to_refresh_all.isRefreshing()) {
                        pull_to_refresh_all.setRefreshing(false);
                    }
                    PostResquest.showError(mContext);
                }
            });
            mRequest.setTag(pull_to_refresh_all);
            SCApplication.mQueue.add(mRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Next page of the current user's entries; the same as addMoreAll but with userID added so the
     * server limits the rows to that user, and driven by mAdapter.
     */
    private void addMoreMy(){
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageSize", pageSize +"");
            map.put("pageIndex", String.valueOf(mAdapter.pageIndex));
            map.put("platID", bean.productPlat+"");
            map.put("productID",bean.productID+"");
            map.put("noCache","1");//不要缓存
            map.put("type",ll_my_tabs.getTag()+"");
            String userId = SharedUtil.getFriendId(mContext);
            // Logged-in users send their own id for both fields; guests send the fixed fallback id
            // for both.
            if (!TextUtils.isEmpty(userId)) {
                map.put("getGoodUserID", userId);
                map.put("userID", userId);
            }else {
                map.put("getGoodUserID", "10009");
                map.put("userID", "10009");
            }

            String url = PostResquest.postToGet(URL.GetAllByParam4, map);
            PostResquest mRequest = new PostResquest(new HashMap<String, String>(),
                    1, url, new Response.Listener<String>() {

                public void onResponse(String response) {
                    String responseData = NetUtil.JSONTokener(response);
                    int pagecount = 0;
                    // Same index stepping as addMoreAll: advance, then stop paging with -1 once
                    // the new index reaches PageCount.
                    mAdapter.pageIndex++;
                    if (responseData != null && !"".equals(responseData)) {
                        try{
                            JSONObject obj = new JSONObject(responseData);
                            if (obj.getInt("result") == 1) {// 成功
                                JSONObject page =  obj.getJSONObject("page");
                                pagecount = page.getInt("PageCount");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(pagecount > 0 && pagecount <= mAdapter.pageIndex) {
                            mAdapter.pageIndex = -1;
                        }else {
                            mAdapter.checkAutoAddMore();//自动检测加载更多
                        }
                        ArrayList<FriendSpeakBean> list = ParserJson.getSpeakList(responseData);
                        mAdapter.addList(list);
                        mAdapter.isRequestLoading = false;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    mAdapter.isRequestLoading = false;
                    PostResquest.showError(mContext);
                }
            });
            // Tagged with the "my" refresh view, so queryMyComments can cancel it.
            mRequest.setTag(pull_to_refresh_my);
            SCApplication.mQueue.add(mRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads page 0 of the current user's entries with the "my" row's filter; it mirrors
     * queryAllComments but adds userID and drives the empty view only when isAll is false.
     */
    private void queryMyComments() {
        try {
            tv_none_all.setVisibility(View.GONE);
            if(!pull_to_refresh_my.isRefreshing()){
                pull_to_refresh_my.setRefreshing(true,true);
            }
            // Drops any earlier reload or load-more for this list before starting a new one.
            SCApplication.mQueue.cancelAll(pull_to_refresh_my);
            mAdapter.isRequestLoading = false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("platID", bean.productPlat+"");
            map.put("productID", bean.productID+"");
            map.put("noCache","1");//不要缓存
            map.put("pageIndex", "0");
            map.put("pageSize", pageSize + "");
            map.put("type",ll_my_tabs.getTag()+"");
            String userId = SharedUtil.getFriendId(mContext);
            if (!TextUtils.isEmpty(userId)) {
                map.put("getGoodUserID", userId);
                map.put("userID", userId);
            }else {
                map.put("getGoodUserID", "10009");
                map.put("userID", "10009");
            }

            PostResquest.LogURL("", URL.GetAllByParam4, map,"查询我的笔记纠错评论");
            String url = PostResquest.postToGet(URL.GetAllByParam4, map);
            PostResquest mRequest = new PostResquest(new HashMap<String, String>(), 1, url,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            String responseData = NetUtil.JSONTokener(response);
                            if (pull_to_refresh_my.isRefreshing()) {
                                pull_to_refresh_my.setRefreshing(false);
                            }
                            ArrayList<FriendSpeakBean> alist = ParserJson.getSpeakList(responseData);
                            // The empty view belongs to the "my" list only while that list is
                            // visible.
                            if(!isAll) {
                                if (alist != null && alist.size() > 0) {
                                    tv_none_all.setVisibility(View.GONE);
                                } else {
                                    tv_none_all.setVisibility(View.VISIBLE);
                                }
                            }
                            if (responseData != null && !"".equals(responseData)) {
                                int pagecount = 0;
                                try {
                                    JSONObject obj = new JSONObject(responseData);
                                    if (obj.getInt("result") == 1) {// 成功
                                        JSONObject page = obj.getJSONObject("page");
                                        pagecount = page.getInt("PageCount");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Same paging seed as the "all" list: 1 when more pages exist,
                                // otherwise -1.
                                if (pagecount > 1) {
                                    mAdapter.pageIndex = 1;
                                    mAdapter.checkAutoAddMore();//自动检测加载更多
                                } else {
                                    mAdapter.pageIndex = -1;
                                }
                                mAdapter.setList(alist);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (pull_to_refresh_my.isRefreshing()) {
                        pull_to_refresh_my.setRefreshing(false);
                    }
                    PostResquest.showError(mContext);
                }
            });
            mRequest.setTag(pull_to_refresh_my);
            SCApplication.mQueue.add(mRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载原书信息
     */
    private void initProduct() {
        try {
            // Fallback header for a type that no case matches; it is still inserted into the
            // header.
            View product = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, null);

            // Types share layouts in groups: books and question banks, video and package, live,
            // single-image articles and multi-image articles; each group sets sizes first, then
            // asks a detail request to fill the author, count and cover.
            switch (type) {
                case 0://ebook
                case 1:
                case 4://题库
                case 5:
                    // Book-style card with a fixed 84x120dp cover at the computed margins.
                    product = LayoutInflater.from(mContext).inflate(R.layout.item_single_book_track, null);
                    product.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView iv_single_pic = (ImageView) product.findViewById(R.id.iv_single_pic);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(book_w, book_h);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp1.setMargins(margin_left, 0, margin_right, 0);
                iv_single_pic.setLayoutParams(lp1);

                String imgUrl = "";
                // With no cover URL in the bean, the cover is looked up in local storage under
                // productID + "netCover".
                if(TextUtils.isEmpty(bean.coverPicUrl)){
                    imgUrl = SharedUtil.getLocalJson(mContext, bean.productID+"netCover");
                }else{
                    imgUrl = bean.coverPicUrl;
                }
                if(!TextUtils.isEmpty(imgUrl)) {
                    // Tagging the cover with its URL marks it as set; requestBookDetail and
                    // requestTkDetail replace a cover only when this tag is still null.
                    iv_single_pic.setTag(imgUrl);
                    mImageLoader.displayImage(imgUrl, iv_single_pic, options3);
                }
                TextView tv_title = (TextView) product.findViewById(R.id.tv_title);
                tv_title.setText(bean.productName+"");

                TextView tv_author = (TextView) product.findViewById(R.id.tv_author);
                TextView tv_time = (TextView) product.findViewById(R.id.tv_time);
                // Author and count start empty and are filled by the detail response.
                tv_author.setText("");
                tv_time.setText("");
                    // Question banks fetch their own detail endpoint; the other book-style types
                    // use the book detail request.
                    if(type == 4){
                        requestTkDetail(product);
                    }else{
                        requestBookDetail(product);
                    }
                // The header carries the bean and opens the product through itemClick.
                product.setTag(bean);
                product.setOnClickListener(itemClick);
                    break;
                case 2://点播视频
                case 3://大礼包
                    // Video and package cards show a type-specific background image with the
                    // product cover laid over it.
                    product = LayoutInflater.from(mContext).inflate(R.layout.item_video_package_track, null);
                    product.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView iv_single_pic1 = (ImageView) product.findViewById(R.id.iv_single_pic);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(book_w, book_h);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp2.setMargins(margin_left, 0, margin_right, 0);
                    iv_single_pic1.setLayoutParams(lp2);
                    if(type == 2)
                        iv_single_pic1.setImageResource(R.drawable.pic_vedio_bg);//背景图
                    else
                        iv_single_pic1.setImageResource(R.drawable.pic_dalibao_bg);//背景图

                    View v_bookpic_vedio = product.findViewById(R.id.v_bookpic_vedio);
                    // The overlay cover is 72x41dp, placed 5dp right of the background's left
                    // margin and 30dp from the top.
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                            DensityUtil.dip2px(mContext, 72), DensityUtil.dip2px(mContext, 41));
                    params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params3.setMargins(margin_left + DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 30),
                            0, 0);
                    v_bookpic_vedio.setLayoutParams(params3);
                    ImageView iv_vedio_pic = (ImageView) product.findViewById(R.id.iv_bookpic_vedio);

                    String vedio_book_imgUrl = "";
                    if(TextUtils.isEmpty(bean.coverPicUrl)){
                        vedio_book_imgUrl = SharedUtil.getLocalJson(mContext, bean.productID+"netCover");
                    }else{
                        vedio_book_imgUrl = bean.coverPicUrl;
                    }
                    if(!TextUtils.isEmpty(vedio_book_imgUrl)) {
                        mImageLoader.displayImage(vedio_book_imgUrl, iv_vedio_pic, options1);
                    }
                    TextView tv_title1 = (TextView) product.findViewById(R.id.tv_title);
                    tv_title1.setText(bean.productName+"");

                    TextView tv_author1 = (TextView) product.findViewById(R.id.tv_author);
                    TextView tv_time1 = (TextView) product.findViewById(R.id.tv_time);
                    tv_author1.setText("");
                    tv_time1.setText("");
                    // Video and package headers use the book detail request, which draws its cover
                    // on the overlay for these two types.
                    requestBookDetail(product);
                    product.setTag(bean);
                    product.setOnClickListener(itemClick);
                    break;
                case 6://直播
                    // Live card uses the image_w x image_h cell and a content row of the same
                    // height.
                    product = LayoutInflater.from(mContext).inflate(R.layout.item_single_live_track, null);
                    product.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView iv_single_pic2 = (ImageView) product.findViewById(R.id.iv_single_pic);
                    product.findViewById(R.id.rl_content_change).setLayoutParams(new LinearLayout.
                            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, image_h));
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(image_w, image_h);
                    lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp3.setMargins(0, 0,DensityUtil.dip2px(mContext, 16), 0);
                    iv_single_pic2.setLayoutParams(lp3);

                    TextView tv_title2 = (TextView) product.findViewById(R.id.tv_title);
                    tv_title2.setText(bean.productName+"");

                    TextView tv_author2 = (TextView) product.findViewById(R.id.tv_author);
                    TextView tv_time2 = (TextView) product.findViewById(R.id.tv_time);
                    tv_author2.setText("");
                    tv_time2.setText("");

                    TextView tv_video_time = (TextView) product.findViewById(R.id.tv_video_time);
                    ImageView iv_living = (ImageView) product.findViewById(R.id.iv_living);
                    // Duration and live icon start hidden; requestLiveDetail shows one of them
                    // depending on the stream URL.
                    tv_video_time.setVisibility(View.GONE);
                    iv_living.setVisibility(View.GONE);
                    product.setTag(bean);
                    product.setOnClickListener(itemClick);

                    // Called after the click listener is set, so a tap before the response arrives
                    // goes to itemClick, which then asks for the detail again.
                    requestLiveDetail(product);
                    break;
                case 7://视频电子文章
                case 8://图文
                case 9://导入文章
                    // Single-image article card in the same cell size as the live card.
                    product = LayoutInflater.from(mContext).inflate(R.layout.item_single_image_text_track, null);
                    product.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ImageView iv_single_pic3 = (ImageView) product.findViewById(R.id.iv_single_pic);
                    product.findViewById(R.id.rl_content_change).setLayoutParams(new LinearLayout.
                            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, image_h));
                    RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(image_w, image_h);
                    lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp4.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
                    iv_single_pic3.setLayoutParams(lp4);

                    TextView tv_title3 = (TextView) product.findViewById(R.id.tv_title);
                    tv_title3.setText(bean.productName+"");

                    TextView tv_author3 = (TextView) product.findViewById(R.id.tv_author);
                    TextView tv_time3 = (TextView) product.findViewById(R.id.tv_time);
                    tv_author3.setText("");
                    tv_time3.setText("");

                    TextView tv_video_time3 = (TextView) product.findViewById(R.id.tv_video_time);
                    product.setTag(bean);
                    product.setOnClickListener(itemClick);

                    // The video article keeps its image and loads video detail; image-text (8)
                    // hides the image; imported articles (9) keep it; 8 and 9 both load image-text
                    // detail.
                    if(type == 7){
                        iv_single_pic3.setVisibility(View.VISIBLE);
                        tv_video_time3.setVisibility(View.GONE);
                        requestVideoDetail(product);
                    }else if(type == 8){
                        iv_single_pic3.setVisibility(View.GONE);
                        tv_video_time3.setVisibility(View.GONE);
                        requestImageTextDetail(product);
                    }else if(type == 9){
                        iv_single_pic3.setVisibility(View.VISIBLE);
                        tv_video_time3.setVisibility(View.GONE);
                        requestImageTextDetail(product);
                    }
                    break;
                case 10://图文（多图）
                    // Multi-image card whose grid has columnCount columns of image_w and a single
                    // row of image_h.
                    product = LayoutInflater.from(mContext).inflate(R.layout.item_more_image_text_track, null);
                    product.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    GridView table_image = (GridView) product.findViewById(R.id.table_image);
                    LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h);
                    table_image.setLayoutParams(lp5);
                    table_image.setColumnWidth(image_w);
                    table_image.setNumColumns(columnCount);
                    table_image.setHorizontalSpacing(DensityUtil.dip2px(mContext,6));
                    // A tap on any grid image is forwarded to the card itself, so the whole card
                    // opens the product.
                    final View finalView = product;
                    table_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            finalView.performClick();
                        }
                    });

                    TextView tv_title5 = (TextView) product.findViewById(R.id.tv_title);
                    tv_title5.setText(bean.productName+"");

                    TextView tv_author5 = (TextView) product.findViewById(R.id.tv_author);
                    TextView tv_time5 = (TextView) product.findViewById(R.id.tv_time);
                    tv_author5.setText("");
                    tv_time5.setText("");
                    product.setTag(bean);
                    product.setOnClickListener(itemClick);
                    requestImageTextDetail(product);
                    break;
            }
            // Index 0 places the product card before any views already in the header.
            edv_header.addView(product, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the product named by bean according to type. Books, video and package types open the
     * ebook detail, question banks open their own detail, live and video-article types start a
     * player, and article types open a reader chosen by makeTool. Any exception is printed and
     * ignored.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                switch (type) {
                    case 0://ebook
                    case 1:
                    case 2://点播视频
                    case 3://大礼包
                    case 5:
                        OpenActivityUtils.openEbookDetail(mContext, bean.productID + "");
                        break;
                    case 4://题库
                        OpenActivityUtils.openTkDetail(mContext, bean.productID + "");
                        break;
                    case 6://直播或点播视频
                        // Live playback needs the detail first; when it is missing the user is
                        // told to wait and the request is sent again, so a later tap can play.
                        if(tempBean == null){
                            DialogUtil.showToast(mContext, "正在加载，请稍后");
                            requestLiveDetail(v);
                            return;
                        }
                        String VideoUrl = tempBean.VideoUrl;
                        // An http URL is played as on-demand video; any other URL goes to the live
                        // player.
                        if (VideoUrl != null && VideoUrl.startsWith("http")) {// 点播
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", VideoUrl);
                            bundle.putString("ebookId", bean.productID + "");
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mContext, LiveVideoPlayActivity.class);
                            mContext.startActivity(intent);
                        } else {// 直播
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", VideoUrl);
                            bundle.putString("ebookId", bean.productID + "");
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mContext, LivePlayerActivity.class);
                            mContext.startActivity(intent);
                        }
                        break;
                    case 7:
                        Intent intent2 = new Intent();
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.setClass(mContext, VideoArticlePlayActivity.class);
                        intent2.putExtra("ebookId",bean.productID+"");
                        mContext.startActivity(intent2);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        // Article readers are chosen by makeTool; any other value opens nothing.
                        if ("ImageTextPlat".equals(bean.makeTool)) {
                            Intent intent3 = new Intent();
                            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent3.setClass(mContext, ImgArticleReadActivity.class);
                            intent3.putExtra("ebookId",bean.productID+"");
                            mContext.startActivity(intent3);
                        } else if ("ZhuanFaPlat".equals(bean.makeTool)) {
                            Intent intent4 = new Intent();
                            intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent4.setClass(mContext, ImportArticleReadActivity.class);
                            intent4.putExtra("ebookId",bean.productID+"");
                            mContext.startActivity(intent4);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fetches question-bank detail with an RSA-encrypted request and fills the header's author
     * field with a fixed label and its count field with questionLoadCount. The cover is set from
     * smallCoverImageUrl only when initProduct did not already tag the image with a URL. Parse
     * errors are printed and leave the header unchanged.
     */
    private void requestTkDetail(final View v) {
        try {
            // Cancels any earlier detail request tagged with this header, so only the latest
            // response updates it.
            SCApplication.mQueue.cancelAll(v);
            JSONObject param = new JSONObject();
            param.put("id", bean.productID + "");
            // userId is added only when one is stored; the request is still sent without it.
            if(SharedUtil.getTkUserId(mContext) != null) {
                param.put("userId",SharedUtil.getTkUserId(mContext));
            }
            RSAResquest bookRequest = new RSAResquest(1, URL.GetTikuDetailsNew,
                    param, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String responseData = NetUtil.JSONTokener(response);
                        JSONObject obj = new JSONObject(responseData);
                        if (obj.has("data")) {
                            JSONObject data = obj.getJSONObject("data");
                            String questionLoadCount = data.getString("questionLoadCount");
                            TextView tv_author = (TextView) v.findViewById(R.id.tv_author);
                            TextView tv_time = (TextView) v.findViewById(R.id.tv_time);

                            tv_author.setText("示例");
                            tv_time.setText(questionLoadCount+"做题");
                            String imgUrl = data.getString("smallCoverImageUrl");
                            ImageView iv_single_pic = (ImageView) v.findViewById(R.id.iv_single_pic);
                            // A null tag means initProduct found no cover, so this response may
                            // supply it; the tag is set afterwards so later responses do not
                            // redraw it.
                            if(iv_single_pic.getTag() == null) {
                                iv_single_pic.setImageBitmap(null);
                                mImageLoader.displayImage(imgUrl, iv_single_pic, options3);
                                iv_single_pic.setTag(imgUrl);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            bookRequest.setTag(v);
            SCApplication.mQueue.add(bookRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads book detail for the header and fills the author, with any phone number masked by
     * getUserNameHideMoblie, and the read count. For video and package headers the overlay cover
     * is always replaced; for book types the cover is set only if none was set before.
     */
    private void requestBookDetail(final View v) {
        try {
            SCApplication.mQueue.cancelAll(v);
            RSAResquest bookRequest = new RSAResquest(1, URL.GetBookDetail_Include_LimitTime,
                    BookUtil.getBookRequest(mContext, bean.productID+""), new Response.Listener<String>(){
                @Override
                public void onResponse(String arg0) {
                    try {
                        BookBean book = ParserJson.bookDetailParser(NetUtil.JSONTokener(arg0),
                                bean.productID+"");
                        if (book != null) {
                            String publisher = SharedUtil.getUserNameHideMoblie(mContext ,
                                    book.getAuthor(),false);
                            String pub_year = ToolsUtil.getReadNum(book.getReadnum());
                            TextView tv_author = (TextView) v.findViewById(R.id.tv_author);
                            TextView tv_time = (TextView) v.findViewById(R.id.tv_time);

                            tv_author.setText(publisher+"");
                            tv_time.setText(pub_year+"阅读");

                            String imgUrl = book.getPic();
                            ImageView iv_single_pic = (ImageView) v.findViewById(R.id.iv_single_pic);
                            // Types 2 and 3 draw on the small overlay rather than on the
                            // background image, which keeps its fixed picture.
                            if(type == 2 || type == 3) {
                                ImageView v_bookpic_vedio = (ImageView) v.findViewById(R.id.iv_bookpic_vedio);
                                mImageLoader.displayImage(imgUrl, v_bookpic_vedio, options1);
                            }else{
                                if(iv_single_pic.getTag() == null) {
                                    iv_single_pic.setImageBitmap(null);
                                    mImageLoader.displayImage(imgUrl, iv_single_pic, options3);
                                    iv_single_pic.setTag(imgUrl);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },null);
            bookRequest.setTag(v);
            SCApplication.mQueue.add(bookRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads live detail for the header, stores it in tempBean for itemClick, and fills the author
     * and view count. An http video URL shows the formatted duration; any other URL shows the live
     * icon. The cover is drawn without a placeholder.
     */
    private void requestLiveDetail(final View v) {

        SCApplication.mQueue.cancelAll(v);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ebookId", bean.productID+"");
        PostResquest mRequest = new PostResquest(map, 1,
                URL.LiveDetail,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    BookMakeEntity book = ParserJson.getLiveDetail(NetUtil.JSONTokener(response));
                    if (book != null) {
                        // Stored before the views are filled, so itemClick can start playback even
                        // if a later view update fails.
                        tempBean = book;
                        String videoPic = book.videoPic;//封面图
                        String videoUrl = book.VideoUrl;//视频地址
                        int videoDuration = book.VideoDuration;//秒
                        String publisher = SharedUtil.getUserNameHideMoblie(mContext ,
                                book.author,false);
                        String pub_year = ToolsUtil.getReadNum(book.readCount);
                        TextView tv_author = (TextView) v.findViewById(R.id.tv_author);
                        TextView tv_time = (TextView) v.findViewById(R.id.tv_time);

                        tv_author.setText(publisher+"");
                        tv_time.setText(pub_year+"次观看");

                        TextView tv_video_time = (TextView) v.findViewById(R.id.tv_video_time);
                        ImageView iv_living = (ImageView) v.findViewById(R.id.iv_living);
                        ImageView iv_single_pic = (ImageView) v.findViewById(R.id.iv_single_pic);
                        if(videoUrl.startsWith("http")){
                            tv_video_time.setVisibility(View.VISIBLE);
                            // VideoDuration is in seconds and getTime is given milliseconds, so 90
                            // seconds becomes 90000.
                            tv_video_time.setText(ToolsUtil.getTime(videoDuration * 1000));
                            iv_living.setVisibility(View.GONE);
                        }else{
                            tv_video_time.setVisibility(View.GONE);
                            iv_living.setVisibility(View.VISIBLE);
                        }
                        mImageLoader.displayImage(videoPic, iv_single_pic, options2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        mRequest.setTag(v);
        SCApplication.mQueue.add(mRequest);
    }

    /**
     * Loads detail for a video article, stores it in tempBean, and fills the author, view count,
     * duration and cover; the duration is converted from seconds to milliseconds as in
     * requestLiveDetail.
     */
    private void requestVideoDetail(final View v) {

        SCApplication.mQueue.cancelAll(v);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ebookId", bean.productID+"");
        PostResquest mRequest = new PostResquest(map, 1,
                URL.VideoDetail,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    BookMakeEntity book = ParserJson.getVideoDetail(NetUtil.JSONTokener(response));
                    if (book != null) {
                        tempBean = book;
                        String publisher = SharedUtil.getUserNameHideMoblie(mContext ,
                                book.author,false);
                        String pub_year = ToolsUtil.getReadNum(book.readCount);
                        TextView tv_author = (TextView) v.findViewById(R.id.tv_author);
                        TextView tv_time = (TextView) v.findViewById(R.id.tv_time);

                        tv_author.setText(publisher+"");
                        tv_time.setText(pub_year+"次观看");

                        String videoPic = book.videoPic;//封面图
                        int videoDuration = book.VideoDuration;//秒
                        TextView tv_video_time = (TextView) v.findViewById(R.id.tv_video_time);
                        ImageView iv_single_pic = (ImageView) v.findViewById(R.id.iv_single_pic);

                        tv_video_time.setVisibility(View.VISIBLE);
                        tv_video_time.setText(ToolsUtil.getTime(videoDuration * 1000));
                        mImageLoader.displayImage(videoPic, iv_single_pic, options2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        mRequest.setTag(v);
        SCApplication.mQueue.add(mRequest);
    }

    /**
     * Loads image-text detail, fills the author and read count, and splits coverImg on commas into
     * image URLs. Type 10 hands all URLs to a PicsAdapter grid sized with image_h and columnCount;
     * other types show only the first URL on the single image view.
     */
    private void requestImageTextDetail(final View v) {

        SCApplication.mQueue.cancelAll(v);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ebookId", bean.productID+"");
        PostResquest mRequest = new PostResquest(map, 1,
                URL.ImageTextDetail,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    BookMakeEntity book = ParserJson.getImageTextDetail(NetUtil.JSONTokener(response));
                    if (book != null) {
                        String publisher = SharedUtil.getUserNameHideMoblie(mContext ,
                                book.author,false);
                        String pub_year = ToolsUtil.getReadNum(book.readCount);
                        TextView tv_author = (TextView) v.findViewById(R.id.tv_author);
                        TextView tv_time = (TextView) v.findViewById(R.id.tv_time);

                        tv_author.setText(publisher+"");
                        tv_time.setText(pub_year+"阅读");

                        String[] img_array = book.coverImg.split(",");
                        // Only the multi-image card has a grid, so the other types must use the
                        // single image view.
                        if(type == 10) {
                            GridView table_image = (GridView) v.findViewById(R.id.table_image);
                            table_image.setAdapter(new PicsAdapter(mContext, img_array,image_h,columnCount));
                        }else{
                            TextView tv_video_time = (TextView) v.findViewById(R.id.tv_video_time);
                            tv_video_time.setVisibility(View.GONE);
                            ImageView iv_single_pic = (ImageView) v.findViewById(R.id.iv_single_pic);
                            if(img_array == null || img_array.length == 0){
                                iv_single_pic.setVisibility(View.GONE);
                            }else {
                                iv_single_pic.setVisibility(View.VISIBLE);
                                mImageLoader.displayImage(img_array[0], iv_single_pic, options2);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        mRequest.setTag(v);
        SCApplication.mQueue.add(mRequest);
    }

    /**
     * RecyclerView adapter over FriendSpeakBean rows that chooses an error, comment or note layout
     * from each row's talk type. Every bind goes through setPublicInfo for the avatar, name,
     * likes, replies and collapsible text, then adds the type-specific quote or pictures. The list
     * can be replaced or appended by the LoadMoreAdapter listener, and deleteTalk removes rows
     * from it directly.
     */
    private class SpeakAdapter extends RecyclerView.Adapter {

        /**
         * Arrow icons for the expand/collapse label, bounded once to 12x12dp so
         * setCompoundDrawables can use them directly.
         */
        private Drawable up;
        private Drawable down;

        /**
         * Replaced by the list passed to the constructor and later by setList, so the adapter
         * works on the caller's list rather than a copy.
         */
        private ArrayList<FriendSpeakBean> mList = new ArrayList<>();

        public SpeakAdapter(ArrayList<FriendSpeakBean> list) {
            mList = list;

            up = mContext.getResources().getDrawable(R.drawable.ic_comment_up);
            down = mContext.getResources().getDrawable(R.drawable.ic_comment_down);
            up.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
                    DensityUtil.dip2px(mContext, 12));
            down.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
                    DensityUtil.dip2px(mContext, 12));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The empty layout is the fallback for view type -1, which getItemViewType returns for
            // an unknown talk type.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_error_info, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_info, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_note_info, parent, false);
                    break;
            }
            MyViewHolder holder = new MyViewHolder(view, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            final FriendSpeakBean bean = mList.get(position);
            switch (getItemViewType(position)) {
                // Error reports: the quote, switch and question list are reset first because
                // holders are recycled and may carry state from another row.
                case 1:
                    setPublicInfo(myHolder,bean);
                    myHolder.lv_questionlist.setVisibility(View.GONE);
                    myHolder.ll_switch_quotes.setVisibility(View.GONE);
                    myHolder.ll_quote.setVisibility(View.GONE);
                    myHolder.iv_switch_quotes.setBackgroundResource(R.drawable.ic_comment_down);
                    // Platform "1" quotes the cut-out text; platform "3" quotes questions through
                    // showQuote; other platforms show no quote.
                    if(bean.getProductPlat().equals("1")) {
                        String cutOut = bean.getCutOut();
                        if(!TextUtils.isEmpty(cutOut)) {
                            myHolder.ll_quote.setVisibility(View.VISIBLE);
                            myHolder.tv_question_content.setText(cutOut);
                        }
                    }else if (bean.getProductPlat().equals("3")) {
                        ArrayList<QuestionBean> list = bean.getQuestionList();
                        if(list != null && list.size() > 0) {
                            myHolder.ll_quote.setVisibility(View.VISIBLE);
                            showQuote(myHolder,bean);
                        }
                    }

                    // Tapping the quote toggles the question list: the first tap shows the paper
                    // name and a full QuestionAdapter list with its height measured; the next tap
                    // restores the quote and hides the list.
                    myHolder.tv_question_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bean.getQuestionList() != null && bean.getQuestionList().size() > 0) {
                                myHolder.tv_question_content.setText(bean.getQuestionList().get(0).getPaper());
                                if (myHolder.lv_questionlist.getVisibility() == View.GONE) {
                                    QuestionAdapter adapter = new QuestionAdapter(mContext, bean.getQuestionList());
                                    myHolder.lv_questionlist.setFocusable(false);
                                    myHolder.lv_questionlist.setAdapter(adapter);
                                    // The list height is set explicitly so every question row
                                    // shows inside the item.
                                    setQuestionListHeight(myHolder.lv_questionlist, adapter);
                                    myHolder.lv_questionlist.setVisibility(View.VISIBLE);
                                    myHolder.iv_switch_quotes.setBackgroundResource(R.drawable.ic_comment_up);
                                } else if(myHolder.ll_switch_quotes.getVisibility() == View.VISIBLE){
                                    showQuote(myHolder,bean);
                                    myHolder.lv_questionlist.setVisibility(View.GONE);
                                    myHolder.iv_switch_quotes.setBackgroundResource(R.drawable.ic_comment_down);
                                }
                            }
                        }
                    });
                    myHolder.ll_switch_quotes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The switch row forwards to the quote's click handler, so both toggle
                            // the same way.
                            myHolder.tv_question_content.performClick();
                        }
                    });
                    break;
                case 2:
                    setPublicInfo(myHolder,bean);
                    // Three thumbnails share the width left after 110dp of margins; for 1080 px at
                    // density 3 that is (1080-330)/3 = 250 px.
                    int itemWidth = (width - DensityUtil.dip2px(mContext, 110)) / 3;//图片宽度
                    int pic_count = bean.getImages().size();//图片数量
                    if(pic_count == 0){
                        myHolder.iv_pic_single.setVisibility(View.GONE);
                        myHolder.tablegrid.setVisibility(View.GONE);
                    }else if(pic_count == 1){
                        myHolder.iv_pic_single.setVisibility(View.VISIBLE);
                        myHolder.tablegrid.setVisibility(View.GONE);
                        // Each image entry holds comma-separated parts and the second part is used
                        // as the thumbnail; setImageSize reads the display size from its
                        // underscore-separated name.
                        String[] picUrls = bean.getImages().get(0).split(",");
                        setImageSize(picUrls[1], myHolder.iv_pic_single, 50);
                        mImageLoader.displayImage(picUrls[1], myHolder.iv_pic_single, options2);
                    }else if (pic_count == 4){
                        myHolder.iv_pic_single.setVisibility(View.GONE);
                        myHolder.tablegrid.setVisibility(View.VISIBLE);
                        int grid_w = itemWidth*2 + DensityUtil.dip2px(mContext, 5);
                        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(grid_w,grid_w);
                        myHolder.tablegrid.setLayoutParams(lp6);
                        myHolder.tablegrid.setNumColumns(2);
                        myHolder.tablegrid.setColumnWidth(itemWidth);
                        PicAdapter adapter = new PicAdapter(mContext, bean.getImages(),itemWidth);
                        myHolder.tablegrid.setAdapter(adapter);
                    }else{
                        myHolder.iv_pic_single.setVisibility(View.GONE);
                        myHolder.tablegrid.setVisibility(View.VISIBLE);
                        // Other counts use three columns with row_count = ceil(n/3); five pictures
                        // give 2 rows, width 3*250 + 2*15 = 780 and height 2*250 + 5*3 = 515.
                        int row_count = (pic_count-1)/3 +1;
                        int grid_w = itemWidth*3 + DensityUtil.dip2px(mContext, 5)*(pic_count<=2?1:2);
                        int grid_h = itemWidth * row_count + 5*(row_count+1);
                        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(grid_w,grid_h);
                        myHolder.tablegrid.setLayoutParams(lp7);
                        myHolder.tablegrid.setNumColumns(3);
                        myHolder.tablegrid.setColumnWidth(itemWidth);
                        PicAdapter adapter = new PicAdapter(mContext, bean.getImages(),itemWidth);
                        myHolder.tablegrid.setAdapter(adapter);
                    }
                    break;
                case 3:
                    // Notes show the cut-out as a quote only when it is not empty.
                    setPublicInfo(myHolder,bean);
                    String cutOut = bean.getCutOut();
                    if(TextUtils.isEmpty(cutOut)) {
                        myHolder.ll_quote.setVisibility(View.GONE);
                    }else{
                        myHolder.ll_quote.setVisibility(View.VISIBLE);
                        myHolder.tv_question_content.setText(cutOut);
                    }
                    break;
            }
        }

        /**
         * Binds the parts shared by all three talk types: the author, time, place, like state,
         * reply list, like names and the body text with its collapse logic. It also wires the
         * like, expand, copy, delete and reply buttons to the bean and this holder. Likes update
         * the bean and row at once without waiting for the server.
         */
        private void setPublicInfo(final MyViewHolder holder,final FriendSpeakBean bean) {
            //头像姓名
            if (!TextUtils.isEmpty(bean.getUserID()) && !(bean.getUserID().equals("0"))) {
                mImageLoader.displayImage(bean.getUserHead(),
                        holder.user_head, options4);
                holder.tv_friendname.setText(bean.getNickName());
                // The current user's own entries show the delete button and a fixed name in place
                // of the nickname.
                if (bean.getUserID().equals(SharedUtil.getFriendId(mContext))) {// 是自己的
                    holder.iv_delete.setVisibility(View.VISIBLE);
                    holder.tv_friendname.setText("我");
                } else {
                    holder.iv_delete.setVisibility(View.GONE);
                }
            } else {
                // An empty or "0" user id gets the app icon and a fixed display name.
                holder.user_head.setImageResource(R.drawable.ic_launch);
                holder.tv_friendname.setText("示例学堂");
            }
            holder.tv_talkTime.setText(bean.getTalkTime());
            // Address is preferred; the device name is shown only when no address is set.
            if(!TextUtils.isEmpty(bean.getAddress())){
                holder.tv_device.setText(bean.getAddress());
            }else{
                holder.tv_device.setText(bean.getDevice());
            }
            //点赞状态
            if (bean.isLove()) {
                holder.iv_love.setSelected(true);
            } else {
                holder.iv_love.setSelected(false);
            }

            //刷新评论回复
            if (bean.getReplies() != null && bean.getReplies().size() > 0) {
                holder.lv_replay_list.setVisibility(View.VISIBLE);
                ReplyAdapter adapter = new ReplyAdapter(mContext,
                        bean.getReplies(),holder,bean);
                holder.lv_replay_list.setAdapter(adapter);
            } else {
                holder.lv_replay_list.setVisibility(View.GONE);
            }
            //刷新喜欢人
            refleshLove(bean,holder);

            // Runs after refleshLove so the divider and container follow the new like and reply
            // visibility.
            setReplyLoveState(holder);
            //点赞
            holder.iv_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = SharedUtil.getFriendId(mContext);
                    // Unlike: posts AddBad without waiting, lowers both counts by one, and removes
                    // the current user from the like list; if the id appears more than once, only
                    // the last match is removed.
                    if (bean.isLove()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("talkID", bean.getTalkID());
                        if (!TextUtils.isEmpty(userId)){
                            map.put("userID", userId);
                        }else{
                            userId = "10009";
                            map.put("userID", userId);
                        }
                        // Token is the 32-character MD5 of the action name, user id and a fixed
                        // salt, joined by underscores.
                        map.put("token", MD5Util.md5To32("AddBad" + "_" + userId + "_" + "YOUR_TOKEN_SALT"));
                        PostResquest mRequest = new PostResquest(map, 1, URL.AddBad,
                                new Response.Listener<String>() {
                                    public void onResponse(String response) {
                                    }
                                }, null);
                        SCApplication.mQueue.add(mRequest);


                        int love_count = bean.getLoveCount();
                        int good_count = bean.getGood();
                        bean.setLoveCount(love_count - 1);
                        bean.setGood(good_count - 1);
                        bean.setLove(false);
                        ArrayList<FriendBean> loveUsers = bean.getLoveUsers();
                        int index = -1;
                        for(int i = 0;i< loveUsers.size();i++){
                            if(loveUsers.get(i).getId().equals(userId)){
                                index = i;
                            }
                        }
                        if(index >= 0)
                            loveUsers.remove(index);
                        bean.setLoveUsers(loveUsers);
                        refleshLove(bean, holder);
                        setReplyLoveState(holder);

                        holder.iv_love.setSelected(false);
                    } else {
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("talkID", bean.getTalkID());
                        String loveName = SharedUtil.getNickName(mContext);
                        // A phone-number nickname keeps its first three characters and everything
                        // from the eighth on, so "13812345678" becomes "138****5678".
                        if (ToolsUtil.checkMobile(loveName))
                            loveName = loveName.substring(0, 3) + "****" + loveName.substring(7);

                        if (userId != null && !userId.equals("")){
                            map1.put("userID", userId);
                        }else {
                            map1.put("userID", "10009");
                            userId = "10009";
                            // Guests like under the fallback id and a fixed guest name.
                            loveName = "游客";
                        }
                        map1.put("token", MD5Util.md5To32("AddGood" + "_" + userId + "_" + "YOUR_TOKEN_SALT"));
                        PostResquest mRequest1 = new PostResquest(map1, 1,
                                URL.AddGood,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                    }
                                }, null);
                        SCApplication.mQueue.add(mRequest1);

                        int love_count = bean.getLoveCount();
                        int good_count = bean.getGood();
                        // Like: both counts go up by one and the user is appended to the like
                        // list, so refleshLove shows the name at once.
                        bean.setLoveCount(love_count + 1);
                        bean.setGood(good_count + 1);
                        bean.setLove(true);
                        ArrayList<FriendBean> loveUsers = bean.getLoveUsers();
                        FriendBean friendBean = new FriendBean();
                        friendBean.setId(userId);
                        friendBean.setName(loveName);
                        loveUsers.add(friendBean);
                        bean.setLoveUsers(loveUsers);
                        refleshLove(bean, holder);
                        setReplyLoveState(holder);

                        holder.iv_love.setSelected(true);
                    }
                }
            });
            // Emoji codes in the content are replaced with image spans before display.
            SpannableString text = ToolsUtil.replaceEmoji(mContext, bean.getContent());
            holder.tv_content.setText(text);

            // A null tag marks the text as not yet measured; the pre-draw pass stores the line
            // count in it when done.
            holder.tv_content.setTag(null);
            // 13 lines is one more than the 12-line cut-off, so getLineCount can report more than
            // 12 for long text; the view stays invisible meanwhile to hide the resize.
            holder.tv_content.setMaxLines(13);
            holder.tv_content.setVisibility(View.INVISIBLE);//先隐藏 为了取值
            // Measures the line count once on the next draw and removes itself at once, since a
            // pre-draw listener would otherwise run on every frame.
            holder.itemView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            holder.itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if(holder.tv_content.getTag() == null) {
                                //onPreDraw执行多次 执行一次就够了
                                int cont_count = holder.tv_content.getLineCount();
                                // More than 12 lines: the text is cut to one line, the expand
                                // label is hidden, and a tap opens the full content in
                                // AllTextActivity.
                                if (cont_count > 12) {
                                    holder.tv_content.setMaxLines(1);
                                    holder.tv_content.setBackgroundResource(R.drawable.list_friend_selector);
                                    holder.tv_up_down.setVisibility(View.GONE);
                                    holder.tv_content
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        Intent intent = new Intent(
                                                                mContext,
                                                                AllTextActivity.class);
                                                        intent.putExtra(
                                                                "content",
                                                                bean.getContent());
                                                        intent.putExtra(
                                                                "LEFT_TITLE",
                                                                "返回");
                                                        mContext.startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } else if (cont_count > 6) {
                                    holder.tv_up_down.setVisibility(View.VISIBLE);
                                    if (holder.tv_up_down.getText().toString().equals("展开")) {
                                        holder.tv_content.setMaxLines(6);
                                        holder.tv_up_down.setCompoundDrawables(null, null, down, null);
                                    } else {
                                        holder.tv_up_down.setCompoundDrawables(null, null, up, null);
                                        holder.tv_content.setMaxLines(12);
                                    }
                                } else {
                                    holder.tv_up_down.setVisibility(View.GONE);
                                    holder.tv_content.setMaxLines(6);
                                }
                                holder.tv_content.setVisibility(View.VISIBLE);
                                holder.tv_content.setTag(cont_count);
                            }
                            return true;
                        }
                    });

            //展开或收起
            holder.tv_up_down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles between 6 and 12 lines and flips both the label text and the arrow.
                    if (holder.tv_up_down.getText().toString().equals("展开")) {
                        holder.tv_up_down.setText("收起");
                        holder.tv_up_down.setCompoundDrawables(null, null, up, null);
                        holder.tv_content.setMaxLines(12);
                    } else {
                        holder.tv_up_down.setText("展开");
                        holder.tv_up_down.setCompoundDrawables(null, null, down, null);
                        holder.tv_content.setMaxLines(6);
                    }
                }
            });

            // Long press offers copying the content; returning false lets other long-press
            // handling still run.
            holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onTextLongClick(holder.tv_content);
                    return false;
                }
            });
            //删除说说
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletion is offered only for the user's own entries, where setPublicInfo
                    // made the button visible.
                    if (holder.iv_delete.getVisibility() == View.VISIBLE) {
                        alert = DialogUtil.showOption(mContext, "删 除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                deleteTalk(bean);
                            }
                        });
                    }
                }
            });
            //打开评论框
            holder.iv_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the outer nested scroll before the reply panel opens.
                    maintypeView.onNestedScrollEnd();//开启一级列表滑动

                    if(replyView != null){
                        replyView.onCommentBtnClick(holder, bean);
                    }
                }
            });
        }

        /**
         * Sets the quote text to question content with image tags stripped and the rest parsed as
         * HTML. With one question that question is shown; with several, each question marked as
         * feedback is written in turn, so the last marked one remains. The switch views are made
         * visible so the quote can expand into the full list.
         */
        protected void showQuote(final MyViewHolder holder,final FriendSpeakBean bean) {
                holder.iv_switch_quotes.setVisibility(View.VISIBLE);
            holder.ll_switch_quotes.setVisibility(View.VISIBLE);
                if (bean.getQuestionList().size() == 1) {
                    String originQuestion = bean.getQuestionList().get(0).getQuestionContent();
                    StringBuilder builder = new StringBuilder(originQuestion);
                    // removeImg deletes one tag per call, so the loop repeats until no "<img" is
                    // left.
                    while (builder.indexOf("<img") != -1) {
                        builder = removeImg(builder);
                    }
                    holder.tv_question_content.setText(Html.fromHtml(builder.toString()));
                }
                if (bean.getQuestionList().size() > 1) {
                    for (QuestionBean item : bean.getQuestionList()) {
                        if (item.isIsFeedback()) {
                            String originQuestion = item.getQuestionContent();
                            StringBuilder builder = new StringBuilder(originQuestion);
                            while (builder.indexOf("<img") != -1) {
                                builder = removeImg(builder);
                            }
                            holder.tv_question_content.setText(Html.fromHtml(builder.toString()));
                        }
                    }
                }
        }

        /**
         * Deletes the first "<img" tag from the builder and returns the same builder. "a<img
         * src=x/>b" has start 1 and "/>" at 11, so characters 1 to 12 go, leaving "ab". Without
         * "/>" the tag ends at the next ">", and with neither the rest of the text is removed, so
         * the caller's loop always ends.
         */
        protected StringBuilder removeImg(StringBuilder builder) {
            int start = builder.indexOf("<img");
            int end = builder.indexOf("/>", start);
            if (end == -1) {
                int close = builder.indexOf(">", start);
                return builder.delete(start, close == -1 ? builder.length() : close + 1);
            }
            return builder.delete(start, end + 2);
        }

        /**
         * Maps the talk type label to 1 (error report), 2 (comment) or 3 (note); any other label
         * gives -1, which binds to the empty layout and skips every case in onBindViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            String type = mList.get(position).getTalkType();
            switch (type) {
                case "纠错":
                    return 1;
                case "评论":
                    return 2;
                case "笔记":
                    return 3;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the wrapper can ask for the count before any data is
            // set.
            return mList == null ? 0 : mList.size();
        }

        /**
         * Keeps the given list itself, so later changes to it, such as deleteTalk's removals, show
         * up in the adapter.
         */
        public void setList(ArrayList<FriendSpeakBean> list) {
            try{
                mList = list;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Appends in place; a null list throws inside addAll, and the exception is printed and the
         * rows are left unchanged.
         */
        public void addList(ArrayList<FriendSpeakBean> list) {
            try{
                mList.addAll(list);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Returns the index of the first row with the same talkID, or -1 when none matches;
         * deleteTalk uses it to find the row in each list.
         */
        public int getItemPosition(FriendSpeakBean fBean) {
            int index = -1;
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getTalkID().equals(fBean.getTalkID())) {
                    return i;
                }
            }
            return index;
        }
    }

    /**
     * Posts deletion of the talk with a token made from the current user id. On a result of "1" it
     * removes the row by talkID from both lists, shows the empty view when the visible list
     * becomes empty, and reloads the counts. On failure, or any other result, it shows a failure
     * toast and leaves the lists unchanged.
     */
    private void deleteTalk(final FriendSpeakBean fb) {
        String userID = SharedUtil.getFriendId(mContext);
        Map<String, String> map = new HashMap<String, String>();

        map.put("talkID", fb.getTalkID());
        map.put("userID", userID);
        map.put("token", MD5Util.md5To32("DeleteTalk" + "_" + userID + "_" + "YOUR_TOKEN_SALT"));
        PostResquest mRequest = new PostResquest(map, 1, URL.DeleteTalk,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(arg0));
                            if (result == null || !"1".equals(result[0])) {
                                DialogUtil.showToast(mContext, "删除失败");
                                return;
                            }
                            DialogUtil.showToast(mContext, "已删除");
                            // The same talk may be in both lists, so each wrapper's SpeakAdapter
                            // is searched and updated separately.
                            int position = ((SpeakAdapter)(mAdapter.adapter)).getItemPosition(fb);
                            if (position >= 0) {
                                ((SpeakAdapter)(mAdapter.adapter)).mList.remove(position);
                                mAdapter.notifyDataSetChanged();
                                // The empty view is shown only for the list on screen; otherwise
                                // auto load-more may fetch rows to fill the gap.
                                if(((SpeakAdapter)(mAdapter.adapter)).mList.size() == 0 && !isAll){
                                    tv_none_all.setVisibility(View.VISIBLE);
                                }else{
                                    mAdapter.checkAutoAddMore();
                                }
                            }
                            position = ((SpeakAdapter)(aAdapter.adapter)).getItemPosition(fb);
                            if (position >= 0) {
                                ((SpeakAdapter)(aAdapter.adapter)).mList.remove(position);
                                aAdapter.notifyDataSetChanged();
                                if(((SpeakAdapter)(aAdapter.adapter)).mList.size() == 0 && isAll){
                                    tv_none_all.setVisibility(View.VISIBLE);
                                }else{
                                    aAdapter.checkAutoAddMore();
                                }
                            }
                            // Counts are reloaded from the server rather than decremented locally.
                            initCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                DialogUtil.showToast(mContext, "删除失败");
            }
        });

        SCApplication.mQueue.add(mRequest);
    }

    /**
     * Shows up to three liker names after a heart icon, adding a "and N people" suffix when the
     * like count is above 3; the row is hidden when there is no like or no liker. The HTML string
     * gives the colours, while a plain copy built in step with it gives the character positions
     * for the spans, because the parsed text matches the plain copy. The leading "i" is a
     * placeholder character that the heart ImageSpan covers.
     */
    private void refleshLove(FriendSpeakBean bean,MyViewHolder holder) {
        if (bean.getLoveCount() > 0 && bean.getLoveUsers().size() > 0) {
            try {
                holder.ll_love_users.setVisibility(View.VISIBLE);
                TextView tv_love_users = (TextView) holder.ll_love_users
                        .findViewById(R.id.tv_love_users);
                ArrayList<FriendBean> loveUsers = bean.getLoveUsers();

                String message_format = "";
                if (bean.getGood() > 3) {
                    message_format += ("<font color=#666666>" + "等" + bean
                            .getGood() + "人觉得很赞</font>");
                }
                String message1 = "i";

                String message = "<font color=#ce8d8d>" + "i" + "</font>";
                // At most three names are shown; with two likers loop is 2.
                int loop = loveUsers.size() < 3 ? loveUsers.size() : 3;
                for (int i = 0; i < loop; i++) {
                    String name = loveUsers.get(i).getName();
                    if (name == null || name.equals("")) {
                        continue;
                    }
                    //打点
                    if (ToolsUtil.isMobile(name)) {
                        name = name.substring(0, 3) + "****" + name.substring(7);
                    }

                    // The last shown name gets no comma: index 2, or the last entry when there are
                    // fewer than three.
                    if (i == 2 || i == loveUsers.size() - 1) {
                        message += "<font color=#ce8d8d>" + name + "</font>";
                        message1 += name;
                    } else {
                        message += "<font color=#ce8d8d>" + name + "</font>"+ "<font color=#ce8d8d>," + "</font>" ;
                        message1 += name + ",";
                    }
                }

                message += message_format;
                message1 += message_format;
                SpannableString ss = new SpannableString(Html.fromHtml(message));
                // Spans are found by searching the plain copy; for likers A and B it is "iA,B", so
                // A spans 1 to 2 and B spans 3 to 4.
                for (int i = 0; i < loop; i++) {
                    String name = loveUsers.get(i).getName();
                    if(!TextUtils.isEmpty(name)){
                        //打点
                        if (ToolsUtil.isMobile(name)) {
                            name = name.substring(0, 3) + "****" + name.substring(7);
                        }
                        // The clickable span only recolours the name and removes the underline;
                        // its click does nothing.
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#ce8d8d"));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                            @Override
                            public void onClick(android.view.View widget) {
                            }
                        }, message1.indexOf(name), message1.indexOf(name) + name.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_loved_users);
                drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
                // The 16dp heart replaces character 0, the placeholder "i".
                ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_love_users.setText(ss);
                // LinkMovementMethod is needed for the clickable spans to take their colour and
                // touch handling.
                tv_love_users.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.ll_love_users.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the middle divider only when both the like names and the replies are visible, and the
     * container when either is; callers run it after any change to those two views.
     */
    public void setReplyLoveState(MyViewHolder holder) {
        if(holder.ll_love_users.getVisibility() == View.VISIBLE
                && holder.lv_replay_list.getVisibility()== View.VISIBLE){
            holder.middle_line.setVisibility(View.VISIBLE);
        }else{
            holder.middle_line.setVisibility(View.GONE);
        }

        if((holder.ll_love_users.getVisibility() == View.VISIBLE)
                || (holder.lv_replay_list.getVisibility() == View.VISIBLE)){
            holder.ll_love_replay.setVisibility(View.VISIBLE);
        }else{
            holder.ll_love_replay.setVisibility(View.GONE);
        }
    }
    /**
     * Opens a single "copy" option for the text view; choosing it closes the dialog and puts the
     * plain text on the clipboard.
     */
    private void onTextLongClick(final TextView tv_content) {
        try {
            alert = DialogUtil.showOption(mContext, "复 制", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    ClipData data = ClipData.newPlainText("text", tv_content.getText().toString());
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(data);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sizes a single picture from the size in its name, such as "x_300_200.jpg", giving 300 by 200
     * in dp. The size is scaled up to at least 60x90dp and then down to at most 120x180dp, keeping
     * the aspect ratio, so the maximum wins. At density 3, 900x600 px becomes 360x240 px.
     * pageCount is used as the left margin in dp, and a name without "_" is left at its current
     * size.
     */
    private void setImageSize(String info, ImageView imageView, int pageCount) {
        float minWidth = 60;
        float minHeight = 90;
        float maxWidth = 120;
        float maxHeight = 180;

        try {
            if (!info.contains("_")) return;
            String[] array = info.split("_");
            String width = array[1];
            String height = array[2];
            // The height part ends at the extension dot; a name without a dot throws here and the
            // exception is caught, leaving the size unchanged.
            height = height.substring(0, height.indexOf("."));

            float wi = Float.parseFloat(width);
            float hi = Float.parseFloat(height);

            float fw = DensityUtil.dip2px(mContext, wi);
            float fh = DensityUtil.dip2px(mContext, hi);
            float fRate = fw / fh;

            int iminW = DensityUtil.dip2px(mContext, minWidth);
            int iminH = DensityUtil.dip2px(mContext, minHeight);
            int imaxW = DensityUtil.dip2px(mContext, maxWidth);
            int imaxH = DensityUtil.dip2px(mContext, maxHeight);

            //放大
            if (fw < iminW) {
                fw = iminW;
                fh = fw / fRate;
            }
            if (fh < iminH) {
                fh = iminH;
                fw = fh * fRate;
            }
            //缩小
            if (fw > imaxW) {
                fw = imaxW;
                fh = fw / fRate;
            }
            if (fh > imaxH) {
                fh = imaxH;
                fw = fh * fRate;
            }

            int width_ = (int) fw;
            int height_ = (int) fh;
            LinearLayout.LayoutParams linearParams =  new LinearLayout.LayoutParams(width_, height_);
            linearParams.leftMargin = DensityUtil.dip2px(mContext,pageCount);
            imageView.setLayoutParams(linearParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a bitmap into an inline HTML image. The placeholder gets a fixed 64x64 px box, while
     * other images are scaled to the display density, converted with dip2px and capped at the text
     * width, which is the screen minus 122dp. With 1080 px at density 3 the cap is 714, so 900x450
     * becomes 714x357.
     */
    private Drawable getHtmlDrawable(Bitmap bit){
        BitmapDrawable drawable = new BitmapDrawable(bit);
        if(bit == imagebip){
            drawable.setBounds(0,0,64,64);
        }else{
            drawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
            int drawable_width = DensityUtil.dip2px(mContext,drawable.getIntrinsicWidth());
            int drawable_height = DensityUtil.dip2px(mContext,drawable.getIntrinsicHeight());
            if(drawable_width > width-DensityUtil.dip2px(mContext,122)){
                drawable_height = drawable_height*(width-DensityUtil.dip2px(mContext,122))/drawable_width;
                drawable_width = width-DensityUtil.dip2px(mContext,122);
            }
            drawable.setBounds(0,0,drawable_width,drawable_height);
        }
        return drawable;
    }
    /**
     * Renders HTML with inline images from the ImageLoader cache. An image not yet cached is
     * loaded in the background and shown as the placeholder, and once it loads the whole HTML is
     * rendered again so getImageCache can return it. This repeats until the cache lookup finds
     * each image.
     */
    private void setHtmlText(final TextView tv, final String html) {
        tv.setText(Html.fromHtml(html , new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {// source就是url地址
                Bitmap bitmap = ToolsUtil.getImageCache(mImageLoader, source,
                        true, true);
                if (bitmap == null) {
                    mImageLoader.loadImage(source, options2,new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage != null){
                                // The text is rendered again only when the load produced a bitmap;
                                // a failed load leaves the placeholder in place.
                                setHtmlText(tv,html);
                            }
                        }
                    });
                    BitmapDrawable drawable = new BitmapDrawable(imagebip);
                    drawable.setBounds(0,0,64,64);
                    return drawable;
                }

                return getHtmlDrawable(bitmap);
            }

        }, null));
    }

    /**
     * Sets the list's height to the sum of its rows so every answer shows without the list
     * scrolling itself. Each row is measured at the exact text width (screen minus 122dp) with an
     * unspecified height, since a 0 measure spec is UNSPECIFIED.
     */
    private void setAnswerListHeight(ListView listView, AnswerAdapter listAdapter) {

        int totalHeight = 0;
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem != null) {
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(width - DensityUtil.dip2px(mContext,122),
                            View.MeasureSpec.EXACTLY), 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Same measuring as setAnswerListHeight but at the screen minus 115dp, and it adds 14dp to the
     * height it sets. The returned value is the plain sum without those 14dp.
     */
    public int setQuestionListHeight(ListView listView, QuestionAdapter listAdapter) {

        int totalHeight = 0;
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem != null) {
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(width - DensityUtil.dip2px(mContext,115),
                            View.MeasureSpec.EXACTLY), 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + DensityUtil.dip2px(mContext,14);
        listView.setLayoutParams(params);
        return totalHeight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            //选择图片返回
            if (resultCode == RESULT_OK && requestCode == 17) {
                if (data.getData() != null) {
                    if (replyView != null) {
                        replyView.onSelectPhotoBack(data);
                    }
                }
            }
            // Only the composer's success result reloads both lists and the counts, so cancelling
            // the composer triggers no request.
            if (resultCode == RESULT_OK && requestCode == Request_Result_Code.REQUEST_SPEEK && data != null
                    && "BookInfoPubulishOK".equals(data.getStringExtra("result"))) {//在产品详情发表了说说
                queryMyComments();
                queryAllComments();
                initCount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Called after local handling in every case, so the base permission activity still sees
        // each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The reply panel handles back first and, when it reports true, the screen stays open.
        if(replyView != null){
            if (replyView.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * ListView adapter for the replies under one talk. It keeps the talk's holder and bean so a
     * reply can be deleted, or answered through the reply panel, and that row redrawn. Each row
     * shows the author text, reply content with emoji, time and pictures, with an "official"
     * variant for replyUserType "1".
     */
    public class ReplyAdapter extends BaseAdapter {

        private ArrayList<ReplyBean> mlist;
        private LayoutInflater inflater;
        private MyViewHolder rootHolder;
        private FriendSpeakBean fBean;

        public ReplyAdapter(Context mContext, ArrayList<ReplyBean> list,MyViewHolder holder,
                            FriendSpeakBean fb) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlist = list;
            rootHolder = holder;
            fBean = fb;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder groupViewHolder = null;
            // Standard holder reuse: views are found once per inflated row and kept in the tag.
            if (convertView == null) {
                groupViewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.reply_info_test, null);
                groupViewHolder.user_head = (ImageView)convertView.findViewById(R.id.user_head);
                groupViewHolder.tv_friendname = (TextView)convertView.findViewById(R.id.tv_friendname);
                groupViewHolder.tv_talkTime = (TextView)convertView.findViewById(R.id.tv_talkTime);
                groupViewHolder.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_content);

                groupViewHolder.tv_sc_msg1 = (TextView)convertView.findViewById(R.id.tv_sc_msg1);
                groupViewHolder.tv_sc_msg2 = (TextView)convertView.findViewById(R.id.tv_sc_msg2);
                groupViewHolder.iv_pic_single = (ImageView)convertView.findViewById(R.id.iv_pic_single);
                groupViewHolder.linearLayout_gridtableLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout_gridtableLayout);
                groupViewHolder.tablegrid = (GridView)convertView.findViewById(R.id.tablegrid);
                groupViewHolder.fl_pic_list = (FrameLayout)convertView.findViewById(R.id.fl_pic_list);
                groupViewHolder.ll_rootView = (LinearLayout)convertView.findViewById(R.id.ll_rootView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (ViewHolder) convertView.getTag();
            }
            final ReplyBean bean = mlist.get(position);
            if (bean != null) {
                if (!bean.equals("")) {
                    String nameString = "";

                    final ViewHolder finalGroupViewHolder = groupViewHolder;
                    // Long press on a reply offers copying its text, as on the main content.
                    groupViewHolder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            onTextLongClick(finalGroupViewHolder.tv_content);
                            return false;
                        }
                    });

                    String message = "";
                    String message_ = "";
                    // Type "0" is a plain reply, giving "name："; type "1" answers someone, giving
                    // "name回复toName：". nameString mirrors the visible text so span positions can
                    // be found in it.
                    if (bean.getReplyType().equals("0")) {// 评论
                        nameString = bean.getNickName() + "：";
                        message = "<font color=#ce8d8d>" + bean.getNickName()+ "</font>"  + "<font color=#ce8d8d>" + "：" + "</font>";
                    } else if (bean.getReplyType().equals("1")) {// 回复
                        nameString = bean.getNickName() + "回复" + bean.getToNickName() + "：";
                        message += "<font color=#ce8d8d>"+ bean.getNickName()+ "</font>"  +
                                "<font color=#333333>" + "回复" + "</font>"
                                + "<font color=#ce8d8d>" + bean.getToNickName()+ "</font>" +
                                "<font color=#ce8d8d>" + "：" + "</font>" ;
                    }
                    // Official replies replace the nickname in both strings with a fixed label and
                    // a red colour.
                    if(bean.getReplyUserType().equals("0")){
                        groupViewHolder.tv_sc_msg1.setVisibility(View.GONE);
                        groupViewHolder.tv_sc_msg2.setVisibility(View.GONE);
                    }else if(bean.getReplyUserType().equals("1")) {
                        nameString = nameString.replace(bean.getNickName(),"示例官方 ");
                        message = message.replace("<font color=#ce8d8d>"+bean.getNickName()+"</font>",
                                "<font color=#ff3e3e>示例官方 </font>");
                        groupViewHolder.tv_sc_msg1.setVisibility(View.GONE);
                        groupViewHolder.tv_sc_msg2.setVisibility(View.GONE);
                    }

                    message_ = "<font color=#333333>"+ bean.getReplyContent() +"</font>";
                    String replayContent = message+message_;
                    @SuppressWarnings("deprecation")
                    SpannableString ss2 = ToolsUtil.replaceEmoji(mContext,
                            replayContent);
                    // The official badge image covers characters 4 to 5 of the text, in place of
                    // part of the fixed label.
                    if(bean.getReplyUserType().equals("1") && nameString.contains("示例官方 ")) {
                        Drawable drawable2 =  mContext.getResources().getDrawable(R.drawable.ic_official);
                        drawable2.setBounds(0, 0, DensityUtil.dip2px(mContext, 26), DensityUtil.dip2px(mContext, 14));
                        ss2.setSpan(new MyImageSpan(drawable2), 4, 5, 33);
                    }
                    // Colours the author name, red for official and rose otherwise, at its
                    // position in nameString; the click does nothing.
                    if (nameString.contains(bean.getNickName())) {
                        ss2.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                if(bean.getReplyUserType().equals("1")){
                                    ds.setColor(Color.parseColor("#ff3e3e"));
                                }else{
                                    ds.setColor(Color.parseColor("#ce8d8d"));
                                }
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                            @Override
                            public void onClick(android.view.View widget) {
                            }
                        }, nameString.indexOf(bean.getNickName()), nameString.indexOf(bean.getNickName())
                                + bean.getNickName().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    groupViewHolder.tv_content.setText(ss2);
                    groupViewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                    groupViewHolder.tv_talkTime.setText(bean.getReplyTimeString());

                    // Picture cell size: screen width minus 102dp and 15dp, divided by 3; for 1080
                    // px at density 3 that is (1080-351)/3 = 243.
                    int pic_pixel = (ToolsUtil.getScreenPixels(mContext)[0]-DensityUtil.dip2px(mContext,102)
                            -DensityUtil.dip2px(mContext,15))/3;
                    int pic_count = bean.getImages().size();

                    if(pic_count == 0){
                        groupViewHolder.iv_pic_single.setVisibility(View.GONE);
                        groupViewHolder.fl_pic_list.setVisibility(View.GONE);
                    }else if(pic_count == 1){
                        groupViewHolder.iv_pic_single.setVisibility(View.VISIBLE);
                        groupViewHolder.fl_pic_list.setVisibility(View.GONE);
                        String[] picUrls = bean.getImages().get(0).split(",");
                        // One picture is sized from its name with a 10dp left margin, matching the
                        // single-picture path of the talk rows.
                        setImageSize(picUrls[1], groupViewHolder.iv_pic_single, 10);
                        mImageLoader.displayImage(picUrls[1], groupViewHolder.iv_pic_single, options2);
                    }else if (pic_count == 4){
                        groupViewHolder.iv_pic_single.setVisibility(View.GONE);
                        groupViewHolder.fl_pic_list.setVisibility(View.VISIBLE);
                        // Four pictures use a 2x2 grid of 243 px cells plus a 15 px gap, 501 px
                        // square.
                        int grid_w = pic_pixel*2+DensityUtil.dip2px(mContext,5);
                        FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(grid_w,grid_w);
                        groupViewHolder.linearLayout_gridtableLayout.setLayoutParams(lp6);
                        groupViewHolder.tablegrid.setNumColumns(2);
                        groupViewHolder.tablegrid.setColumnWidth(pic_pixel);
                        PicAdapter adapter = new PicAdapter(mContext, bean.getImages(),pic_pixel);
                        groupViewHolder.tablegrid.setAdapter(adapter);
                    }else {
                        groupViewHolder.iv_pic_single.setVisibility(View.GONE);
                        groupViewHolder.fl_pic_list.setVisibility(View.VISIBLE);
                        // Other counts use three columns and ceil(n/3) rows, sized as in the talk
                        // rows.
                        int row_count = (pic_count-1)/3 +1;
                        int grid_w = pic_pixel*3+DensityUtil.dip2px(mContext,5)*(pic_count<=2?1:2);
                        int grid_h = pic_pixel*row_count+5*(row_count+1);
                        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(grid_w, grid_h);
                        groupViewHolder.linearLayout_gridtableLayout.setLayoutParams(lp5);
                        groupViewHolder.tablegrid.setNumColumns(3);
                        groupViewHolder.tablegrid.setColumnWidth(pic_pixel);
                        PicAdapter adapter = new PicAdapter(mContext, bean.getImages(),pic_pixel);
                        groupViewHolder.tablegrid.setAdapter(adapter);
                    }

                    // Preview opens every picture in full using the first comma part of each
                    // entry, starting at the tapped position.
                    groupViewHolder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<String> tList = bean.getImages();
                            Intent intent = new Intent();
                            intent.setClass(mContext, ImagePreviewActivity.class);
                            ArrayList<String> picList = new ArrayList<String>();
                            for(String item : tList) {
                                    String[] arr = item.split(",");
                                picList.add(arr[0]);
                            }
                            intent.putExtra("list",picList);
                            intent.putExtra("position", position);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                    // The single picture opens the preview with just that image.
                    groupViewHolder.iv_pic_single.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] arr = bean.getImages().get(0).split(",");
                            Intent intent = new Intent();
                            intent.setClass(mContext, ImagePreviewActivity.class);
                            ArrayList<String> picList = new ArrayList<String>();
                            picList.add(arr[0]);
                            intent.putExtra("list",picList);
                            intent.putExtra("position", 0);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });

                    // Tapping the text forwards to the row, so text and row act the same.
                    groupViewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalGroupViewHolder.ll_rootView.performClick();
                        }
                    });
                    //点击某个回复
                    groupViewHolder.ll_rootView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final String id = SharedUtil
                                            .getFriendId(mContext);
                                    // The user's own reply offers deletion; anyone else's opens
                                    // the reply panel aimed at that reply and anchored to this
                                    // row.
                                    if (id != null && id.equals(bean.getUserID())) {// 是自己的
                                        alert = DialogUtil.showOption(mContext, "删 除", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                                deleteReplay(rootHolder, fBean, bean);
                                            }
                                        });
                                    } else {//别人的
                                        //开启一级列表滑动
                                        maintypeView.onNestedScrollEnd();
                                        if (replyView != null) {
                                            replyView.onReplyClick(bean,rootHolder,fBean,finalGroupViewHolder.ll_rootView);
                                        }
                                    }
                                }
                            });
                }
            }
            return convertView;
        }

        /**
         * Posts deletion of one reply with the reply's user id and an upper-case token built from
         * that id. On a result of "1" it removes the reply from the talk's list, rebuilds or hides
         * the reply list on the talk's row, and updates the divider; any other result shows a
         * failure toast.
         */
        private void deleteReplay(final MyViewHolder rootHolder, final FriendSpeakBean tBean, final ReplyBean bean) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("replyID", bean.getID());
            map.put("userID", bean.getUserID());
            map.put("token",
                    MD5Util.md5To32(
                            "DeleteReply" + "_" + bean.getUserID() + "_" + "YOUR_TOKEN_SALT").toUpperCase());

            PostResquest.LogURL("接口", URL.DeleteReply,map , "删除回复");
            PostResquest mRequest = new PostResquest(map, 1, URL.DeleteReply,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
                    if (result == null || !"1".equals(result[0])) {
                        DialogUtil.showToast(mContext, "删除失败");
                        return;
                    }
                    ArrayList<ReplyBean> alist = tBean.getReplies();
                    // The reply is removed from the bean's own list, so later binds of this talk
                    // no longer show it.
                    alist.remove(bean);
                    //刷新评论回复
                    if (alist != null && alist.size() > 0) {
                        rootHolder.lv_replay_list.setVisibility(View.VISIBLE);
                        ReplyAdapter adapter = new ReplyAdapter(mContext, alist,rootHolder, tBean);
                        rootHolder.lv_replay_list.setAdapter(adapter);
                    } else {
                        rootHolder.lv_replay_list.setVisibility(View.GONE);
                    }
                    setReplyLoveState(rootHolder);
                    DialogUtil.showToast(mContext, "已删除");
                }
            }, null);
            SCApplication.mQueue.add(mRequest);
        }

        /**
         * Views of one reply row, found once when the row is inflated and reused through the view
         * tag.
         */
        public class ViewHolder{
            ImageView user_head;
            TextView tv_friendname;
            TextView tv_talkTime;
            public TextView tv_content;
            TextView tv_sc_msg1;
            TextView tv_sc_msg2;
            LinearLayout ll_rootView;
            FrameLayout fl_pic_list;
            ImageView iv_pic_single;
            LinearLayout linearLayout_gridtableLayout;
            GridView tablegrid;
        }
    }

    /**
     * ListView adapter for the questions quoted in an error report. Each row shows the question as
     * HTML, numbered from the second row on, then the correct answer and choices when present.
     * When the report covers more than one question, the questions marked as feedback get a
     * highlight and a marker icon.
     */
    public class QuestionAdapter extends BaseAdapter {

        private ArrayList<QuestionBean> mlist;
        private LayoutInflater inflater;
        private int grey;
        private int yellow;

        public QuestionAdapter(Context mContext, ArrayList<QuestionBean> list) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlist = list;
            grey = mContext.getResources().getColor(R.color.pdf_list_item_bg);
            yellow = mContext.getResources().getColor(R.color.question_reply);
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder groupViewHolder = null;
            if (convertView == null) {
                groupViewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.question_info_book_info, null);
                groupViewHolder.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                groupViewHolder.lv_answer_list = (ListView) convertView
                        .findViewById(R.id.lv_answer_list);

                groupViewHolder.ll_answer = (LinearLayout)convertView.findViewById(R.id.ll_answer);
                groupViewHolder.ll_rootView = (LinearLayout)convertView.findViewById(R.id.ll_rootView);
                groupViewHolder.tv_answer = (TextView)convertView.findViewById(R.id.tv_answer);
                groupViewHolder.tv_analysis = (TextView)convertView.findViewById(R.id.tv_analysis);
                groupViewHolder.tv_analysis_top = (TextView)convertView.findViewById(R.id.tv_analysis_top);
                groupViewHolder.iv_feedback_answer = (ImageView)convertView.findViewById(R.id.iv_feedback_answer);
                groupViewHolder.tv_question_reply = (TextView)convertView.findViewById(R.id.tv_question_reply);
                convertView.setTag(groupViewHolder);
            } else {
                // 复用的视图重新绑定
                groupViewHolder = (ViewHolder) convertView.getTag();
            }
            QuestionBean bean = mlist.get(position);
            if (bean != null) {

                groupViewHolder.tv_analysis_top.setVisibility(View.GONE);
                groupViewHolder.tv_analysis.setVisibility(View.GONE);

                // The first row is the main question without a number; later rows are numbered by
                // position, so position 2 becomes "2.".
                String content_prefix = position == 0 ?"" : String.valueOf(position)+".";
                String content = content_prefix + bean.getQuestionContent();
                setHtmlText(groupViewHolder.tv_content, content);
                groupViewHolder.tv_content.setFocusable(false);
                // LinkMovementMethod lets links inside the HTML be tapped; the text view itself is
                // kept unfocusable.
                groupViewHolder.tv_content.setMovementMethod(LinkMovementMethod
                        .getInstance());

                String answer = bean.getStandardAnswer();
                if(TextUtils.isEmpty(answer)) {
                    groupViewHolder.ll_answer.setVisibility(View.GONE);
                }else{
                    groupViewHolder.ll_answer.setVisibility(View.VISIBLE);
                    setHtmlText( groupViewHolder.tv_answer,"正确答案："+answer);
                    groupViewHolder.tv_answer.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Choices are shown in a nested list whose height is set from its measured rows.
                if (bean.isHasSelectAnswer()) {
                    groupViewHolder.lv_answer_list.setVisibility(View.VISIBLE);
                    AnswerAdapter adapter = new AnswerAdapter(mContext, bean.getSelectAnswer(), groupViewHolder.ll_rootView);
                    groupViewHolder.lv_answer_list.setAdapter(adapter);
                    setAnswerListHeight(groupViewHolder.lv_answer_list, adapter);
                } else {
                    groupViewHolder.lv_answer_list.setVisibility(View.GONE);
                }
                    // The highlight applies only when several questions are listed; with one
                    // question every row uses the grey background.
                    if (bean.isIsFeedback() && mlist.size() > 1) {
                        groupViewHolder.ll_rootView.setBackgroundColor(yellow);
                        groupViewHolder.iv_feedback_answer.setVisibility(View.VISIBLE);
                        groupViewHolder.tv_question_reply.setVisibility(View.GONE);
                    } else {
                        groupViewHolder.ll_rootView.setBackgroundColor(grey);
                        groupViewHolder.iv_feedback_answer.setVisibility(View.GONE);
                        groupViewHolder.iv_feedback_answer.setVisibility(View.GONE);
                        groupViewHolder.tv_question_reply.setVisibility(View.GONE);
                    }

            }
            return convertView;
        }

        class ViewHolder {
            private TextView tv_answer;
            private TextView tv_content;
            private LinearLayout ll_answer;
            private ListView lv_answer_list;
            private LinearLayout ll_rootView;
            private TextView tv_analysis;
            private TextView tv_analysis_top;
            private ImageView iv_feedback_answer;
            private TextView tv_question_reply;
        }
    }

    /**
     * ListView adapter for the answer choices of one question; each entry is a pair of strings
     * shown as "label.text" through setHtmlText, so inline images load the same way as in
     * questions.
     */
    public class AnswerAdapter extends BaseAdapter {

        private ArrayList<String[]> mlist;
        private LayoutInflater inflater;
        private View ll_rootView;

        public AnswerAdapter(Context mContext, ArrayList<String[]> list,
                             LinearLayout rootView) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlist = list;
            ll_rootView = rootView;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder groupViewHolder = null;
            if (convertView == null) {
                groupViewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.answer_info, null);
                groupViewHolder.tv_answer = (TextView) convertView
                        .findViewById(R.id.tv_answer);

                convertView.setTag(groupViewHolder);
            } else {
                // 复用的视图重新绑定
                groupViewHolder = (ViewHolder) convertView.getTag();
            }
            String[] s_answer = mlist.get(position);
            if (s_answer != null) {
                // Only the first two parts of each entry are used; for {"A", "text"} the row shows
                // "A.text".
                String answer = s_answer[0] + "." + s_answer[1];
                setHtmlText(groupViewHolder.tv_answer, answer);

            }
            return convertView;
        }

        public class ViewHolder {
            private TextView tv_answer;

        }
    }

}
