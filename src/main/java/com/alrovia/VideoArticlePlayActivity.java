/*
 * Loads and shows the detail page of one video article, filling the row list and player that
 * VideoPlayBaseActivity provides. requestDetail posts the ebook id to the video-detail endpoint on
 * the shared Volley queue. If the result is -2, it returns the id to the caller and shows a dialog
 * that finishes the screen. Otherwise it parses a BookMakeEntity, sets up the player, fills rows 0
 * and 4, and then triggers the comment, like-count, follow and recommendation loads. showDetail
 * later builds row 1 from row 0's bean, with shop data laid over it when present.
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

/**
 * 视频文章播放详情页
 */
public class VideoArticlePlayActivity extends VideoPlayBaseActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * 请求详情
     */
    @Override
    protected void requestDetail()
    {
        Map<String, String> paramsMap = new HashMap<>();
        // The ebook id is the only parameter, sent as its decimal string.
        paramsMap.put("ebookId", String.valueOf(eBookId));
        PostResquest.LogURL("接口", URL.VideoDetail, paramsMap, "视频详情");
        SCApplication.mQueue.add(new PostResquest(paramsMap, Request.Method.POST, URL.VideoDetail, new Response.Listener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
                try
                {
                    // The raw response goes through NetUtil.JSONTokener before being parsed as a
                    // JSON object.
                    String resultStr = NetUtil.JSONTokener(response);
                    Logger.d(response, "视频详情:" + resultStr);
                    JSONObject jsonObj = new JSONObject(resultStr);
                    int result = jsonObj.getInt("result");
                    // A result of -2 is the deleted-by-author case: the ebookId goes back as
                    // RESULT_OK data so the caller can react before this screen closes.
                    if (result == -2)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("ebookId", eBookId);
                        setResult(RESULT_OK, intent);
                        alert = DialogUtil.showAlert(mContext, "", "该内容已被作者删除", "确定", "",
                                new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        finish();
                                    }
                                }, null);
                        // Back and outside touches cannot dismiss the dialog, so its confirm
                        // button, which calls finish, is the only way out.
                        alert.setCancelable(false);
                        alert.setCanceledOnTouchOutside(false);
                        return;
                    }
                    final BookMakeEntity videoDetail = ParserJson.getVideoDetail(resultStr);
                    // A null parse result leaves the page unchanged, with no error shown.
                    if (videoDetail == null)
                        return;
                    // The share callback captures this videoDetail, so the player shares the id,
                    // name and picture loaded here.
                    jzvd_player.setUIChangeListener(new JZVideoPlayer.UIChangeListener()
                    {
                        @Override
                        public void changeUIInfo(int state)
                        {
                        }

                        @Override
                        public void shareVideo(boolean squareFlag, boolean groupFlag)
                        {
                            ToolsUtil.shareVideo(mContext, videoDetail.ebookId, videoDetail.name, videoDetail.videoPic, squareFlag, groupFlag);
                        }
                    });
                    jzvd_player.setUp(videoDetail.VideoUrl, 0, videoDetail.name);
                    mImageLoader.displayImage(videoDetail.videoPic, jzvd_player.thumbImageView, options);
                    // Playback starts on its own only on Wi-Fi, by simulating a tap on the start
                    // button; otherwise the user must tap.
                    if (HttpUtil.isWifi(mContext))
                        jzvd_player.startButton.performClick();
                    // author is replaced with whatever SharedUtil.getUserNameHideMoblie returns
                    // for it, before the entity is shown in row 0.
                    videoDetail.author = SharedUtil.getUserNameHideMoblie(mContext, videoDetail.author, false);
                    initShop(videoDetail.authorId);
                    // Compares as strings, so an authorId of 42 becomes "42" and matches a stored
                    // friend id of "42".
                    isMine = SharedUtil.getFriendId(mContext).equals("" + videoDetail.authorId);
                    goodCount = videoDetail.goodCount;
                    badCount = videoDetail.badCount;

                    ListEntity<BookMakeEntity> topLayout = new ListEntity<>();
                    topLayout.type = ModelType.VIDEO_ARTICLE;
                    topLayout.bean = videoDetail;
                    // Rows sit at fixed positions: 0 is the article, 1 the top info and 4 the
                    // comment header. mModelList must already hold at least 5 entries. Otherwise
                    // set throws, and the catch below reports it.
                    mModelList.set(0, topLayout);
                    rootAdapter.setList(mModelList);
                    // Only row 0 is refreshed here; row 4 is refreshed through the comment request
                    // that follows.
                    loadMoreCommentAdapter.notifyItemChanged(0);

                    ListEntity<BookMakeEntity> topCommentLayout = new ListEntity<>();
                    topCommentLayout.type = ModelType.COMMENT_TOP;
                    mModelList.set(4, topCommentLayout);
                    // The loading flag is cleared just before the first comment request, which is
                    // made with the arguments 0 and 10.
                    isLoading = false;
                    loadMoreCommentAdapter.requestData(0, 10);
                    checkGoodBad();
                    checkFollow(videoDetail.authorId);
                    initRecommend();
                    iv_more.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                // Runs inside its own try, so a failure while sharing from the
                                // more button is only printed.
                                Utility.avoidViolentOperation(mContext, v, 1500);
                                onShareClick(videoDetail);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    // Any JSON or layout failure is printed and reported to the user as an error.
                    e.printStackTrace();
                    PostResquest.showError(mContext);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network failure shows the same error as a parse or layout failure in
                // onResponse.
                PostResquest.showError(mContext);
            }
        }));
    }

    @Override
    protected void showDetail()
    {
        ListEntity<BookMakeEntity> topLayout = new ListEntity<>();
        topLayout.type = ModelType.VIDEO_TOP;
        // Depends on requestDetail having already put the article entity in row 0; the cast
        // assumes that bean is a BookMakeEntity.
        topLayout.bean = (BookMakeEntity) mModelList.get(0).bean;
        if (shopEntity != null)
        {
            // This is the same object as row 0's bean, so overwriting author, headPic and summary
            // also changes what row 0 shows.
            BookMakeEntity bean = (BookMakeEntity) topLayout.bean;
            bean.author = shopEntity._ShopName;
            bean.headPic = shopEntity._UserHead;
            bean.summary = shopEntity._Intro;
        }
        mModelList.set(1, topLayout);
        rootAdapter.setList(mModelList);
        loadMoreCommentAdapter.notifyItemChanged(1);
        // isTalk2 is a one-shot request: it is cleared and the list scrolls so the comment header
        // at row 4 sits at the top.
        if (isTalk2)
        {
            isTalk2 = false;
            layoutManager.scrollToPositionWithOffset(4, 0);
        }
    }

    @Override
    protected void onShareClick(final BookMakeEntity bookMakeEntity)
    {
        try
        {
            // coverImg is a comma-separated list and only its first entry is shared, so
            // "a.jpg,b.jpg" shares "a.jpg"; a null coverImg throws, and the catch skips the share.
            String[] coverImgs = bookMakeEntity.coverImg.split(",");
            ToolsUtil.shareVideo(mContext, bookMakeEntity.ebookId, bookMakeEntity.name, coverImgs[0], false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
