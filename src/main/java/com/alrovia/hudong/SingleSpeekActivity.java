/*
 * Shows one feed post in full: author, typed header, text, pictures, up and down votes, likes and
 * replies. It lets the user vote, like, reply with text, emoticons and uploaded pictures, delete
 * their own replies and pull to reload. The post arrives as an intent extra and setBean renders
 * it, again after each refresh. Like and reply actions patch the bean in memory and redraw only
 * the affected rows. userTalkReply records the reply target in speekId for the send button, with
 * replyType choosing the endpoint.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.myview.CustomRelativeLayout.OnSizeChangedListener;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is itself the click, text-change and item listener, so one set of handlers serves
 * the header, the input bar and the draft picture strip. The post's own widgets and popup use
 * anonymous listeners instead.
 */
public class SingleSpeekActivity extends BasePermissionActivity implements OnClickListener, TextWatcher,
        OnItemClickListener, OnItemLongClickListener {
    /**
     * Holds this activity. It is set first in onCreate, and every listener, adapter and request
     * callback below uses it as context.
     */
    private Activity        mContext;
    /**
     * Starts as the stored friend id or "". The like handler overwrites it with the id it sends,
     * falling back to "10009" when none is stored.
     */
    private String          UserId;                                       // 获得的个人Id

    /**
     * Filled in onCreate from the default display. Its widthPixels drives every picture cell width
     * computed in setBean, the reply adapter and the draft picture strip.
     */
    private DisplayMetrics  dm;

    /**
     * Becomes true only after the server accepts a reply. Every exit path (header back, the back
     * key) then returns RESULT_OK, so the caller can tell the post changed.
     */
    private boolean         isreplay        = false;

    private TextView        topTitle;                                     // 页面名称
    private ImageView       topLeft;                                      // 页面顶部返回按钮
    private View            topView;

    private LinearLayout    ll_face_contain;
    private FrameLayout     hs_pics;
    private ViewPager       vPager_face;
    private List<String>    reslist;
    private EditText        friend_edt_content;
    private HorizontalScrollView hsv_pics2;
    private GridView        tablegrid2;
    private LinearLayout    linearLayout_gridtableLayout2;
    private PullToRefreshScrollView sc_view;

    /**
     * Maps a post's cutOut value to the article title passed in the "wenzhangTitle" extra. setBean
     * reads it for "说说" posts that carry a cutOut to fill the article card title.
     */
    private Map<String, String> wenzhanglist = new HashMap<String, String>();
    /**
     * Draft pictures for the next reply. The last entry acts as the add-picture slot: the send
     * loop skips it, the upload handler replaces it and the grid shows an add icon for its -1000
     * id. A size of 1 therefore means nothing was picked. The same list instance backs
     * headAdapter.
     */
    private ArrayList<HeadBean> headlist;
    /**
     * Column count of the draft strip, kept equal to headlist.size() so every entry sits in a
     * single horizontal row inside the scroll view.
     */
    private int             numColumns;
    /**
     * Guard for the emoji filter. It is set just before the watcher writes the saved text back, so
     * the echo of that write is neither snapshotted nor checked, and that echo clears the flag
     * again.
     */
    private boolean         resetText;
    private MyProgressDialog pd;                                          // 加载对话框
    private Dialog          alert;
    private MyPicAdapter    headAdapter;

    private LinearLayout    ll_rootView, rl_cai, rl_ding, ll_love_speek;
    private RelativeLayout  rl_speek, rl_love;
    private ListView        lv_replay_list;
    private TextView        friend_tv_replay, tv_replay, tv_ding_num, tv_love, tv_talkTime, tv_device, tv_book_msg;
    private TextView        tv_wenzhang, tv_content, tv_up_down, tv_cai_num, tv_love_users, tv_cutoff, tv_friendname;
    private ImageView       iv_emoticons_choose, iv_keyboard_choose, iv_friend_addpic, iv_pic_single, user_head,
            iv_button, iv_wenzhang;
    private Uri             uritempFile;
    private LinearLayout    ll_love_replay, ll_point, ll_wenzhang, ll_love_users;
    private View            middle_line;
    private RelativeLayout  rl_top_keyboard;
    /**
     * True while the input panel counts as open. onBackPressed then closes the panel instead of
     * leaving the page, and a send or outside touch resets it.
     */
    private boolean         isEmojiShow     = false;
    private CustomRelativeLayout rl_custom_root;
    /**
     * Set by showKeyBoard and cleared by the root size listener. As a result the input bar is
     * revealed only when the keyboard opens after a reply request, not on every resize.
     */
    private boolean         isBottom;
    private GridView        tablegrid;
    private LinearLayout    linearLayout_gridtableLayout;

    /**
     * The post being shown. It is loaded from the intent, replaced wholesale by a pull-to-refresh,
     * and mutated in place by the vote, like, reply and delete handlers.
     */
    private FriendSpeakBean replyBean;

    /**
     * onActivityResult handles only results that carry this request code together with RESULT_OK.
     * Any other result goes straight to the superclass.
     */
    public static final int REQUEST_CODE_LOCAL_PIC = 17;

    protected ImageLoader   mImageLoader    = ImageLoader.getInstance();
    /**
     * options1 falls back to the head_women drawable and is used for the author avatar. options2
     * falls back to empty_photo for all other pictures. Both cache on disk but not in memory.
     */
    private DisplayImageOptions options1, options2;                        // 用于显示图片的参数

    /**
     * Callers set it right after calling userTalkReply. The send handler reads it to pick the
     * endpoint and token prefix, and to decide whether speekId goes out as talkID or replyID.
     */
    private int             replyType       = 0;                          // 0--回复说说 1--回复回复
    /**
     * Id of the post or reply the draft answers. userTalkReply keeps the draft text and pictures
     * when asked to reply to the same id again, and clears them for a different id.
     */
    private String          speekId         = "";
    private String          speekType       = "";
    /**
     * Added to fixed dp offsets and subtracted from the screen width before it is split into
     * picture columns, and before reply rows are measured.
     */
    private int             headwidth       = 48;                         // 头像大小

    /**
     * Builds the image options and screen metrics, wires the keyboard size listener and header,
     * then calls initViews. initViews needs the metrics and options already in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_speek);
        mContext = this;
        UserId = SharedUtil.getFriendId(mContext);
        // A missing stored id becomes "", so later string comparisons on UserId do not meet null.
        if (UserId == null) {
            UserId = "";
        }
        // One progress dialog is reused for the upload and send flows. Each flow only shows it
        // when it is not already showing.
        pd = new MyProgressDialog(mContext); // 提交中
        // 设置个人头像
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.head_women).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
        dm = new DisplayMetrics();
        // Metrics must be read before initViews, because the draft strip width computed there uses
        // dm.widthPixels.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 用来监听界面大小发生变化(弹出软键盘)
        rl_custom_root = (CustomRelativeLayout) findViewById(R.id.rl_custom_root);
        rl_custom_root.setOnSizeChangedListener(new OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // 判断软键盘是否弹起
                int dis = h - oldh;
                // A height drop of more than 100 px is taken as the soft keyboard opening; growth
                // and small changes do nothing. Example: a height going from 1920 to 1100 gives
                // dis = -820, which takes the second branch.
                if (dis > 100) {
                } else if (dis < -100) {
                    if (isBottom) {
                        // Posting defers the change past the current layout pass. The bar is shown
                        // with the emoticon button visible, the keyboard button gone, a 20 px
                        // bottom padding and the emoticon panel hidden. isBottom is reset so later
                        // resizes leave the bar alone.
                        rl_top_keyboard.post(new Runnable() {
                            @Override
                            public void run() {
                                // 显示底部布局
                                rl_top_keyboard.setVisibility(View.VISIBLE);
                                iv_emoticons_choose.setVisibility(View.VISIBLE);
                                iv_keyboard_choose.setVisibility(View.GONE);
                                rl_top_keyboard.setPadding(0, 0, 0, 20);
                                ll_face_contain.setVisibility(View.GONE);
                                isBottom = false;
                            }
                        });
                    }
                }
            }
        });
        // 视图初始化
        topView = findViewById(R.id.top_view);
        topTitle = (TextView) topView.findViewById(R.id.top_title);
        topTitle.setText("详情");
        // Tapping the header bar itself reaches onClick, which scrolls the post back to the top.
        topView.setOnClickListener(this);
        // Back action for the header. It reports RESULT_OK only when a reply was posted on this
        // page, then closes.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isreplay) {
                    mContext.setResult(Activity.RESULT_OK);
                }
                finish();
            }
        };
        // ToolsUtil.exDo receives the header and this listener. initViews runs afterwards so every
        // widget exists before setBean touches it.
        ToolsUtil.exDo(this, topView, listener);
        initViews();
    }

    /**
     * Binds the post views, loads the post from the intent, renders it and wires all post-level
     * actions. The input bar, popup, emoticon pager and draft strip are bound later in this
     * method. setBean runs before those are bound, so it only uses views bound above it.
     */
    private void initViews() {
        // 说说内容布局
        View view = findViewById(R.id.speek_item);
        // Any touch on the post body closes an open input bar or like popup. Returning false lets
        // the touch continue to the post's own click handlers.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rl_top_keyboard.getVisibility() == View.VISIBLE || ll_love_speek.getVisibility() == View.VISIBLE) {
                    friend_edt_content.post(new Runnable() {
                        @Override
                        public void run() {
                            isEmojiShow = false;
                            rl_top_keyboard.setVisibility(View.GONE);
                            ll_face_contain.setVisibility(View.GONE);
                            ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);// 隐藏键盘
                            ll_love_speek.setVisibility(View.GONE);
                        }
                    });
                }
                return false;
            }
        });

        user_head = (ImageView) view.findViewById(R.id.user_head);
        tv_friendname = (TextView) view.findViewById(R.id.tv_friendname);
        tv_talkTime = (TextView) view.findViewById(R.id.tv_talkTime);
        tv_device = (TextView) view.findViewById(R.id.tv_device);
        tv_cutoff = (TextView) view.findViewById(R.id.tv_cutoff);
        ll_wenzhang = (LinearLayout) view.findViewById(R.id.ll_wenzhang);
        rl_cai = (LinearLayout) view.findViewById(R.id.rl_cai);
        rl_ding = (LinearLayout) view.findViewById(R.id.rl_ding);
        tv_book_msg = (TextView) view.findViewById(R.id.tv_book_msg);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        // 13 is one line more than the 12-line threshold used by the pre-draw check in setBean to
        // pick the collapsed layout.
        tv_content.setMaxLines(13);
        tv_content.setEllipsize(TruncateAt.valueOf("END"));
        tv_up_down = (TextView) view.findViewById(R.id.tv_up_down);
        middle_line = view.findViewById(R.id.middle_line);
        iv_wenzhang = (ImageView) view.findViewById(R.id.iv_wenzhang);
        tv_wenzhang = (TextView) view.findViewById(R.id.tv_wenzhang);
        tv_replay = (TextView) view.findViewById(R.id.tv_replay);
        tv_ding_num = (TextView) view.findViewById(R.id.tv_ding_num);
        tv_cai_num = (TextView) view.findViewById(R.id.tv_cai_num);
        ll_rootView = (LinearLayout) view.findViewById(R.id.ll_rootView);
        iv_pic_single = (ImageView) view.findViewById(R.id.iv_pic_single);
        hs_pics = (FrameLayout) view.findViewById(R.id.hs_pics);
        iv_button = (ImageView) view.findViewById(R.id.iv_button);
        ll_love_users = (LinearLayout) view.findViewById(R.id.ll_love_users);
        ll_love_replay = (LinearLayout) view.findViewById(R.id.ll_love_replay);
        tv_love_users = (TextView) view.findViewById(R.id.tv_love_users);
        lv_replay_list = (ListView) view.findViewById(R.id.lv_replay_list);
        tablegrid = (GridView) view.findViewById(R.id.tablegrid);
        linearLayout_gridtableLayout = (LinearLayout) view.findViewById(R.id.linearLayout_gridtableLayout);
        // The post comes from the "speekBean" serializable extra. setBean is skipped when the
        // extra is absent.
        replyBean = (FriendSpeakBean) this.getIntent().getSerializableExtra("speekBean");
        String wenzhangTitle = this.getIntent().getStringExtra("wenzhangTitle");
        if (wenzhangTitle != null) {
            // The title is stored under the post's cutOut so setBean can find it again after a
            // refresh replaces replyBean.
            wenzhanglist.put(replyBean.getCutOut(), wenzhangTitle);
        }
        if (replyBean != null) {
            setBean();
        }

        user_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUserDetail(replyBean.getUserID(), replyBean.getUserHead());
            }
        });
        tv_friendname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUserDetail(replyBean.getUserID(), replyBean.getUserHead());
            }
        });
        // Opens the pager image viewer with the post's full image list and the tapped index as the
        // start page.
        tablegrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> list = replyBean.getImages();
                Intent intent = new Intent();
                intent.putExtra("list", list);
                intent.putExtra("position", position);
                intent.setClass(mContext, PicListActivity.class);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        iv_pic_single.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image entry is a comma pair. The full viewer gets the first part, while
                // thumbnails elsewhere load the second.
                String[] imgpath = replyBean.getImages().get(0).split(",");
                Intent intent = new Intent();
                intent.putExtra("path", imgpath[0]);
                intent.setClass(mContext, SeeImgActivity.class);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        // Replies to the post itself. The empty name leaves the hint blank, and replyType 0 makes
        // the send go to AddTalkReply with speekId as talkID.
        tv_replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userTalkReply(replyBean.getTalkID(), replyBean.getTalkType(), "");
                replyType = 0;
            }
        });
        ll_wenzhang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayShareArticle(replyBean.getCutOut());
            }
        });
        // Toggles the like/comment popup next to the menu button. A popup already visible is just
        // hidden. Any exception while positioning is swallowed.
        iv_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ll_love_speek.getVisibility() == View.VISIBLE) {
                        ll_love_speek.setVisibility(View.GONE);
                    } else {
                        final int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // The label names what the next tap will do: cancel when already liked,
                        // like otherwise.
                        if (replyBean.isLove()) {
                            tv_love.setText("取消");
                        } else {
                            tv_love.setText("赞");
                        }
                        // INVISIBLE keeps the popup in layout so it has a measured size when the
                        // delayed runnable reads getWidth and getHeight.
                        ll_love_speek.setVisibility(View.INVISIBLE);
                        ll_love_speek.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ll_love_speek.getWidth(), ll_love_speek.getHeight());
                                // Places the popup 180 dp left of and 5 dp above the button's
                                // screen position. The status bar height is subtracted because the
                                // margins are measured from the content area, not the screen.
                                rl.leftMargin = location[0] - DensityUtil.dip2px(mContext, 180);
                                rl.topMargin = location[1] - DensityUtil.dip2px(mContext, 5)
                                        - ViewUtil.getStatusBarHeight(mContext);
                                ll_love_speek.setLayoutParams(rl);
                                ll_love_speek.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Down-vote, allowed once per user and post, tracked locally through SharedUtil. The count
        // rises before the request is sent. On a network error the local flag and the count are
        // rolled back. Example: bad 4 shows 5 at once and returns to 4 if the request fails.
        rl_cai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String myid = SharedUtil.getFriendId(mContext);
                // With no stored id, the fixed id "10009" is used both for the local flag key and
                // for the request.
                if (myid == null || myid.equals("")) {
                    myid = "10009";
                }
                String cai = SharedUtil.getCai(mContext, myid, replyBean.getTalkID());
                if (cai.equals("1")) {
                    DialogUtil.showToast(mContext, "你已经踩过了");
                } else {
                    SharedUtil.setCai(mContext, myid, replyBean.getTalkID(), "1");
                    final int bad = replyBean.getBad();
                    replyBean.setBad(replyBean.getBad() + 1);
                    replyBean.setBad(replyBean.getBad());
                    tv_cai_num.setText(String.valueOf(replyBean.getBad()));
                    final Map<String, String> param = new HashMap<String, String>();
                    param.put("talkID", replyBean.getTalkID());
                    param.put("userID", myid.equals("") ? "10009" : myid);
                    // The token is the 32-character MD5 of the action name, the user id and a
                    // fixed suffix. The like, reply and delete requests follow the same pattern
                    // with their own action names.
                    param.put("token", MD5Util.md5To32("AddBad_" + myid + "_SALT_PLACEHOLDER"));
                    SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL.AddBad,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    String json = NetUtil.JSONTokener(response);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Rollback clears the flag under the same id that was sent, so
                                    // it undoes exactly the flag set above.
                                    SharedUtil.setCai(mContext, param.get("userID"), replyBean.getTalkID(), "");
                                    replyBean.setBad(bad);
                                    tv_cai_num.setText(String.valueOf(bad));
                                    PostResquest.showError(mContext);
                                }
                            }));
                }
            }
        });
        // Up-vote, mirroring the down-vote flow. It uses a local once-only flag, an optimistic
        // count, and rolls both back on a network error.
        rl_ding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String myid = SharedUtil.getFriendId(mContext);
                if (myid == null || myid.equals("")) {
                    myid = "10009";
                }
                String ding = SharedUtil.getDing(mContext, myid, replyBean.getTalkID());
                if (ding.equals("1")) {
                    DialogUtil.showToast(mContext, "你已经顶过了");
                } else {
                    SharedUtil.setDing(mContext, myid, replyBean.getTalkID(), "1");
                    final int good = replyBean.getGood();
                    replyBean.setGood(replyBean.getGood() + 1);
                    replyBean.setGood(replyBean.getGood());
                    tv_ding_num.setText(String.valueOf(replyBean.getGood()));
                    final Map<String, String> param = new HashMap<String, String>();
                    param.put("talkID", replyBean.getTalkID());
                    param.put("userID", myid.equals("") ? "10009" : myid);
                    param.put("token", MD5Util.md5To32("AddGood_" + myid + "_SALT_PLACEHOLDER"));
                    SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL.AddGood,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    String json = NetUtil.JSONTokener(response);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    SharedUtil.setDing(mContext, param.get("userID"), replyBean.getTalkID(), "");
                                    replyBean.setGood(good);
                                    tv_ding_num.setText(String.valueOf(good));
                                    PostResquest.showError(mContext);
                                }
                            }));
                }
            }
        });
        // 下拉刷新
        sc_view = (PullToRefreshScrollView) findViewById(R.id.sc_view);
        // Same dismissal as the post body, but for touches on the scroll area outside the post.
        sc_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rl_top_keyboard.getVisibility() == View.VISIBLE || ll_love_speek.getVisibility() == View.VISIBLE) {
                    friend_edt_content.post(new Runnable() {
                        @Override
                        public void run() {
                            isEmojiShow = false;
                            rl_top_keyboard.setVisibility(View.GONE);
                            ll_face_contain.setVisibility(View.GONE);
                            ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);// 隐藏键盘
                            ll_love_speek.setVisibility(View.GONE);
                        }
                    });
                }
                return false;
            }
        });
        // Refresh asks GetAllFSByParam2 for this talk id and re-renders from the first bean
        // returned. onRefreshComplete runs on both the success and the error path so the spinner
        // always stops.
        sc_view.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("talkID", replyBean.getTalkID());
                // getGoodUserID carries the stored id, or "10009" when none is stored. It has the
                // same fallback as the vote handlers.
                if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals("")) {
                    param.put("getGoodUserID", SharedUtil.getFriendId(mContext));
                } else {
                    param.put("getGoodUserID", "10009");
                }
                SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL.GetAllFSByParam2,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                String json = NetUtil.JSONTokener(response);
                                ArrayList<FriendSpeakBean> list = ParserJson.getSpeakList(json);
                                // An empty or null result keeps the current bean on screen
                                // unchanged.
                                if (list != null && list.size() > 0 && list.get(0) != null) {
                                    replyBean = list.get(0);
                                    setBean();
                                }
                                sc_view.onRefreshComplete();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                sc_view.onRefreshComplete();
                            }
                        }));
            }
        });
        // 底部发布布局
        rl_top_keyboard = (RelativeLayout) findViewById(R.id.rl_top_keyboard);
        rl_top_keyboard.setOnClickListener(this);
        iv_emoticons_choose = (ImageView) findViewById(R.id.iv_emoticons_choose);
        iv_emoticons_choose.setOnClickListener(this);
        iv_keyboard_choose = (ImageView) findViewById(R.id.iv_keyboard_choose);
        iv_keyboard_choose.setOnClickListener(this);
        iv_friend_addpic = (ImageView) findViewById(R.id.iv_friend_addpic);
        iv_friend_addpic.setOnClickListener(this);
        friend_edt_content = (EditText) findViewById(R.id.friend_edt_content);
        friend_tv_replay = (TextView) findViewById(R.id.friend_tv_replay);
        friend_tv_replay.setOnClickListener(this);
        ll_love_speek = (LinearLayout) findViewById(R.id.ll_love_speek);
        rl_love = (RelativeLayout) findViewById(R.id.rl_love);
        tv_love = (TextView) findViewById(R.id.tv_love);
        // Toggles the current user's like locally and notifies the server without checking the
        // answer. Cancelling posts to AddBad and liking posts to AddGood. Both paths change
        // loveCount and good by one and update the liked-user list, then redraw the like row and
        // separators.
        rl_love.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_love_speek.setVisibility(View.GONE);
                if (replyBean.isLove()) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("talkID", replyBean.getTalkID());
                    String UserId = SharedUtil.getFriendId(SingleSpeekActivity.this);
                    if (UserId == null || UserId.equals("")) {
                        UserId = "10009";
                    }
                    // The resolved id, fallback included, is also stored in the field, so later
                    // actions see the same id.
                    SingleSpeekActivity.this.UserId = UserId;
                    param.put("userID", UserId);
                    param.put("token", MD5Util.md5To32("AddBad_" + UserId + "_SALT_PLACEHOLDER"));
                    SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL.AddBad,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                }
                            }, null));
                    int loveCount = replyBean.getLoveCount();
                    int good = replyBean.getGood();
                    loveCount--;
                    replyBean.setLoveCount(loveCount);
                    replyBean.setGood(good - 1);
                    replyBean.setLove(false);
                    ArrayList<FriendBean> list = replyBean.getLoveUsers();
                    // Finds the last entry with the current id. Only that entry is removed, and
                    // nothing is removed when no entry matches.
                    int flag = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId().equals(UserId)) {
                            flag = i;
                        }
                    }
                    if (flag >= 0) {
                        list.remove(flag);
                    }
                    replyBean.setLoveUsers(list);
                    refleshLove(replyBean);
                    setReplyLoveState();
                    // 没人赞了，而留言列表显示的时候间隙需要增加5
                    if (loveCount == 0 && lv_replay_list.getVisibility() == View.VISIBLE) {
                        // setReplyListHeight adds 5 dp when no like row is shown. When the like
                        // row disappears here the list grows by that amount, and the branch below
                        // shrinks it again when the first like appears.
                        ViewGroup.LayoutParams para = lv_replay_list.getLayoutParams();
                        int paddingtop = DensityUtil.dip2px(mContext, 5);
                        para.height += paddingtop;
                        lv_replay_list.setLayoutParams(para);
                    }
                } else {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("talkID", replyBean.getTalkID());
                    // The field is reread from storage. A missing id becomes "10009" and the
                    // nickname becomes "游客".
                    String UserId = "";
                    SingleSpeekActivity.this.UserId = SharedUtil.getFriendId(SingleSpeekActivity.this);
                    String nickname = SharedUtil.getNickName(mContext);
                    // Nicknames that pass checkMobile are masked: characters 3 to 6 become four
                    // asterisks. Example: 13800000000 becomes 138****0000.
                    if (ToolsUtil.checkMobile(nickname)) {
                        nickname = nickname.substring(0, 3) + "****" + nickname.substring(7);
                    }
                    if (SingleSpeekActivity.this.UserId == null || SingleSpeekActivity.this.UserId.equals("")) {
                        SingleSpeekActivity.this.UserId = "10009";
                        nickname = "游客";
                    }
                    UserId = SingleSpeekActivity.this.UserId;
                    param.put("userID", UserId);
                    param.put("token", MD5Util.md5To32("AddGood_" + UserId + "_SALT_PLACEHOLDER"));
                    SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL.AddGood,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                }
                            }, null));

                    int loveCount = replyBean.getLoveCount();
                    int good = replyBean.getGood();
                    loveCount++;
                    replyBean.setLoveCount(loveCount);
                    replyBean.setGood(good + 1);
                    replyBean.setLove(true);
                    ArrayList<FriendBean> list = replyBean.getLoveUsers();
                    // The new like entry is appended locally so the like row shows this user
                    // immediately.
                    FriendBean bean = new FriendBean();
                    bean.setId(UserId);
                    bean.setName(nickname);
                    list.add(bean);
                    replyBean.setLoveUsers(list);
                    refleshLove(replyBean);
                    setReplyLoveState();
                    // 当第一个人赞了，而留言列表显示的时候间隙需要减少5
                    if (loveCount == 1 && lv_replay_list.getVisibility() == View.VISIBLE) {
                        ViewGroup.LayoutParams para = lv_replay_list.getLayoutParams();
                        int paddingtop = DensityUtil.dip2px(mContext, 5);
                        para.height -= paddingtop;
                        lv_replay_list.setLayoutParams(para);
                    }
                }
            }
        });
        // Comment action in the popup. It starts a reply to the post and hides the popup.
        rl_speek = (RelativeLayout) findViewById(R.id.rl_speek);
        rl_speek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userTalkReply(replyBean.getTalkID(), replyBean.getTalkType(), "");
                replyType = 0;
                ll_love_speek.setVisibility(View.GONE);
            }
        });
        // 表情列表
        ll_face_contain = (LinearLayout) findViewById(R.id.ll_face_contain);
        ll_face_contain.setOnClickListener(this);
        vPager_face = (ViewPager) findViewById(R.id.vPager_face);
        vPager_face.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 一共5页
                for (int i = 0; i < ll_point.getChildCount(); i++) {
                    // Disables every dot, then enables the one at the selected index so exactly
                    // one dot is lit.
                    ll_point.getChildAt(i).findViewById(R.id.iv).setEnabled(false);
                }
                ll_point.getChildAt(position).findViewById(R.id.iv).setEnabled(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        // Five dots, one per emoticon page built below. The first starts enabled to match page 0.
        for (int i = 0; i < 5; i++) {
            View point = View.inflate(mContext, R.layout.point, null);
            ImageView iv_point = (ImageView) point.findViewById(R.id.iv);
            if (i == 0) {
                iv_point.setEnabled(true);
            } else {
                iv_point.setEnabled(false);
            }
            ll_point.addView(point);
        }
        // The 92 emoticon names are split 20 per page. Pages 1 to 4 take 20 each and page 5 takes
        // the remaining 12.
        reslist = ToolsUtil.getExpressionRes(92);
        List<View> views = new ArrayList<View>();
        views.add(getGridChildView(1));
        views.add(getGridChildView(2));
        views.add(getGridChildView(3));
        views.add(getGridChildView(4));
        views.add(getGridChildView(5));
        vPager_face.setAdapter(new ExpressionPagerAdapter(views));
        // The watcher is this activity. beforeTextChanged and onTextChanged together reject emoji
        // characters typed from the keyboard.
        friend_edt_content.addTextChangedListener(this);
        // 选择照片列表
        hsv_pics2 = (HorizontalScrollView) findViewById(R.id.hsv_pics2);
        tablegrid2 = (GridView) findViewById(R.id.tablegrid2);
        tablegrid2.setOnItemClickListener(this);
        tablegrid2.setOnItemLongClickListener(this);
        linearLayout_gridtableLayout2 = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout2);
        // The draft list starts from whatever ToolsUtil.add puts into it. The strip's column count
        // and width follow its size.
        headlist = new ArrayList<HeadBean>();
        ToolsUtil.add(headlist);
        numColumns = headlist.size();
        int px = dm.widthPixels;
        int dip = DensityUtil.px2dip(mContext, px);
        // Converts numColumns times 95 dp to pixels by scaling with px/dip. Example: 1080 px at
        // density 3 gives dip 360. One column is then 1080*95/360 = 285 px, and three columns are
        // 855 px.
        int width = px * (numColumns * 95) / dip;
        linearLayout_gridtableLayout2.setLayoutParams(new FrameLayout.LayoutParams(width, DensityUtil.dip2px(
                mContext, 95)));
        tablegrid2.setNumColumns(numColumns);
        headAdapter = new MyPicAdapter(mContext, headlist);
        // The adapter wraps headlist itself, so list changes appear after notifyDataSetChanged.
        tablegrid2.setAdapter(headAdapter);
    }

    /**
     * Builds emoticon page i from a slice of reslist plus a trailing "delete_expression" entry
     * shown through ExpressionAdapter. Tapping an emoticon inserts its bracketed name at the
     * cursor and re-renders the text with image spans. Tapping delete removes one whole emoticon
     * token or one character before the cursor.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            List<String> list2 = reslist.subList(20, 40);
            list.addAll(list2);
        } else if (i == 3) {
            List<String> list3 = reslist.subList(40, 60);
            list.addAll(list3);
        } else if (i == 4) {
            List<String> list4 = reslist.subList(60, 80);
            list.addAll(list4);
        } else if (i == 5) {
            // The last page takes everything from index 80, so its length follows the resource
            // count.
            List<String> list5 = reslist.subList(80, reslist.size());
            list.addAll(list5);
        } else if (i == 6) {
            List<String> list6 = reslist.subList(100, reslist.size());
            list.addAll(list6);
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, i, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Insert path. The bracketed name goes between the text before and after the
                    // cursor. Example: "ab" + cursor + "c" with name x gives "ab[x]c".
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        int start = friend_edt_content.getSelectionStart();
                        String content = friend_edt_content.getText().toString();
                        String conent1 = content.substring(0, start);
                        String conent2 = content.substring(start, content.length());
                        SpannableString str = new SpannableString(conent1 + "[" + filename + "]" + conent2);
                        // 遍历表情集合
                        for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
                            // Each pattern is matched over the whole rebuilt string. Spans lying
                            // fully inside a match are dropped and replaced. A span that only
                            // overlaps the match blocks replacement, so a token is never split
                            // between images.
                            Matcher matcher = entry.getKey().matcher(str);
                            while (matcher.find()) {
                                boolean allowToBeReplaced = true;
                                // 检查所包含的表情是否已经替换为表情图片
                                ImageSpan[] spans = str.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
                                for (ImageSpan span : spans) {
                                    int spanStart = str.getSpanStart(span);
                                    int spanEnd = str.getSpanEnd(span);
                                    if (spanStart >= matcher.start() && spanEnd <= matcher.end()) {
                                        str.removeSpan(span);
                                    } else {
                                        allowToBeReplaced = false;
                                        break;
                                    }
                                }
                                if (allowToBeReplaced) {
                                    str.setSpan(new ImageSpan(mContext, entry.getValue()), matcher.start(),
                                            matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        // setText replaces the whole content, so the cursor is placed explicitly
                        // right after the inserted token. For "ab[x]c" that is position 5.
                        friend_edt_content.setText(str);
                        conent1 = conent1 + "[" + filename + "]";
                        friend_edt_content.setSelection(conent1.length());
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(friend_edt_content.getText())) {
                            int selectionStart = friend_edt_content.getSelectionStart();// 获取光标的位置
                            // With the cursor at the start there is nothing to delete.
                            if (selectionStart > 0) {
                                String body = friend_edt_content.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // If the text up to the cursor ends in "]" and the part from the
                                // last "[" is a known emoticon key, the whole token is removed.
                                // Otherwise only the character before the cursor goes. Example:
                                // "hi[x]" with the cursor at 5 removes "[x]" when "[x]" is a key.
                                if (tempStr.endsWith("]")) {
                                    int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey2(cs.toString())) {
                                            friend_edt_content.getEditableText().delete(i, selectionStart);
                                        } else {
                                            friend_edt_content.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {
                                        friend_edt_content.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                } else {
                                    friend_edt_content.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Renders replyBean into the post widgets. The talk type picks the header line and which of
     * the article card, single picture and picture grid are shown. Author, time, place, text, vote
     * counts, like row and reply list are then filled for every type. setReplyLoveState runs last
     * because it reads the visibility those steps set.
     */
    private void setBean() {
        if (replyBean.getTalkType().equals("纠错")) {
            ll_wenzhang.setVisibility(View.GONE);
            iv_pic_single.setVisibility(View.GONE);
            hs_pics.setVisibility(View.GONE);
            // Product platform "1" links the product name to the ebook page. Platform "3" links it
            // to the question bank and adds a second link to the exact question.
            if (replyBean.getProductPlat().equals("1")) {
                if (replyBean.getCutOut() != null && !replyBean.getCutOut().equals("")) {
                    tv_cutoff.setVisibility(View.VISIBLE);
                    tv_cutoff.setText(replyBean.getCutOut());
                } else {
                    tv_cutoff.setVisibility(View.GONE);
                }
                // After Html.fromHtml the header reads "[" + type + "]", two spaces, then an
                // opening quote. For these two-character types the product name therefore starts
                // at index 7, which every span range below relies on.
                String str = "<font color=#cc0000>[" + replyBean.getTalkType() + "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
                        + replyBean.getProductName() + "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
                        + replyBean.getPage() + "</font><font color=#000000>页有问题：</font>";
                // The plain spanned text is set first, then wrapped in a SpannableString carrying
                // the clickable product name and set again.
                tv_book_msg.setText(Html.fromHtml(str));
                SpannableString spannableString = new SpannableString(Html.fromHtml(str));
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        OpenActivityUtils.openEbookDetail(mContext, replyBean.getProductID());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.info_blue));
                        ds.setUnderlineText(false); // 去掉超链接的下划线
                        ds.clearShadowLayer();
                    }

                }, 7, 7 + replyBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_book_msg.setText(spannableString);
                // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
                tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (replyBean.getProductPlat().equals("3")) {
                tv_cutoff.setVisibility(View.GONE);
                String str = "<font color=#cc0000>[" + replyBean.getTalkType() + "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
                        + replyBean.getProductName() + "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font>"
                        + "<font color=#0066cc>查看该试题</font>"
                        + "<font color=#000000>）：</font>";
                tv_book_msg.setText(Html.fromHtml(str));
                // The rendered text locates the "查看该试题" link from the end. The text ends with two
                // closing characters, so the five-character link runs from length-7 to length-2.
                String book_msg = tv_book_msg.getText().toString();
                SpannableString spannableString = new SpannableString(Html.fromHtml(str));
                ClickableSpan s1 = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                        intent.putExtra("paperID", replyBean.getPaperID()); // 试卷ID
                        intent.putExtra("questionID", replyBean.getQuestionID());
                        intent.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.info_blue));
                        ds.setUnderlineText(false); // 去掉超链接的下划线
                        ds.clearShadowLayer();
                    }
                };
                ClickableSpan sandi = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        OpenActivityUtils.openTkDetail(mContext, replyBean.getProductID());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.info_blue));
                        ds.setUnderlineText(false); // 去掉超链接的下划线
                        ds.clearShadowLayer();
                    }
                };
                spannableString.setSpan(s1, book_msg.length() - 7, book_msg.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(sandi, 7, 7 + replyBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_book_msg.setText(spannableString);
                tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (replyBean.getTalkType().equals("评论")) {
            ll_wenzhang.setVisibility(View.GONE);
            iv_pic_single.setVisibility(View.GONE);
            hs_pics.setVisibility(View.GONE);
            tv_cutoff.setVisibility(View.GONE);
            String str = "<font color=#cc0000>[" + replyBean.getTalkType() + "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
                    + replyBean.getProductName() + "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>";
            tv_book_msg.setText(Html.fromHtml(str));
            SpannableString spannableString = new SpannableString(Html.fromHtml(str));
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (replyBean.getProductPlat().equals("1")) {
                        OpenActivityUtils.openEbookDetail(mContext, replyBean.getProductID());
                    } else {
                        OpenActivityUtils.openTkDetail(mContext, replyBean.getProductID());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.info_blue));
                    ds.setUnderlineText(false); // 去掉超链接的下划线
                    ds.clearShadowLayer();
                }

            }, 7, 7 + replyBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_book_msg.setText(spannableString);
            tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (replyBean.getTalkType().equals("笔记")) {
            ll_wenzhang.setVisibility(View.GONE);
            iv_pic_single.setVisibility(View.GONE);
            hs_pics.setVisibility(View.GONE);
            if (replyBean.getCutOut() != null && !replyBean.getCutOut().equals("")) {
                tv_cutoff.setVisibility(View.VISIBLE);
                tv_cutoff.setText(replyBean.getCutOut());
            } else {
                tv_cutoff.setVisibility(View.GONE);
            }
            String str = "<font color=#cc0000>[" + replyBean.getTalkType() + "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
                    + replyBean.getProductName() + "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
                    + replyBean.getPage() + "</font><font color=#000000>页做了笔记：</font>";
            tv_book_msg.setText(Html.fromHtml(str));
            SpannableString spannableString = new SpannableString(Html.fromHtml(str));
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    OpenActivityUtils.openEbookDetail(mContext, replyBean.getProductID());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.info_blue));
                    ds.setUnderlineText(false); // 去掉超链接的下划线
                    ds.clearShadowLayer();
                }

            }, 7, 7 + replyBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_book_msg.setText(spannableString);
            tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (replyBean.getTalkType().equals("求助")) {
            tv_cutoff.setVisibility(View.GONE);
            ll_wenzhang.setVisibility(View.GONE);
            String str = "<font color=#cc0000>[" + replyBean.getTalkType() + "]&nbsp;&nbsp;</font>";
            tv_book_msg.setText(Html.fromHtml(str));
            // Picture cell width is the screen width minus headwidth+60 dp, split into three.
            // Example: 1080 px at density 3 gives (1080-324)/3 = 252 px.
            int width = (dm.widthPixels - DensityUtil.dip2px(mContext, headwidth + 60)) / 3;
            int len = replyBean.getImages().size();
            if (len == 0) {
                iv_pic_single.setVisibility(View.GONE);
                hs_pics.setVisibility(View.GONE);
            } else if (len == 1) {
                iv_pic_single.setVisibility(View.VISIBLE);
                hs_pics.setVisibility(View.GONE);
                String[] imgpath = replyBean.getImages().get(0).split(",");
                mImageLoader.displayImage(imgpath[1], iv_pic_single, options2);
            } else if (len == 4) {
                iv_pic_single.setVisibility(View.GONE);
                hs_pics.setVisibility(View.VISIBLE);
                linearLayout_gridtableLayout
                        .setLayoutParams(new FrameLayout.LayoutParams(width * 2 + 30, width * 2 + 30));
                tablegrid.setNumColumns(2);
                tablegrid.setColumnWidth(width);
                PicAdapter adapter = new PicAdapter(mContext, replyBean.getImages(), width);
                tablegrid.setAdapter(adapter);
            } else {
                iv_pic_single.setVisibility(View.GONE);
                hs_pics.setVisibility(View.VISIBLE);
                // Any other count uses three columns and page = ceil(len/3) rows, with 10 px gaps.
                // Example: 5 pictures give page 2, a 796 by 534 px box at 252 px cells.
                int page = (len - 1) / 3 + 1;
                linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width * 3 + 40, width * page
                        + 10 * (page + 1)));
                tablegrid.setNumColumns(3);
                tablegrid.setColumnWidth(width);
                PicAdapter adapter = new PicAdapter(mContext, replyBean.getImages(), width);
                tablegrid.setAdapter(adapter);
            }
        } else if (replyBean.getTalkType().equals("说说")) {
            tv_cutoff.setVisibility(View.GONE);
            tv_book_msg.setVisibility(View.GONE);
            // A "说说" post with a cutOut shows a shared-article card instead of pictures. The
            // thumbnail is the first half of the first image pair, and the title comes from
            // wenzhanglist or stays blank.
            if (!replyBean.getCutOut().equals("")) {
                ll_wenzhang.setVisibility(View.VISIBLE);
                iv_pic_single.setVisibility(View.GONE);
                hs_pics.setVisibility(View.GONE);
                if (replyBean.getImages() != null && replyBean.getImages().size() > 0) {
                    String[] imgpath = replyBean.getImages().get(0).split(",");
                    mImageLoader.displayImage(imgpath[0], iv_wenzhang, options2);
                }
                String cutout = replyBean.getCutOut();
                String title = wenzhanglist.get(cutout);
                if (title != null && !title.equals("")) {
                    tv_wenzhang.setText(title);
                } else {
                    tv_wenzhang.setText("");
                }
            } else {
                ll_wenzhang.setVisibility(View.GONE);
                // Same picture layouts as for help posts, but with 40 dp instead of 60 dp
                // subtracted, so the cells come out slightly wider.
                int width = (dm.widthPixels - DensityUtil.dip2px(mContext, headwidth + 40)) / 3;
                int len = replyBean.getImages().size();
                if (len == 0) {
                    iv_pic_single.setVisibility(View.GONE);
                    hs_pics.setVisibility(View.GONE);
                } else if (len == 1) {
                    iv_pic_single.setVisibility(View.VISIBLE);
                    hs_pics.setVisibility(View.GONE);
                    String[] imgpath = replyBean.getImages().get(0).split(",");
                    mImageLoader.displayImage(imgpath[1], iv_pic_single, options2);
                } else if (len == 4) {
                    iv_pic_single.setVisibility(View.GONE);
                    hs_pics.setVisibility(View.VISIBLE);
                    linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width * 2 + 30,
                            width * 2 + 30));
                    tablegrid.setNumColumns(2);
                    tablegrid.setColumnWidth(width);
                    PicAdapter adapter = new PicAdapter(mContext, replyBean.getImages(), width);
                    tablegrid.setAdapter(adapter);
                } else {
                    iv_pic_single.setVisibility(View.GONE);
                    hs_pics.setVisibility(View.VISIBLE);
                    int page = (len - 1) / 3 + 1;
                    linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width * 3 + 40,
                            width * page + 10 * (page + 1)));
                    tablegrid.setNumColumns(3);
                    tablegrid.setColumnWidth(width);
                    PicAdapter adapter = new PicAdapter(mContext, replyBean.getImages(), width);
                    tablegrid.setAdapter(adapter);
                }
            }
        }
        // User id "0" is drawn with the launcher icon and a fixed name. OpenUserDetail also
        // refuses to open this id.
        if (replyBean.getUserID().equals("0")) {
            user_head.setImageResource(R.drawable.ic_launch);
            tv_friendname.setText("星河");
        } else {
            mImageLoader.displayImage(replyBean.getUserHead(), user_head, options1);
            tv_friendname.setText(replyBean.getNickName());
        }
        tv_talkTime.setText(replyBean.getTalkTime());

        // 有归属地显示归属地，否则显示设备信息
        if (replyBean.getAddress() != null && !replyBean.getAddress().equals("")) {
            tv_device.setText(replyBean.getAddress());
        } else {
            tv_device.setText(replyBean.getDevice());
        }

        // The raw content passes through ToolsUtil.replaceEmoji before display. The ellipsized
        // 13-line limit set in initViews still applies here.
        SpannableString content = ToolsUtil.replaceEmoji(mContext, replyBean.getContent());
        tv_content.setText(content);
        // The line count is only known after layout, so the check runs in the pre-draw pass.
        // startMeasure on the bean stops it from running twice for the same bean. The listener
        // removes itself and returns true so the frame still draws.
        tv_content.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!replyBean.isStartMeasure()) {
                    // 获取行数，超过12行和超过6行分别处理
                    int line = tv_content.getLineCount();
                    // Over 12 lines collapses to one line on a gray background, and a tap opens
                    // the full text in AllTextActivity. 7 to 12 lines shows the 全文/收起 toggle and
                    // honours its current state. 6 or fewer lines shows no toggle.
                    if (line > 12) {
                        tv_content.setMaxLines(1);
                        tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.gray_replay));
                        tv_up_down.setVisibility(View.GONE);
                        tv_content.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(mContext, AllTextActivity.class);
                                    intent.putExtra("content", replyBean.getContent());
                                    intent.putExtra("LEFT_TITLE", "返回");
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The two longer branches make the text visible 200 ms later. The short
                        // branch does it at once.
                        tv_content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_content.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    } else if (line > 6) {
                        tv_up_down.setVisibility(View.VISIBLE);
                        if (tv_up_down.getText().toString().equals("全文")) {
                            tv_content.setMaxLines(6);
                        } else {
                            tv_content.setMaxLines(12);
                        }
                        tv_content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_content.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    } else {
                        tv_up_down.setVisibility(View.GONE);
                        tv_content.setMaxLines(6);
                        tv_content.setVisibility(View.VISIBLE);
                    }
                    replyBean.setStartMeasure(true);
                }
                tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // The toggle flips between 6 and 12 visible lines, and its label names the next action.
        tv_up_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_up_down.getText().toString().equals("全文")) {
                    tv_up_down.setText("收起");
                    tv_content.setMaxLines(12);
                } else {
                    tv_up_down.setText("全文");
                    tv_content.setMaxLines(6);
                }
            }
        });

        // 顶
        tv_ding_num.setText(String.valueOf(replyBean.getGood()));
        // 踩
        tv_cai_num.setText(String.valueOf(replyBean.getBad()));
        // 设置赞
        refleshLove(replyBean);

        // 显示回复列表
        if (replyBean.getReplies() != null && replyBean.getReplies().size() > 0) {
            // The list gets a fixed height equal to the sum of its rows. The extra 5 dp is
            // requested only when no like row sits above it.
            lv_replay_list.setVisibility(View.VISIBLE);
            ReplyAdapter replayAdpater = new ReplyAdapter(mContext, replyBean.getReplies());
            lv_replay_list.setAdapter(replayAdpater);
            if (ll_love_users.getVisibility() == View.GONE) {
                setReplyListHeight(lv_replay_list, replayAdpater, true);
            } else {
                setReplyListHeight(lv_replay_list, replayAdpater, false);
            }
        } else {
            lv_replay_list.setVisibility(View.GONE);
        }
        // Runs last because it decides from the visibility of the like row and the reply list set
        // above.
        setReplyLoveState();
    }

    /**
     * Sets the separator and container for the four combinations of like row and reply list
     * visibility. With both shown, the middle line appears. With likes only, it is hidden. With
     * replies only, the list gets 5 dp top padding. With neither, the container is hidden. Call
     * after both visibilities are final.
     */
    private void setReplyLoveState() {
        // 都显示
        if (ll_love_users.getVisibility() == View.VISIBLE && lv_replay_list.getVisibility() == View.VISIBLE) {
            middle_line.setVisibility(View.VISIBLE);
            ll_love_replay.setVisibility(View.VISIBLE);
            lv_replay_list.setPadding(0, 0, 0, 0);
        }
        // 赞的人显示
        if (ll_love_users.getVisibility() == View.VISIBLE && lv_replay_list.getVisibility() == View.GONE) {
            middle_line.setVisibility(View.GONE);
            ll_love_replay.setVisibility(View.VISIBLE);
            lv_replay_list.setPadding(0, 0, 0, 0);
        }
        // 回复的人显示
        if (ll_love_users.getVisibility() == View.GONE && lv_replay_list.getVisibility() == View.VISIBLE) {
            ll_love_replay.setVisibility(View.VISIBLE);
            middle_line.setVisibility(View.GONE);
            int paddingtop = DensityUtil.dip2px(mContext, 5);
            lv_replay_list.setPadding(0, paddingtop, 0, 0);
        }
        // 都不显示
        if (ll_love_users.getVisibility() == View.GONE && lv_replay_list.getVisibility() == View.GONE) {
            middle_line.setVisibility(View.GONE);
            ll_love_replay.setVisibility(View.GONE);
            lv_replay_list.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Fills the like row when the bean has a positive count and liked users, and hides it
     * otherwise. It builds two parallel strings: foot holds colored HTML, and head holds the same
     * visible text without markup. Offsets found in head therefore match the rendered foot. At
     * most three names appear, followed by a total when good exceeds 3.
     */
    private void refleshLove(FriendSpeakBean bean) {
        if (bean.getLoveCount() > 0 && bean.getLoveUsers().size() > 0) {
            try {
                ll_love_users.setVisibility(View.VISIBLE);
                ArrayList<FriendBean> list = bean.getLoveUsers();
                String wide = "";
                if (bean.getGood() > 3) {
                    wide = "<font color=#000000>等" + bean.getGood() + "人觉得很赞</font>";
                }
                // Both strings begin with a placeholder "i" at index 0. The heart image later
                // covers it, so names start at offset 1.
                String head = "i";
                String foot = "<font color=#676b95>i</font>";
                // Example with liked users A and B and good 2: head becomes "iA,B". A comma
                // follows every name except the third or the last.
                for (int i = 0; i < (list.size() < 3 ? list.size() : 3); i++) {
                    String nickname = list.get(i).getName();
                    if (nickname == null || nickname.equals("")) {
                        // Empty names are skipped here and in the span loop below, so no link is
                        // set for them.
                        continue;
                    }
                    if (ToolsUtil.isMobile(nickname)) {
                        // Phone-like names are masked the same way in both loops, e.g. 13800000000
                        // becomes 138****0000, so the span search finds the same text that is
                        // shown.
                        nickname = nickname.substring(0, 3) + "****" + nickname.substring(7);
                    }
                    if (i == 2 || i == list.size() - 1) {
                        foot += "<font color=#676b95>" + nickname + "</font>";
                        head += nickname;
                    } else {
                        foot += "<font color=#676b95>" + nickname + "</font><font color=#000000>,</font>";
                        head += (nickname + ",");
                    }
                }
                foot += wide;
                head += wide;
                SpannableString spannableString = new SpannableString(Html.fromHtml(foot));
                for (int i = 0; i < (list.size() < 3 ? list.size() : 3); i++) {
                    final String id = list.get(i).getId();
                    String nikeName = list.get(i).getName();
                    if (nikeName != null && !nikeName.equals("")) {
                        if (ToolsUtil.isMobile(nikeName)) {
                            nikeName = nikeName.substring(0, 3) + "****" + nikeName.substring(7);
                        }
                        ClickableSpan c1 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                OpenUserDetail(id, null);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(mContext.getResources().getColor(R.color.blue_name));
                                ds.setUnderlineText(false); // 去掉超链接的下划线
                                ds.clearShadowLayer();
                            }
                        };
                        // The link covers the first occurrence of the name in head, which lines up
                        // with foot because both hold the same visible text.
                        int start = head.indexOf(nikeName);
                        int end = start + nikeName.length();
                        spannableString.setSpan(c1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                Drawable d = getResources().getDrawable(R.drawable.iv_loved);
                // The heart is drawn 18 dp square, bottom-aligned, over the placeholder character
                // at index 0.
                d.setBounds(0, 0, DensityUtil.dip2px(mContext, 18), DensityUtil.dip2px(mContext, 18));
                ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                spannableString.setSpan(is, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_love_users.setText(spannableString);
                tv_love_users.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ll_love_users.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the web view for a shared article, titled "文章" with a "返回" back label. A null or empty
     * url does nothing.
     */
    public void displayShareArticle(String url) {
        if (url == null || url.equals("")) {
        } else {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("title", "文章");
            intent.setClass(mContext, BookWebActivity.class);
            intent.putExtra("LEFT_TITLE", "返回");
            mContext.startActivity(intent);
        }
    }

    /**
     * Prepares the input bar to answer talkID; the work is posted so it runs after the current
     * touch handling. A repeat call for the same id keeps the draft text and shows the picture
     * strip only if pictures were picked. A new id wipes both. A non-empty name becomes the hint.
     * speekId and speekType are saved for the send handler, then the keyboard is raised.
     */
    public void userTalkReply(final String talkID, final String talkType, final String name) {
        rl_top_keyboard.post(new Runnable() {
            @Override
            public void run() {
                if (talkID != null && talkID.equals(speekId)) {
                    if (headlist.size() > 1) {
                        hsv_pics2.setVisibility(View.VISIBLE);
                    } else {
                        hsv_pics2.setVisibility(View.GONE);
                    }
                } else {
                    friend_edt_content.setText("");
                    hsv_pics2.setVisibility(View.GONE);
                    headlist.clear();
                    ToolsUtil.add(headlist);
                    headAdapter.notifyDataSetChanged();
                }
                if (!name.equals("")) {
                    friend_edt_content.setHint("回复" + name + "：");
                } else {
                    friend_edt_content.setHint("");
                }
                speekId = talkID;
                speekType = talkType;
                showKeyBoard();
            }
        });
    }

    /**
     * Sets isBottom so the size listener shows the input bar once the keyboard opens. After 100 ms
     * it marks the panel open, focuses the field, moves the cursor to the end and asks the input
     * method to show.
     */
    private void showKeyBoard() {
        isBottom = true;
        friend_edt_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                isEmojiShow = true;
                friend_edt_content.setFocusable(true);
                friend_edt_content.setFocusableInTouchMode(true);
                friend_edt_content.requestFocus();
                CharSequence text = friend_edt_content.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                InputMethodManager imm = (InputMethodManager) friend_edt_content.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(friend_edt_content, 0);
            }
        }, 100);
    }

    /**
     * Opens a user's profile for a non-null id other than "0", and only when ToolsUtil.isLogin
     * passes with its prompt text. Any exception while opening is swallowed.
     */
    private void OpenUserDetail(String userid, String head) {
        if (userid != null) {
            try {
                if (!userid.equals("0") && ToolsUtil.isLogin(mContext, "您还没有登录，无法查看学友资料，请先登录", 0)) {
                    Intent intent = new Intent(mContext, FriendDetail.class);
                    intent.putExtra("friendid", userid);
                    intent.putExtra("userID", SharedUtil.getFriendId(mContext));
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the list height to the sum of its rows, plus divider gaps and, when flag is true, 5 dp.
     * Rows come fresh from getView at the screen width minus headwidth+30 dp. Example: three 100
     * px rows, a 2 px divider and flag at density 3 give 300+4+15 = 319 px. Returns the height it
     * set.
     */
    private int setReplyListHeight(ListView mListView, ReplyAdapter mAdapter, boolean flag) {
        int totalHeight = 0;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View listItem = mAdapter.getView(i, null, mListView);
                if (listItem != null) {
                    int px = mContext.getResources().getDisplayMetrics().widthPixels;
                    int width = px - DensityUtil.dip2px(mContext, headwidth + 30);
                    // 单独的View需要手动进行Measure
                    listItem.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
            // Dividers only sit between rows, hence count minus one.
            totalHeight += mListView.getDividerHeight() > 0 ? mListView.getDividerHeight() * (mListView.getCount() - 1)
                    : 0;
            if (flag) {
                totalHeight += DensityUtil.dip2px(mContext, 5);
            }
        }
        ViewGroup.LayoutParams mLayoutParams = mListView.getLayoutParams();
        mLayoutParams.height = totalHeight;
        mListView.setLayoutParams(mLayoutParams);
        return totalHeight;
    }

    /**
     * Handles a picked local picture. It first decodes the picture on the main thread to check
     * that it is an image, then rereads and uploads it on a worker thread. On a parsed HeadBean
     * the worker swaps it into headlist on the UI thread. The progress dialog is dismissed on the
     * UI thread whatever the upload result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOCAL_PIC) {
                if (data.getData() != null) {
                    uritempFile = data.getData();
                    InputStream picStream = getContentResolver().openInputStream(uritempFile);
                    Bitmap bit = BitmapFactory.decodeStream(picStream);
                    picStream.close();
                    if (bit != null) {
                        // The dialog shows only if not already showing, and its returned instance
                        // replaces pd.
                        if (pd != null && !pd.isShowing()) {
                            pd = pd.show(mContext, "正在上传图片...", true, null);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = null;
                                try {
                                    // The first stream was consumed by the check above, so the
                                    // worker opens the URI again.
                                    InputStream upStream = mContext.getContentResolver().openInputStream(uritempFile);
                                    bitmap = BitmapFactory.decodeStream(upStream);
                                    upStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The upload body is JPEG at quality 60 from the freshly decoded
                                // bitmap.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                                byte[] buffer = baos.toByteArray();
                                String info = NetUtil.UpUserPic(mContext, buffer);
                                if (info != null) {
                                    final HeadBean bean = ParserJson.getHeadBean(info);
                                    if (bean != null) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The last entry is taken out, the uploaded bean
                                                // appended, and ToolsUtil.add called again. The
                                                // strip width and column count are then recomputed
                                                // exactly as in initViews.
                                                headlist.remove(headlist.size() - 1);
                                                headlist.add(bean);
                                                ToolsUtil.add(headlist);
                                                numColumns = headlist.size();
                                                int px = dm.widthPixels;
                                                int dip = DensityUtil.px2dip(mContext, px);
                                                int width = px * (numColumns * 95) / dip;
                                                linearLayout_gridtableLayout2
                                                        .setLayoutParams(new FrameLayout.LayoutParams(width,
                                                                DensityUtil.dip2px(mContext, 95)));
                                                tablegrid2.setNumColumns(numColumns);
                                                headAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs whether or not the upload produced a bean, so the
                                        // dialog never stays up.
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass is called on every path, including after a caught exception.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press with the input panel open closes the panel. Otherwise the activity
     * leaves, returning RESULT_OK if a reply was posted.
     */
    @Override
    public void onBackPressed() {
        if (isEmojiShow) {
            isEmojiShow = false;
            rl_top_keyboard.setVisibility(View.GONE);
            ll_face_contain.setVisibility(View.GONE);
        } else {
            if (isreplay) {
                mContext.setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Dispatches clicks for the views wired with this listener: header, back, emoticon and
     * keyboard switches, picture strip toggle and the send button.
     */
    @Override
    public void onClick(View v) {
        if (v == topView) {
            try {
                sc_view.getRefreshableView().scrollTo(0, 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (v == topLeft) {
            if (isreplay) {
                mContext.setResult(Activity.RESULT_OK);
            }
            finish();
        } else if (v == iv_emoticons_choose) {
            // The emoticon panel replaces the keyboard. A 360 px bottom padding lifts the bar
            // above the panel, and the keyboard branch restores 20 px.
            isEmojiShow = true;
            ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
            iv_emoticons_choose.setVisibility(View.INVISIBLE);
            iv_keyboard_choose.setVisibility(View.VISIBLE);
            ll_face_contain.setVisibility(View.VISIBLE);
            rl_top_keyboard.setPadding(0, 0, 0, 360);
        } else if (v == iv_keyboard_choose) {
            // Switching back moves the cursor to the end before asking the input method to show.
            CharSequence text = friend_edt_content.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            InputMethodManager imm = (InputMethodManager) friend_edt_content.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(friend_edt_content, 0);
            iv_emoticons_choose.setVisibility(View.VISIBLE);
            iv_keyboard_choose.setVisibility(View.INVISIBLE);
            rl_top_keyboard.setPadding(0, 0, 0, 20);
            ll_face_contain.setVisibility(View.GONE);
        } else if (v == iv_friend_addpic) {
            // The strip is shown or hidden. On show the adapter is refreshed so uploads finished
            // meanwhile appear.
            if (hsv_pics2.getVisibility() == View.VISIBLE) {
                hsv_pics2.setVisibility(View.GONE);
            } else {
                hsv_pics2.setVisibility(View.VISIBLE);
                headAdapter.notifyDataSetChanged();
            }
        } else if (v == friend_tv_replay) {
            // Text with all spaces removed must be non-empty unless pictures were picked. With
            // pictures and no text, the fixed text "分享图片" is sent.
            String content = friend_edt_content.getText().toString();
            String temp = content.replace(" ", "");
            if (temp.equals("")) {
                if (headlist.size() == 1) {
                    DialogUtil.showToast(mContext, "回复内容不能为空");
                    return;
                } else {
                    content = "分享图片";
                }
            }
            // 回复
            String images = "";
            // Pictures are sent as "imageUrl,smallUrl" pairs joined by ";", skipping the last
            // (add) slot. Two pictures give "a1,s1;a2,s2". The draft pictures are reset once the
            // string is built, before the server answers.
            if (headlist.size() > 1) {
                for (int i = 0; i < headlist.size() - 1; i++) {
                    images += headlist.get(i).getImageUrl() + "," + headlist.get(i).getSmallUrl() + ";";
                }
                // Drops the trailing ";".
                images = images.substring(0, images.length() - 1);
                headlist.clear();
                ToolsUtil.add(headlist);
                headAdapter.notifyDataSetChanged();
            }
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在提交回复...", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("content", content);
            String UserId = SharedUtil.getFriendId(mContext); // 点评人的id
            // An empty stored id is replaced by "10009" before signing and sending.
            UserId = UserId.equals("") ? "10009" : UserId;
            param.put("userID", UserId);
            param.put("images", images);
            String url = "";
            // replyType 0 answers the post through AddTalkReply with talkID. replyType 1 answers a
            // reply through AddReplyReply with replyID. Both send speekId.
            if (replyType == 0) {
                param.put("token", MD5Util.md5To32("AddTalkReply_" + UserId + "_SALT_PLACEHOLDER"));
                url = URL.AddTalkReply;
                param.put("talkID", speekId);
            } else {
                param.put("token", MD5Util.md5To32("AddReplyReply_" + UserId + "_SALT_PLACEHOLDER"));
                url = URL.AddReplyReply;
                param.put("replyID", speekId);
            }
            SCApplication.mQueue.add(new PostResquest(param, Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String json = NetUtil.JSONTokener(response);
                    String[] result = ParserJson.getCreateGroupResult(json);
                    // On result "1", the reply parsed from the same json is appended to the post's
                    // list. The list is then re-adapted and resized, the input closes and isreplay
                    // is set. Other results keep the draft text and show a toast.
                    if (result != null && result[0].equals("1")) {
                        lv_replay_list.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams para = lv_replay_list.getLayoutParams();
                        if (para.height < 0)
                            para.height = 0;
                        ArrayList<ReplyBean> replies = replyBean.getReplies();
                        // This local replyBean shadows the field, which is reached through
                        // SingleSpeekActivity.this in the lines that follow.
                        ReplyBean replyBean = ParserJson.getReplyBean(json);
                        replies.add(replyBean);
                        SingleSpeekActivity.this.replyBean.setReplies(replies);
                        ReplyAdapter replayAdpater = new ReplyAdapter(mContext, replies);
                        lv_replay_list.setAdapter(replayAdpater);
                        if (ll_love_users.getVisibility() == View.GONE) {
                            setReplyListHeight(lv_replay_list, replayAdpater, true);
                        } else {
                            setReplyListHeight(lv_replay_list, replayAdpater, false);
                        }
                        setReplyLoveState();
                        isEmojiShow = false;
                        rl_top_keyboard.setVisibility(View.GONE);
                        ll_face_contain.setVisibility(View.GONE);
                        ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);// 隐藏键盘
                        friend_edt_content.setText("");
                        isreplay = true;
                    } else {
                        DialogUtil.showToast(mContext, "回复失败，请稍后重试");
                    }
                    // The dialog is dismissed on success, on a rejected reply and on network error
                    // alike.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PostResquest.showError(mContext);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }));
        }
    }

    /**
     * Text as it stood before the latest user edit. It is written back when an edit brings in an
     * emoji character.
     */
    private String tmp;
    private int cursorPos;

    /**
     * Before each user edit it records the selection end and a snapshot of the text. It skips the
     * echo of its own restore.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!resetText) {
            cursorPos = friend_edt_content.getSelectionEnd();
            // 这里用s.toString()而不直接用s是因为如果用s，
            // 那么，tmp和s在内存中指向的是同一个地方，
            // 改变一个，另一个也跟着改变。
            tmp = s.toString();
        }
    }

    /**
     * Scans only the newly inserted characters. On the first one ToolsUtil.isEmojiCharacter flags,
     * it sets resetText, writes tmp back and shows a toast. That write re-enters this watcher and
     * falls into the else branch, which clears the flag.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (!resetText) {
                if (count >= 1) {
                    // s的格式为“[哈哈]嘻嘻”的形式
                    CharSequence input = s.subSequence(start, start + count);
                    // 接下来判断哪些是表情符号
                    for (int i = 0; i < input.length(); i++) {
                        if (ToolsUtil.isEmojiCharacter(input.charAt(i))) {
                            resetText = true;
                            friend_edt_content.setText(tmp);
                            friend_edt_content.invalidate();
                            DialogUtil.showToast(mContext, "暂不支持其他表情输入，请使用输入法顶部表情栏");
                            return;
                        }
                    }
                }
            } else {
                resetText = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Taps on the draft strip. The -1000 entry is the add slot and starts picking through
     * ToolsUtil.ajaxFileUpload. Any other entry opens its image url in the single image viewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToolsUtil.hideSoftKeyboard(mContext, friend_edt_content);
        HeadBean bean = headlist.get(position);
        if (bean.getID() == -1000) {
            ToolsUtil.ajaxFileUpload(mContext);
        } else {
            Intent intent = new Intent();
            intent.putExtra("path", bean.getImageUrl());
            intent.setClass(mContext, SeeImgActivity.class);
            mContext.startActivity(intent);
            mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * A long press on a real picture turns on delete badges for every entry. The adapter never
     * shows a badge on the add slot. Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (headlist.get(position).getID() != -1000) {
            for (int i = 0; i < headlist.size(); i++) {
                headlist.get(i).setShowDelete(true);
            }
            headAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * 图片列表adapter
     */
    public class PicAdapter extends BaseAdapter {
        private LayoutInflater  inflater;
        private ArrayList<String> mlist;
        private int             width;

        public class ViewHolder {
            ImageView       iv_photo_view;
        }

        /**
         * width sizes each square cell. The adapter keeps the caller's list as given.
         */
        public PicAdapter(Context context, ArrayList<String> list, int width) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlist = list;
            this.width = width;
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

        /**
         * Rows are reused through the holder tag, and the square cell size is set when a row is
         * first inflated. A non-empty entry is a comma pair, and the thumbnail loads its second
         * part.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pic_info, null);
                holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
                holder.iv_photo_view.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String pic = mlist.get(position);
            if (pic != null && !pic.equals("")) {
                String[] imgpath = pic.split(",");
                mImageLoader.displayImage(imgpath[1], holder.iv_photo_view, options2);
            }
            return convertView;
        }
    }

    /**
     * Draft picture strip over the shared headlist. Real pictures load their small url and show a
     * delete badge once flagged by a long press. The -1000 entry shows the add icon.
     */
    public class MyPicAdapter extends BaseAdapter {
        private LayoutInflater  inflater;
        private ArrayList<HeadBean> mlist;

        public class ViewHolder {
            ImageView       iv_photo_delete;
            ImageView       iv_photo_view;
        }

        public MyPicAdapter(Context context, ArrayList<HeadBean> list) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlist = list;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.photo_info, null);
                holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
                holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HeadBean bean = mlist.get(position);
            if (bean != null) {
                if (bean.getID() != -1000) {
                    mImageLoader.displayImage(bean.getSmallUrl(), holder.iv_photo_view, options2);
                    if (bean.isShowDelete()) {
                        holder.iv_photo_delete.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_photo_delete.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_photo_view.setImageResource(R.drawable.friend_add_pic);
                    holder.iv_photo_delete.setVisibility(View.GONE);
                }
            }
            // The listener is set on every bind, so it captures this row's current position.
            // Removing from mlist removes from headlist itself.
            holder.iv_photo_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mlist.remove(position);
                    headAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * 回复adapter
     */
    public class ReplyAdapter extends BaseAdapter {
        private LayoutInflater  inflater;
        private ArrayList<ReplyBean> mlist;
        private int             white;
        private int             yellow;

        public class ViewHolder {
            ImageView       user_head;
            TextView        tv_friendname;
            TextView        tv_talkTime;
            TextView        tv_content;
            TextView        tv_replay;
            TextView        tv_sc_msg1, tv_sc_msg2;
            ImageView       iv_pic_single;
            LinearLayout    linearLayout_gridtableLayout;
            GridView        tablegrid;
            FrameLayout     fl_pic_list;
            LinearLayout    ll_rootView;
        }

        /**
         * white and yellow are resolved once per adapter. Yellow backs official replies.
         */
        public ReplyAdapter(Context context, ArrayList<ReplyBean> list) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlist = list;
            white = context.getResources().getColor(R.color.white);
            yellow = context.getResources().getColor(R.color.yellow_reply);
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

        /**
         * Builds one reply row. title is the plain-text twin of the HTML prefix, so offsets found
         * in it match the rendered text. Reply type "0" reads "name：" and type "1" reads
         * "name回复toName：". For reply user type "1" the name is swapped for a fixed editor label on
         * a yellow background.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.reply_info_test, null);
                holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
                holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
                holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);
                holder.tv_sc_msg1 = (TextView) convertView.findViewById(R.id.tv_sc_msg1);
                holder.tv_sc_msg2 = (TextView) convertView.findViewById(R.id.tv_sc_msg2);
                holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
                holder.linearLayout_gridtableLayout = (LinearLayout) convertView
                        .findViewById(R.id.linearLayout_gridtableLayout);
                holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
                holder.fl_pic_list = (FrameLayout) convertView.findViewById(R.id.fl_pic_list);
                holder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ReplyBean bean = mlist.get(position);
            if (bean != null && !bean.equals("")) {
                String title = "";
                String content = "";
                if (bean.getReplyType().equals("0")) {
                    title = bean.getNickName() + "：";
                    content = "<font color=#676b95>" + bean.getNickName() + "</font><font color=#000000>：</font>";
                } else if (bean.getReplyType().equals("1")) {
                    title = bean.getNickName() + "回复" + bean.getToNickName() + "：";
                    content = "<font color=#676b95>" + bean.getNickName() + "</font><font color=#000000>回复</font><font color=#676b95>"
                            + bean.getToNickName() + "</font><font color=#000000>：</font>";
                }
                if (bean.getReplyUserType().equals("0")) {
                    holder.ll_rootView.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.list_replay_selector));
                    holder.tv_sc_msg1.setVisibility(View.GONE);
                    holder.tv_sc_msg2.setVisibility(View.GONE);
                } else if (bean.getReplyUserType().equals("1")) {
                    holder.ll_rootView.setBackgroundColor(yellow);
                    title = title.replace(bean.getNickName(), "星河编辑 官方 ");
                    content = content.replace("<font color=#676b95>" + bean.getNickName() + "</font>",
                            "<font color=#cc0000>星河编辑</font><font color=#ffffff> 官方 </font>");
                    holder.tv_sc_msg1.setVisibility(View.GONE);
                    holder.tv_sc_msg2.setVisibility(View.GONE);
                }
                // The reply body is appended inside a black font tag after the prefix, so title's
                // offsets still hold for the prefix.
                content += "<font color=#000000>" + bean.getReplyContent() + "</font>";
                SpannableString spannableString = new SpannableString(Html.fromHtml(content));
                // 处理表情
                for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
                    // Same emoticon replacement as in the picker, here with MyImageSpan. Image
                    // spans do not change the text length, so offsets computed from title stay
                    // valid.
                    Matcher matcher = entry.getKey().matcher(spannableString);
                    while (matcher.find()) {
                        boolean allowToBeReplaced = true;
                        // 检查所包含的表情是否已经替换为表情图片
                        MyImageSpan[] spans = spannableString.getSpans(matcher.start(), matcher.end(),
                                MyImageSpan.class);
                        for (MyImageSpan span : spans) {
                            int spanStart = spannableString.getSpanStart(span);
                            int spanEnd = spannableString.getSpanEnd(span);
                            if (spanStart >= matcher.start() && spanEnd <= matcher.end()) {
                                spannableString.removeSpan(span);
                            } else {
                                allowToBeReplaced = false;
                                break;
                            }
                        }
                        if (allowToBeReplaced) {
                            spannableString.setSpan(new MyImageSpan(mContext, entry.getValue()), matcher.start(),
                                    matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                if (bean.getReplyUserType().equals("1") && title.contains("星河编辑 官方 ")) {
                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(mContext.getResources()
                            .getColor(R.color.redbg));
                    // " 官方 " is four characters, so st to st+4 covers exactly the label and its
                    // spaces.
                    int st = title.indexOf(" 官方 ");
                    spannableString.setSpan(backgroundColorSpan, st, st + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The name link is added only where the nickname still appears in title. A swapped
                // official name is therefore skipped unless it occurs elsewhere in title.
                if (title.contains(bean.getNickName())) {
                    ClickableSpan c1 = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            OpenUserDetail(bean.getUserID(), bean.getUserHead());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(mContext.getResources().getColor(R.color.blue_name));
                            ds.setUnderlineText(false); // 去掉超链接的下划线
                            ds.clearShadowLayer();
                        }
                    };
                    int start = title.indexOf(bean.getNickName());
                    int end = start + bean.getNickName().length();
                    spannableString.setSpan(c1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tv_content.setText(spannableString);
                holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tv_talkTime.setText(bean.getReplyTimeString());
                // Cells subtract headwidth+70 dp. Otherwise this is the same single, 2x2 and
                // three-column layout as in setBean.
                int width = (dm.widthPixels - DensityUtil.dip2px(mContext, headwidth + 70)) / 3;
                int len = bean.getImages().size();
                if (len == 0) {
                    holder.iv_pic_single.setVisibility(View.GONE);
                    holder.fl_pic_list.setVisibility(View.GONE);
                } else if (len == 1) {
                    holder.iv_pic_single.setVisibility(View.VISIBLE);
                    holder.fl_pic_list.setVisibility(View.GONE);
                    String[] imgpath = bean.getImages().get(0).split(",");
                    mImageLoader.displayImage(imgpath[1], holder.iv_pic_single, options2);
                } else if (len == 4) {
                    holder.iv_pic_single.setVisibility(View.GONE);
                    holder.fl_pic_list.setVisibility(View.VISIBLE);
                    holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width * 2 + 30,
                            width * 2 + 30));
                    holder.tablegrid.setNumColumns(2);
                    holder.tablegrid.setColumnWidth(width);
                    PicAdapter adapter = new PicAdapter(mContext, bean.getImages(), width);
                    holder.tablegrid.setAdapter(adapter);
                } else {
                    holder.iv_pic_single.setVisibility(View.GONE);
                    holder.fl_pic_list.setVisibility(View.VISIBLE);
                    int page = (len - 1) / 3 + 1;
                    holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width * 3 + 40, width
                            * page + 10 * (page + 1)));
                    holder.tablegrid.setNumColumns(3);
                    holder.tablegrid.setColumnWidth(width);
                    PicAdapter adapter = new PicAdapter(mContext, bean.getImages(), width);
                    holder.tablegrid.setAdapter(adapter);
                }
                holder.tablegrid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<String> list = bean.getImages();
                        Intent intent = new Intent();
                        intent.putExtra("list", list);
                        intent.putExtra("position", position);
                        intent.setClass(mContext, PicListActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
                holder.iv_pic_single.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] imgpath = bean.getImages().get(0).split(",");
                        Intent intent = new Intent();
                        intent.putExtra("path", imgpath[0]);
                        intent.setClass(mContext, SeeImgActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
                // Replying to a reply uses that reply's id with replyType 1. Official replies get
                // the fixed editor name as the hint.
                holder.tv_replay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.getReplyUserType().equals("1")) {
                            userTalkReply(bean.getID(), replyBean.getTalkType(), "星河编辑");
                        } else {
                            userTalkReply(bean.getID(), replyBean.getTalkType(), bean.getNickName());
                        }
                        replyType = 1;
                    }
                });
                holder.user_head.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.getReplyUserType().equals("0")) {
                            OpenUserDetail(bean.getUserID(), bean.getUserHead());
                        }
                    }
                });
                holder.tv_friendname.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.getReplyUserType().equals("0")) {
                            OpenUserDetail(bean.getUserID(), bean.getUserHead());
                        }
                    }
                });
                // Tapping your own reply offers deletion. Tapping anyone else's starts a reply to
                // it; for official replies the bean's nickname is first overwritten with the
                // editor label.
                holder.tv_content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String myid = SharedUtil.getFriendId(mContext);
                        if (myid != null && myid.equals(bean.getUserID())) {
                            alert = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    deleteReplay(replyBean, position);
                                }
                            });
                        } else {
                            if (bean.getReplyUserType().equals("1")) {
                                bean.setNickName("星河编辑");
                            }
                            userTalkReply(bean.getID(), replyBean.getTalkType(), bean.getNickName());
                            replyType = 1;
                            ll_love_speek.setVisibility(View.GONE);
                        }
                    }
                });
                // A tap on the row background behaves exactly like a tap on the text.
                holder.ll_rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String myid = SharedUtil.getFriendId(mContext);
                        if (myid != null && myid.equals(bean.getUserID())) {
                            alert = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    deleteReplay(replyBean, position);
                                }
                            });
                        } else {
                            if (bean.getReplyUserType().equals("1")) {
                                bean.setNickName("星河编辑");
                            }
                            userTalkReply(bean.getID(), replyBean.getTalkType(), bean.getNickName());
                            replyType = 1;
                            ll_love_speek.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Asks the server to delete the reply at position, signed with the uppercased MD5 of
         * "DeleteReply_", its author id and the fixed suffix. Only a result of "1" removes the
         * entry from the post's replies and re-lays out the list, hiding it when none remain. Any
         * other result shows a toast.
         */
        private void deleteReplay(final FriendSpeakBean bean, final int position) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("replyID", mlist.get(position).getID());
            param.put("userID", mlist.get(position).getUserID());
            param.put("token", MD5Util.md5To32("DeleteReply_" + mlist.get(position).getUserID() + "_SALT_PLACEHOLDER")
                    .toUpperCase());
            PostResquest.LogURL("接口", URL.DeleteReply, param, "删除回复");
            SCApplication.mQueue.add(new PostResquest(param, Method.POST, URL.DeleteReply,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
                            if (result == null || !"1".equals(result[0])) {
                                DialogUtil.showToast(mContext, "删除失败");
                                return;
                            }
                            ArrayList<ReplyBean> replies = bean.getReplies();
                            // The position captured at bind time indexes into the post's reply
                            // list, and the list is rebuilt from scratch so later rows get fresh
                            // positions.
                            replies.remove(position);
                            if (replies != null && replies.size() > 0) {
                                lv_replay_list.setVisibility(View.VISIBLE);
                                ReplyAdapter replayAdpater = new ReplyAdapter(mContext, replies);
                                lv_replay_list.setAdapter(replayAdpater);
                                if (ll_love_users.getVisibility() == View.GONE) {
                                    setReplyListHeight(lv_replay_list, replayAdpater, true);
                                } else {
                                    setReplyListHeight(lv_replay_list, replayAdpater, false);
                                }
                            } else {
                                lv_replay_list.setVisibility(View.GONE);
                            }
                            setReplyLoveState();
                            DialogUtil.showToast(mContext, "已删除");
                        }
                    }, null));
        }
    }
}
