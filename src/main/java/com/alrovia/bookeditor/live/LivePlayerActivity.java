/*
 * Plays one book's live broadcast or its replay. It builds on PlayerActivity, and the inherited
 * fields mPlayer, msURI, show_tip, mTipLayout, dialog, isStopPlayer and donotRelease come from
 * that parent. init reads the ebookId extra and calls requestDetail. When the server answers with
 * result 1, requestEnd binds the views, shows the cover, starts the player surface, settles the
 * follow buttons and sets up the gift panel for the live state. Stream errors and live completions
 * go to checkLiveState. It either ends the broadcast through onLiveFinish or marks the streamer
 * away, and then report_error keeps restarting the stream until liveInterval passes 300. Most view
 * fields stay null until requestEnd runs, so many methods guard their bodies with try/catch.
 */
package com.alrovia.bookeditor.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alivc.player.AliyunErrorCode;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.ModeBean;
import com.alrovia.gift.GiftChatParentView;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerActivity extends PlayerActivity {

    private ImageLoader mImageLoader;
    /**
     * Set from the intent's "ebookId" extra in init. requestDetail does nothing while this is
     * empty or null, and getShareBean substitutes it into the share URL and params.
     */
    private String ebookId = "";
    /**
     * The signed-in reader's id from SharedUtil. When it equals the author id the follow area is
     * hidden, and checkFollow skips its request when it is empty.
     */
    private String friendId;
    /**
     * Starts as an empty instance, so getPlayUrl, shareClick and onLiveFinish read default values
     * rather than null before the detail response arrives. requestDetail replaces it with a
     * freshly filled instance on result 1.
     */
    private LiveDetailInfo liveDetailInfo = new LiveDetailInfo();
    //监听打赏状态

    private boolean isOperating;

    /**
     * Set in onLiveFinish. After that, every operation change reported by gift_view calls
     * onLiveFinish again, which rebuilds the end screen with the current counts.
     */
    private boolean isEnd;
    private GiftChatParentView gift_view;
    private View live_end;
    private ImageView top_head, iv_follow, iv_share, iv_follow_end;
    private LinearLayout ll_user_info;
    private TextView tv_auth_name;
    /**
     * Last value from the gift count listener. The end screen shows it as the received gift count.
     */
    private int giftCount = 0;
    /**
     * Taken in init. It is the last fallback for the broadcast duration when neither
     * gift_view.roomCreateTime nor the record duration is nonzero.
     */
    private long startTime;
    /**
     * Starts at 1 and then takes the total from the viewer listener. The end screen shows it, and
     * falls back to playCount only when it is 0.
     */
    private int ViewerCount = 1;
    private TextView tv_viewer_count;

    /**
     * Three-state marker for whether the streamer is only temporarily away. UN_KNOW means the
     * server must be asked before the next step.
     */
    private static final int IS_LIVE_LEAVE_FALSE = 0;
    private static final int IS_LIVE_LEAVE_TRUE = 1;
    private static final int IS_LIVE_LEAVE_UN_KNOW = -1;

    /**
     * onPlayerPrepared sets this to FALSE, and checkLiveState sets FALSE or TRUE from the server.
     * report_error reads it to choose between asking the server and retrying the stream.
     */
    private int isLiveLeave = IS_LIVE_LEAVE_UN_KNOW;
    /**
     * Loaded from the server's "Interval" in checkLiveState, then raised by 3 on each retry in
     * report_error. Once it exceeds 300, report_error stops retrying and ends the broadcast.
     */
    private int liveInterval = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so that the findViewById calls in init and requestEnd find
        // this layout's views.
        setContentView(R.layout.activity_live_play);
        init();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 37 with RESULT_OK calls gift_view.queryYue. If details never loaded,
        // gift_view is null and the resulting exception is caught.
        if (resultCode == RESULT_OK && requestCode == 37) {
            try {
                gift_view.queryYue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // gift_view is only assigned in requestEnd, so the catch lets super.onDestroy run even
        // when details never loaded.
        try {
            gift_view.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void getPlayUrl() {
        try {
            // Clears and refills the inherited msURI buffer in place, so it holds only the current
            // liveRecordUrl, which is "" or whatever the default getter returns before details
            // load.
            msURI.delete(0, msURI.length());
            msURI.append(liveDetailInfo.getLiveRecordUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPlayerPrepared() {
        try {
            // A prepared stream means the streamer is present. The away tip and the cover
            // placeholder shown by requestEnd are hidden.
            isLiveLeave = IS_LIVE_LEAVE_FALSE;
            show_tip.setText("");
            show_tip.setVisibility(View.GONE);
            findViewById(R.id.ll_null).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void report_error(int errCode, String msg, boolean exit) {
        try {
            // Only these four loading and input errors are treated as a possible gap in the
            // stream. Any other code, including the 0 that this class passes itself, goes straight
            // to the blocking dialog below.
            if (errCode == AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode() ||
                    errCode == AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE.getCode() ||
                    errCode == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode() ||
                    errCode == AliyunErrorCode.ALIVC_ERR_READ_DATA_FAILED.getCode()) {
                // The player is stopped and flagged before the branch, so every path below starts
                // from a stopped player.
                mPlayer.stop();
                isStopPlayer = true;
                // Unless the streamer is already known to be away, resetting to unknown sends the
                // error to checkLiveState, which returns at once. The server reply then decides
                // between finishing the live view and retrying the stream.
                if (isLiveLeave != IS_LIVE_LEAVE_TRUE) {
                    isLiveLeave = IS_LIVE_LEAVE_UN_KNOW;
                }
                if (isLiveLeave == IS_LIVE_LEAVE_UN_KNOW) {
                    checkLiveState();
                    return;
                } else if (isLiveLeave == IS_LIVE_LEAVE_FALSE) {
                    mPlayer.reset();
                } else if (isLiveLeave == IS_LIVE_LEAVE_TRUE) {
                    // Trace: if the server reported an Interval of 294, errors retry at 294, 297
                    // and 300. Each retry adds 3 after 3000 ms, and the error after that sees 303
                    // and calls onLiveFinish.
                    if (liveInterval <= 300) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("PlayerActivity", "重新请求直播流");
                                donotRelease = true;
                                reStart(null);
                                // The increment runs inside the delayed runnable, after reStart. A
                                // chain of failing restarts therefore always reaches the 300
                                // limit.
                                liveInterval = liveInterval + 3;
                            }
                        }, 3000);
                    } else {
                        // The wait is over, so the streamer is no longer treated as away, the tip
                        // is cleared and the end screen is shown instead of another retry.
                        isLiveLeave = IS_LIVE_LEAVE_FALSE;
                        show_tip.setText("");
                        show_tip.setVisibility(View.GONE);
                        onLiveFinish();
                    }
                    return;
                }
            }
            // The dialog's only button finishes the activity, and the next two lines stop it from
            // being dismissed any other way. The user can only leave.
            dialog = DialogUtil.showAlert(this, "温馨提示", msg, "确认", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LivePlayerActivity.this.finish();
                    dialog.dismiss();
                }
            }, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean init() {
        super.init();
        try {
            mImageLoader = ImageLoader.getInstance();
            friendId = SharedUtil.getFriendId(this);
            startTime = System.currentTimeMillis();

            ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
            // The close listener is attached before the extras are read. If getExtras throws, the
            // catch skips requestDetail and leaves a screen whose only working control is close.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ebookId = getIntent().getExtras().getString("ebookId");
            getIntent().getExtras().getString("url");
            // The activity report has its own try, so a failure there does not stop requestDetail.
            try {
                NetUtil.UserActive("1", ebookId, "0", this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 请求后台获取直播详情
            requestDetail();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Posts ebookId to URL.LiveDetail on the shared Volley queue. The reply leads to requestEnd on
     * result 1, a deletion dialog on -2 and the server's msg otherwise. A network failure only
     * calls PostResquest.showError, with no dialog.
     */
    private void requestDetail() {
        try {
            if (TextUtils.isEmpty(ebookId)) {
                return;
            }
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("ebookId", ebookId);
            PostResquest.LogURL("接口", URL.LiveDetail, postParams, "请求直播详情");
            SCApplication.mQueue.add(new PostResquest(postParams, 1, URL.LiveDetail, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        String json = NetUtil.JSONTokener(s);
                        Logger.d("请求直播详情", json);
                        JSONObject object = new JSONObject(json);
                        int result = object.getInt("result");
                        // A result of 1 fills a fresh LiveDetailInfo; every field is required, so
                        // one missing key throws into the error dialog. A result of -2
                        // means the content was deleted.
                        if (result == 1) {
                            JSONObject live = object.getJSONObject("Live");
                            // A fresh object is built rather than updating the old one, so no
                            // field from an earlier load remains.
                            liveDetailInfo = new LiveDetailInfo();
                            liveDetailInfo.setEbookId(live.getInt("ebookId"));
                            liveDetailInfo.setTempBookId(live.getString("tempBookId"));
                            liveDetailInfo.setName(live.getString("name"));
                            liveDetailInfo.setLiveState(live.getInt("liveState"));
                            liveDetailInfo.setLiveRecordPic(live.getString("liveRecordPic"));
                            liveDetailInfo.setLiveRecordDuration(live.getInt("liveRecordDuration"));
                            liveDetailInfo.setPlayCount(live.getInt("playCount"));
                            liveDetailInfo.setGoodCount(live.getInt("goodCount"));
                            liveDetailInfo.setBadCount(live.getInt("badCount"));
                            liveDetailInfo.setPublishTime(live.getString("publishTime"));
                            liveDetailInfo.setAuthor(live.getString("author"));
                            liveDetailInfo.setAuthorHead(live.getString("authorHead"));
                            liveDetailInfo.setAuthorId(live.getInt("authorId"));
                            // The same URL is stored for getPlayUrl and passed to requestEnd,
                            // which only starts the surface when it is non-empty.
                            String liveRecordUrl = live.getString("liveRecordUrl");
                            liveDetailInfo.setLiveRecordUrl(liveRecordUrl);
                            //开始请求直播流
                            requestEnd(liveRecordUrl);
                        } else if (result == -2) {
                            // The result intent carries ebookId and is set before the dialog. When
                            // the dialog finishes the activity, the caller gets RESULT_OK with the
                            // deleted book's id.
                            Intent intent = new Intent();
                            intent.putExtra("ebookId", ebookId);
                            setResult(RESULT_OK, intent);
                            report_error(0, "该内容已被作者删除", true);
                        } else {
                            report_error(0, object.getString("msg"), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        report_error(0, "获取直播详情失败，请重试", true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PostResquest.showError(LivePlayerActivity.this);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, then returns early for a replay still being prepared (liveState 0).
     * Otherwise it starts the surface, fills the author row, settles follow state and initializes
     * gift_view. These view fields are only assigned here, so they remain null unless a detail
     * response succeeded.
     */
    private void requestEnd(String liveRecordUrl) {
        try {
            gift_view = (GiftChatParentView) (findViewById(R.id.gift_view));
            live_end = findViewById(R.id.live_end);
            top_head = (ImageView) (findViewById(R.id.top_head));
            iv_follow = (ImageView) findViewById(R.id.iv_follow);
            // This follow button is looked up inside live_end, so the end screen has its own
            // instance. checkFollow and both click listeners update it together with iv_follow.
            iv_follow_end = (ImageView) (live_end.findViewById(R.id.iv_follow));
            ll_user_info = (LinearLayout) (findViewById(R.id.ll_user_info));
            iv_share = (ImageView) (findViewById(R.id.iv_share));
            tv_auth_name = (TextView) findViewById(R.id.tv_auth_name);
            tv_viewer_count = (TextView) (findViewById(R.id.tv_viewer_count));


            // The cover placeholder stays visible until onPlayerPrepared hides it.
            findViewById(R.id.ll_null).setVisibility(View.VISIBLE);
            final ImageView iv_null = (ImageView) (findViewById(R.id.iv_null));
            // 加载图片
            mImageLoader.displayImage(liveDetailInfo.getLiveRecordPic(), iv_null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Once the cover loads, the image is stretched to fill its parent, replacing
                    // the layout's own size.
                    iv_null.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    iv_null.setImageBitmap(loadedImage);
                }
            });
            // liveState 0 means the replay is not ready. The dialog ends the activity, and nothing
            // below runs.
            if (liveDetailInfo.getLiveState() == 0) {
                report_error(0, "精彩回放正在准备中，请稍候...", true);
                return;
            }

            // With an empty record URL the surface is never started, but the author row and gift
            // panel below are still set up.
            if (!TextUtils.isEmpty(liveRecordUrl)) {
                initSurface();
            }


            iv_share.setVisibility(View.VISIBLE);

            String author = liveDetailInfo.getAuthor();
            author = SharedUtil.getUserNameHideMoblie(this, author, false);
            tv_auth_name.setText(author);
            mImageLoader.displayImage(liveDetailInfo.getAuthorHead(), top_head);


            // The author watching their own broadcast gets no follow area, and checkFollow is not
            // sent.
            if (friendId.equals(String.valueOf(liveDetailInfo.getAuthorId()))) {
                ll_user_info.setVisibility(View.GONE);
            } else {
                ll_user_info.setVisibility(View.VISIBLE);
                checkFollow();
            }
            top_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolsUtil.openUserHome(LivePlayerActivity.this, v, String.valueOf(liveDetailInfo.getAuthorId()));
                }
            });
            findViewById(R.id.ll_live_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(String.valueOf(liveDetailInfo.getAuthorId()))) {
                        ToolsUtil.openUserHome(LivePlayerActivity.this, v, String.valueOf(liveDetailInfo.getAuthorId()));
                    }
                }
            });
            //初始化聊天和礼物模块
            gift_view.initView(this, String.valueOf(liveDetailInfo.getEbookId()), new GiftChatParentView.InitCallback() {
                @Override
                public void initEnd() {
                    gift_view.initCollect();
                    gift_view.setGiftCountListener(new GiftChatParentView.GiftCountListener() {
                        @Override
                        public void onCountChange(int giftCount) {
                            LivePlayerActivity.this.giftCount = giftCount;
                        }
                    });

                    if (liveDetailInfo.getLiveState() == 1) {
                        // 直播中
                        tv_viewer_count.setVisibility(View.VISIBLE);
                        gift_view.initChat();
                        gift_view.setViewerCountListener(new GiftChatParentView.ViewerCountListener() {
                            @Override
                            public void onCountChange(int count, int total) {
                                // ViewerCount keeps the running total for the end screen, while
                                // the label shows the current count. A count of 0 or less shows as
                                // 1, and 1500 shows as "999+".
                                ViewerCount = total;
                                int showCount = count <= 0 ? 1 : count;
                                String countStr = String.valueOf(showCount);
                                if (showCount > 999) {
                                    countStr = "999+";
                                }
                                tv_viewer_count.setText("在线人数：" + countStr);
                            }
                        });
                        gift_view.setOperationListener(new GiftChatParentView.OperationListener() {
                            @Override
                            public void onOperationChange(boolean isOperating) {
                                LivePlayerActivity.this.isOperating = isOperating;
                                // Once the end screen is up, each operation change calls
                                // onLiveFinish again, so it reflects the latest counts.
                                if (isEnd) {
                                    onLiveFinish();
                                }
                            }
                        });
                    } else if (liveDetailInfo.getLiveState() == 2) {
                        tv_viewer_count.setVisibility(View.GONE);
                        // 精彩回放
                        gift_view.initComment();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Skips the request when friendId is empty or the author id is "0". On result 1, it sets both
     * follow buttons' icon and listener from isFocus and only then makes them visible. Any other
     * result leaves them as they were.
     */
    private void checkFollow() {
        try {
            String authorId = String.valueOf(liveDetailInfo.getAuthorId());
            if (TextUtils.isEmpty(friendId) || "0".equals(authorId)) {
                return;
            }
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("method", "IsMeFocus");
            postParams.put("userId", friendId);
            postParams.put("focusUserId", authorId);
            PostResquest.LogURL("接口", URL.A_UserFocus, postParams, "当前读者是否关注作者");
            SCApplication.mQueue.add(new PostResquest(postParams, 1, URL.A_UserFocus, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        s = NetUtil.JSONTokener(s);
                        Logger.d("当前读者是否关注作者", s);
                        JSONObject jsonObject = new JSONObject(s);
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            int isFocus = jsonObject.getInt("isFocus");
                            boolean isFollow = isFocus == 1;
                            if (isFollow) {
                                iv_follow_end.setImageResource(R.drawable.ic_followed);
                                iv_follow_end.setOnClickListener(cancelFollowClick);
                                iv_follow.setImageResource(R.drawable.ic_followed_semi);
                                iv_follow.setOnClickListener(cancelFollowClick);
                            } else {
                                iv_follow_end.setImageResource(R.drawable.ic_follow);
                                iv_follow_end.setOnClickListener(followClick);
                                iv_follow.setImageResource(R.drawable.ic_follow_semi);
                                iv_follow.setOnClickListener(followClick);
                            }
                            iv_follow.setVisibility(View.VISIBLE);
                            iv_follow_end.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    PostResquest.showError(LivePlayerActivity.this);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the Focus request. On result 1 both buttons switch to the followed icon and
     * cancelFollowClick. On any other result they are reset to the follow icon and this listener.
     * The two listeners read each other's field at click time, so their declaration order does not
     * matter.
     */
    View.OnClickListener followClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "Focus");
            params.put("userId", friendId);
            params.put("focusUserId", String.valueOf(liveDetailInfo.getAuthorId()));
            PostResquest.LogURL("接口", URL.A_UserFocus, params, "关注作者");
            SCApplication.mQueue.add(new PostResquest(params, 1, URL.A_UserFocus, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        s = NetUtil.JSONTokener(s);
                        Logger.d("关注作者", s);
                        JSONObject jsonObject = new JSONObject(s);
                        int type = jsonObject.getInt("result");
                        if (type == 1) {
                            iv_follow_end.setImageResource(R.drawable.ic_followed);
                            iv_follow.setImageResource(R.drawable.ic_followed_semi);
                            iv_follow_end.setOnClickListener(cancelFollowClick);
                            iv_follow.setOnClickListener(cancelFollowClick);
                        } else {
                            iv_follow_end.setImageResource(R.drawable.ic_follow);
                            iv_follow.setImageResource(R.drawable.ic_follow_semi);
                            iv_follow_end.setOnClickListener(followClick);
                            iv_follow.setOnClickListener(followClick);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    PostResquest.showError(LivePlayerActivity.this);
                }
            }));
        }
    };

    /**
     * Mirror of followClick. It sends FocusCancel, and on result 1 both buttons go back to the
     * follow icon and followClick. Otherwise they stay followed with this listener.
     */
    View.OnClickListener cancelFollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "FocusCancel");
            params.put("userId", friendId);
            params.put("focusUserId", String.valueOf(liveDetailInfo.getAuthorId()));
            PostResquest.LogURL("接口", URL.A_UserFocus, params, "取消关注作者");
            SCApplication.mQueue.add(new PostResquest(params, 1, URL.A_UserFocus, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        s = NetUtil.JSONTokener(s);
                        Logger.d("取消关注作者", s);
                        JSONObject jsonObject = new JSONObject(s);
                        int type = jsonObject.getInt("result");
                        if (type == 1) {
                            iv_follow.setImageResource(R.drawable.ic_follow_semi);
                            iv_follow_end.setImageResource(R.drawable.ic_follow);
                            iv_follow.setOnClickListener(followClick);
                            iv_follow_end.setOnClickListener(followClick);
                        } else {
                            iv_follow.setImageResource(R.drawable.ic_followed_semi);
                            iv_follow_end.setImageResource(R.drawable.ic_followed);
                            iv_follow_end.setOnClickListener(cancelFollowClick);
                            iv_follow.setOnClickListener(cancelFollowClick);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    PostResquest.showError(LivePlayerActivity.this);
                }
            }));
        }
    };


    @Override
    protected void onPlayerCompleted() {
        try {
            // During a live broadcast, completion may only be a pause by the streamer, so the
            // server is asked. For a replay the end is final, and only the pause UI is shown.
            if (liveDetailInfo.getLiveState() == 1) {
                // 直播中播放结束，停止播放器并查询直播状态
                mPlayer.stop();
                isStopPlayer = true;
                checkLiveState();
            } else {
                // 回放结束，显示暂停界面
                show_pause_ui(false, true);
                isStopPlayer = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks URL.AliLivingService for the state of tempBookId. Result 1 reloads liveInterval and
     * then either ends the broadcast when IsComplete is 1, or marks the streamer away and restarts
     * the stream after 100 ms. Any other result, unparsable JSON or a network error opens the exit
     * dialog.
     */
    private void checkLiveState() {
        Map<String, String> params = new HashMap<>();
        params.put("tempBookId", liveDetailInfo.getTempBookId());
        params.put("method", "GetLiveVideoState");
        PostResquest.LogURL("接口", URL.AliLivingService, params, "查询直播状态");
        SCApplication.mQueue.add(new PostResquest(params, 1, URL.AliLivingService, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                s = NetUtil.JSONTokener(s);
                Logger.e("查询直播状态", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int result = jsonObject.getInt("result");
                    if (result == 1) {
                        int isComplete = jsonObject.getInt("IsComplete");
                        liveInterval = jsonObject.getInt("Interval");
                        if (isComplete == 1) {
                            isLiveLeave = IS_LIVE_LEAVE_FALSE;
                            show_tip.setText("");
                            show_tip.setVisibility(View.GONE);
                            onLiveFinish();
                        } else {
                            // With the marker at TRUE, the next of the four stream errors in
                            // report_error goes straight to the delayed retry instead of asking
                            // the server again.
                            isLiveLeave = IS_LIVE_LEAVE_TRUE;
                            show_tip.setText("主播暂时离开");
                            show_tip.setVisibility(View.VISIBLE);
                            // 主播暂时离开时，重新获取播放流
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("PlayerActivity", "重新请求直播流");
                                    donotRelease = true;
                                    reStart(null);
                                }
                            }, 100);

                        }

                    } else {
                        report_error(0, "服务器异常，请稍后再试", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    report_error(0, "直播状态异常，请稍后再试", true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                report_error(0, "网络不给力哦，请稍后再试", true);
            }
        }));
    }

    /**
     * 直播结束
     */
    public void onLiveFinish() {
        try {
            isEnd = true;
            // live_end and iv_follow_end are looked up again here, so the end screen does not
            // depend on requestEnd having assigned them.
            live_end = findViewById(R.id.live_end);
            iv_follow_end = ((ImageView) (live_end.findViewById(R.id.iv_follow)));
            live_end.setVisibility(View.VISIBLE);
            // The top bar and the player tip layout are hidden, so only the end screen remains
            // over the player.
            findViewById(R.id.rl_top).setVisibility(View.GONE);
            mTipLayout.setVisibility(View.GONE);

            live_end.findViewById(R.id.finish_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            live_end.findViewById(R.id.ll_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            String author = liveDetailInfo.getAuthor();
            author = SharedUtil.getUserNameHideMoblie(this, author, false);
            TextView top_name = ((TextView) live_end.findViewById(R.id.top_name));
            top_name.setText(author);

            String authorHead = liveDetailInfo.getAuthorHead();
            CircleImageView circleImageView = ((CircleImageView) live_end.findViewById(R.id.top_head));
            // 圆形图片
            DisplayImageOptions liveImage = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
            ImageLoader.getInstance().displayImage(authorHead, circleImageView, liveImage);

            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolsUtil.openUserHome(LivePlayerActivity.this, v, String.valueOf(liveDetailInfo.getAuthorId()));
                }
            });
            // Duration source in order: time since gift_view.roomCreateTime, then the record
            // duration, then time since startTime. The millisecond difference is cast to int
            // before the division by 1000.
            int second = 0;
            if (gift_view != null && gift_view.roomCreateTime != 0) {
                second = (int) (System.currentTimeMillis() - gift_view.roomCreateTime) / 1000;
            } else if (liveDetailInfo != null && liveDetailInfo.getLiveRecordDuration() != 0) {
                second = liveDetailInfo.getLiveRecordDuration();
            } else {
                second = (int) (System.currentTimeMillis() - startTime) / 1000;
            }
            // Minutes are not wrapped into hours. For 3725 seconds, mm is 62 and ss is 5, and
            // TimeUtil.timeStringFormat formats each part.
            int mm = second / 60;
            int ss = second - mm * 60;
            String showTime = TimeUtil.timeStringFormat(mm) + ":" + TimeUtil.timeStringFormat(ss);
            ((TextView) live_end.findViewById(R.id.tv_live_time)).setText(showTime);
            ((TextView) live_end.findViewById(R.id.tv_gift_receive_count)).setText(String.valueOf(giftCount));
            // With the default ViewerCount of 1 this shows 1, and playCount is used only when the
            // listener reported a total of 0.
            int totalCount = ViewerCount == 0 && liveDetailInfo != null ? liveDetailInfo.getPlayCount() : ViewerCount;
            ((TextView) live_end.findViewById(R.id.tv_viewer_total_count)).setText(String.valueOf(totalCount));

            if (gift_view != null) {
                gift_view.setVisibility(View.GONE);
            }

            // The end screen's share controls get the same share bean that shareClick sends.
            ModeBean modeBean = getShareBean();
            LiveSharePresenter presenter = new LiveSharePresenter(this, live_end);
            presenter.init(modeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing until details have set a nonzero ebookId. It passes the view and 1500 to
     * Utility.avoidViolentOperation, then opens BottomShareActivity with the share bean and the QR
     * flag. Passing 0, 0 to overridePendingTransition turns off the transition animation.
     */
    public void shareClick(View view) {
        try {
            if (liveDetailInfo.getEbookId() == 0) {
                return;
            }
            Utility.avoidViolentOperation(this, view, 1500);
            Intent intent = new Intent();
            intent.setClass(this, BottomShareActivity.class);
            intent.putExtra("LEFT_TITLE", "返回");
            intent.putExtra("shareBean", getShareBean());
            intent.putExtra("shareQRCode", true);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the live share template from ToolsUtil.getShareLive. The live name replaces {#name#}
     * in the title, and ebookId replaces {#productID#} in the URL, so a URL ending in
     * id={#productID#} with ebookId 42 ends in id=42. Any exception returns an empty ModeBean.
     */
    private ModeBean getShareBean() {
        try {
            ModeBean modeBean = ToolsUtil.getShareLive(this);
            String modeTitle = modeBean.getModeTitle();
            modeTitle = modeTitle.replace("{#name#}", liveDetailInfo.getName());
            modeBean.setModeTitle(modeTitle);
            String postUrl = liveDetailInfo.getLiveRecordPic();
            modeBean.setModePic(postUrl);
            Map<String, String> params = new HashMap<>();
            params.put("bookid", ebookId);
            params.put("platnum", "1");
            modeBean.setParams(params);
            String modeUrl = modeBean.getModeUrl();
            modeUrl = modeUrl.replace("{#productID#}", ebookId);
            modeBean.setModeUrl(modeUrl);

            // The share URL is UTF-8 URL-encoded before it is appended to URL.Get2DUrl, so
            // characters such as '=' become %3D and it travels as one value.
            String code = URLEncoder.encode(modeUrl, "UTF-8");
            String url = URL.Get2DUrl + code;
            modeBean.setQRCodeUrl(url);
            return modeBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ModeBean();
    }

}
