/*
 * Plays a live-stream replay inside the shared video detail screen of VideoPlayBaseActivity.
 * requestDetail posts the ebook id and branches on the reply: it shows a blocking notice while the
 * replay isn't ready, reports a deleted item back to the caller, or sets up the player and fills
 * header slots of mModelList. After setting up the player, it asks for comments, good and bad
 * counts, follow state and recommendations. showDetail rebuilds the second header slot, with shop
 * data when present, and onShareClick shares the live item using its first cover image.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.jzvideo.JZVideoPlayer;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveVideoPlayActivity extends VideoPlayBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**请求详情
     *
     */
    @Override
    protected void requestDetail() {
        // eBookId comes from the base class and is sent as a string under "ebookId".
        final Map<String, String> params = new HashMap<String, String>();
        params.put("ebookId", String.valueOf(eBookId));
        PostResquest.LogURL("接口", URL.LiveDetail, params, "直播详情");
        PostResquest postRequest = new PostResquest(params, Request.Method.POST, URL.LiveDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String jsonStr = NetUtil.JSONTokener(s);
                    Logger.d(s, "直播详情:" + jsonStr);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Only 1 and -2 get special handling; any other result falls through to the
                    // parsing below.
                    int result = jsonObject.getInt("result");
                    if (result == 1) {
                        JSONObject Live = jsonObject.getJSONObject("Live");
                        int liveState = Live.getInt("liveState");
                        // A liveState of 0 means the replay is still being prepared, so the user
                        // can only confirm, which closes the screen, and nothing else is set up.
                        if (liveState == 0) {
                            alert = DialogUtil.showAlert(mContext, "温馨提示", "精彩回放正在准备中，请稍候...", "确认", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                    alert.dismiss();
                                }
                            }, null);
                            // The alert can't be cancelled by touching outside or pressing back,
                            // so its button is the only way out.
                            alert.setCanceledOnTouchOutside(false);
                            alert.setCancelable(false);
                            return;
                        }
                    }else if (result == -2) {
                        Intent intent = new Intent();
                        intent.putExtra("ebookId", eBookId);
                        // The caller receives the deleted ebookId with RESULT_OK.
                        setResult(RESULT_OK, intent);
                        // As above, this alert can't be cancelled, so the user must confirm and
                        // the screen finishes with the result already set.
                        alert = DialogUtil.showAlert(mContext, "", "该内容已被作者删除", "确定", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }, null);
                        alert.setCancelable(false);
                        alert.setCanceledOnTouchOutside(false);
                        return;
                    }

                    // Parsing reads the same tokenized string; a null bean stops here and leaves
                    // the screen as the base class left it.
                    final BookMakeEntity bookmakeBean = ParserJson.getLiveDetail(jsonStr);
                    if (bookmakeBean == null) return;
                    // The player's share buttons forward to ToolsUtil.shareVideo, and its
                    // visibility callback is ignored.
                    jzvd_player.setUIChangeListener(new JZVideoPlayer.UIChangeListener() {
                        @Override
                        public void changeUIInfo(int visibility) {
                        }

                        @Override
                        public void shareVideo(boolean isShareFriend, boolean isShareCircle) {
                            //分享
                            ToolsUtil.shareVideo(mContext, bookmakeBean.ebookId, bookmakeBean.name, bookmakeBean.videoPic, isShareFriend, isShareCircle);
                        }
                    });
                    jzvd_player.setUp(bookmakeBean.VideoUrl, 0, bookmakeBean.name);
                    mImageLoader.displayImage(bookmakeBean.videoPic, jzvd_player.thumbImageView, options);
                    // Playback starts by itself only on Wi-Fi, by simulating a tap on the start
                    // button.
                    if (HttpUtil.isWifi(mContext)) jzvd_player.startButton.performClick();

                    //文章详情
                    bookmakeBean.author = SharedUtil.getUserNameHideMoblie(mContext, bookmakeBean.author, false);
                    initShop(bookmakeBean.authorId);
                    // The author id is turned into a string for the comparison, e.g. authorId 42
                    // is compared as "42".
                    isMine = SharedUtil.getFriendId(mContext).equals(bookmakeBean.authorId + "");
                    goodCount = bookmakeBean.goodCount;
                    badCount = bookmakeBean.badCount;
                    ReadBaseActivity.ListEntity<BookMakeEntity> videoEntity = new ListEntity<>();
                    videoEntity.type = ReadBaseActivity.ModelType.VIDEO_ARTICLE;
                    videoEntity.bean = bookmakeBean;
                    // set does not grow the list, so mModelList must already hold at least five
                    // entries for slots 0 and 4 to be replaced.
                    mModelList.set(0, videoEntity);//头部
                    rootAdapter.setList(mModelList);
                    loadMoreCommentAdapter.notifyItemChanged(0);
                    // 评论头部
                    ListEntity listEntity2 = new ListEntity();
                    listEntity2.type = ModelType.COMMENT_TOP;
                    mModelList.set(4, listEntity2);
                    // isLoading is cleared before the first comment request, which is made with
                    // arguments 0 and 10.
                    isLoading = false;
                    loadMoreCommentAdapter.requestData(0, 10);

                    //请求好评差评
                    checkGoodBad();
                    //是否关注
                    checkFollow(bookmakeBean.authorId);

                    //推荐
                    initRecommend();

                    iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                Utility.avoidViolentOperation(mContext, v, 1500);
                                onShareClick(bookmakeBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows the shared error; no dialog or result is set.
                PostResquest.showError(mContext);
            }
        });
        SCApplication.mQueue.add(postRequest);
    }

    @Override
    protected void showDetail() {
        // The new VIDEO_TOP entry shares the bean object held in slot 0, so the shop fields
        // written below change that bean as well.
        ListEntity listEntity1 = new ListEntity();
        listEntity1.type = ModelType.VIDEO_TOP;
        listEntity1.bean=mModelList.get(0).bean;
        if (shopEntity != null) {
            ((BookMakeEntity) listEntity1.bean).author = shopEntity._ShopName;
            ((BookMakeEntity) listEntity1.bean).headPic = shopEntity._UserHead;
            ((BookMakeEntity) listEntity1.bean).summary =shopEntity._Intro;
            mModelList.set(1, listEntity1);
        }
        // Slot 1 is replaced whether or not shop data has arrived; without it, the author, headPic
        // and summary parsed from the detail stay.
        mModelList.set(1, listEntity1);
        rootAdapter.setList(mModelList);
        loadMoreCommentAdapter.notifyItemChanged(1);  //头部
        // isTalk2 is a one-shot flag: the list scrolls to slot 4, the comment header, once and the
        // flag is cleared.
        if (isTalk2) {
            isTalk2 = false;
            layoutManager.scrollToPositionWithOffset(4, 0);
        }
    }

    @Override
    protected void onShareClick(BookMakeEntity bookmakeBean) {
        try {
            final String name = bookmakeBean.name;
            // coverImg is a comma-separated list, and only its first entry is shared, e.g.
            // "a.jpg,b.jpg" gives "a.jpg"; a null coverImg throws, which is caught, so nothing is
            // shared.
            String[] coverImg = bookmakeBean.coverImg.split(",");
            final String pic = coverImg[0];
            ToolsUtil.shareLive(mContext, bookmakeBean.ebookId, name, pic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
