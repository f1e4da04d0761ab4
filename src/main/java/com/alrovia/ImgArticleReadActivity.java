/*
 * Fills in ArticleReadBaseActivity's hooks for image articles. Once the list scrolls past its
 * first item, a compact author bar at the top fades in, and it fades out again back at the top.
 * Sharing goes through image-text share. The list header shows the author, summary, follow buttons
 * and a title that is either HTML in a WebView or plain text. Follow state is kept in mIsFocus as
 * 0/1 and applied both when the header binds and when onFocusChange fires, whichever comes first.
 * The header holder is cached in mTopHolder, and a tag on rl_image_article_top keeps the one-time
 * setup to a single run per holder.
 */
package com.alrovia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.bean.BookMakeEntity;
import com.alrovia.util.ToolsUtil;

public class ImgArticleReadActivity extends ArticleReadBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        try {
            super.initView();
            rv_root.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Holds the direction of the latest onScrolled call; it starts true, before any
                // scroll has happened.
                boolean isSlidingUp = true;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try{
                        // The check runs on scroll-state changes, not on every pixel, so a fade
                        // starts once per state change.
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        //上滑
                        if (isSlidingUp && firstVisibleItemPosition != 0&&
                                ll_user_info_top.getAlpha()!=1.0f) {
                            // The alpha check in the condition keeps an already opaque bar from
                            // restarting its animation.
                            alphaAnimRun(ll_user_info_top,ll_user_info_top.getAlpha(),1.0f);
                            alphaAnimRun(top_focus,top_focus.getAlpha(),1.0f);
                            alphaAnimRun(top_focused,top_focus.getAlpha(),1.0f);
                        }

                        //下滑
                        else if(!isSlidingUp && firstVisibleItemPosition==0&&ll_user_info_top.getAlpha()!=0.0f){
                            alphaAnimRun(ll_user_info_top,ll_user_info_top.getAlpha(),0.0f);
                            alphaAnimRun(top_focus,top_focus.getAlpha(),0.0f);
                            alphaAnimRun(top_focused,top_focus.getAlpha(),0.0f);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy of zero counts as upward, so a state change with no movement keeps or
                    // sets the upward direction.
                    isSlidingUp = dy >= 0;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onShareClick(BookMakeEntity bean) {
        try {
            // coverImg is a comma-separated list and the first entry is used, for example
            // "a.jpg,b.jpg" gives "a.jpg"; an empty string still yields one element.
            ToolsUtil.shareImageText(mContext, bean.ebookId, bean.name,
                    bean.coverImg.split(",")[0],bean.summary);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setTopTitle(BookMakeEntity bean) {
        try {
            // The top bar is made visible here but starts transparent in the fade logic above; the
            // scroll listener controls its alpha.
            ll_user_info_top.setVisibility(View.VISIBLE);
            top_autohr.setText(bean.author);
            mImageLoader.displayImage(bean.headPic, top_head, options);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onFocusChange(boolean isFocus) {
        try {
            // The boolean is stored as 1 for following and 0 for not following, the form that
            // bindImgArticleTop reads.
            if (isFocus) {
                mIsFocus = 1;
            } else {
                mIsFocus = 0;
            }
            // The header may not be bound yet; the stored mIsFocus is then applied when
            // bindImgArticleTop runs.
            if(mTopHolder==null){
                return;
            }
            if (mIsFocus==0) {
                mTopHolder.tv_focus.setVisibility(View.VISIBLE);
                mTopHolder.tv_focused.setVisibility(View.INVISIBLE);
            }else{
                mTopHolder.tv_focus.setVisibility(View.INVISIBLE);
                mTopHolder.tv_focused.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setImportNote(ImgArticleVH holder, String link) {
    }

    @Override
    protected void bindImgArticleTop(ImgArticleTopVH mTopHolder, ListEntity listEntity) {
        try{
            BookMakeEntity bean=(BookMakeEntity) listEntity.bean;
            if(bean==null){
                return;
            }
            // Cached on every bind, before the one-time guard, so that onFocusChange always
            // updates the current holder.
            this.mTopHolder=mTopHolder;
            mTopHolder.tv_userName.setText(bean.author);
            if(TextUtils.isEmpty(bean.summary)){
                mTopHolder. tv_info.setVisibility(View.GONE);
            }else{
                mTopHolder.tv_info.setVisibility(View.VISIBLE);
                // Line breaks are removed so the summary reads as one paragraph, for example
                // "a\nb" becomes "ab".
                mTopHolder.tv_info.setText(bean.summary.replace("\n",""));
            }
            if(mIsFocus==0){
                mTopHolder.tv_focus.setVisibility(View.VISIBLE);
                mTopHolder.tv_focused.setVisibility(View.INVISIBLE);
            }else{
                mTopHolder.tv_focus.setVisibility(View.INVISIBLE);
                mTopHolder.tv_focused.setVisibility(View.VISIBLE);
            }

            // On the user's own article both follow buttons are hidden, overriding the state set
            // just above.
            if(isMine){
                mTopHolder.tv_focus.setVisibility(View.INVISIBLE);
                mTopHolder.tv_focused.setVisibility(View.INVISIBLE);
            }

            // The tag holds the last loaded head URL, so rebinding with the same URL skips
            // reloading the image.
            if(mTopHolder.top_head.getTag()==null||!bean.headPic.equals(mTopHolder.top_head.getTag())){
                mImageLoader.displayImage(bean.headPic,mTopHolder.top_head,options);
                mTopHolder.top_head.setTag(bean.headPic);
            }

            // This tag is set only at the end of the block, so the title and click setup below run
            // once per holder; an exception before that leaves it unset, and the next bind tries
            // again.
            if(mTopHolder.rl_image_article_top.getTag()!=null){
                return;
            }

            mTopHolder.rl_user_info.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.titleHtml)) {
                // The template's "sc-seat" placeholder is replaced with the article's title HTML.
                String s=ToolsUtil.getMuBan(mContext,"read/muban_image_title.html");
                String data=s.replace("sc-seat", bean.titleHtml);
                //加载HTML字符串
                mTopHolder.wv_img_article_title.loadDataWithBaseURL(null,data, "text/html", "charset=UTF-8",null);
                mTopHolder.wv_img_article_title.setVisibility(View.VISIBLE);
                mTopHolder.tv_title.setVisibility(View.GONE);
            }else {
                mTopHolder.tv_title.setText(bean.name);
                mTopHolder.wv_img_article_title.setVisibility(View.GONE);
                mTopHolder.tv_title.setVisibility(View.VISIBLE);
            }

            mTopHolder.top_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty authorId makes the tap do nothing.
                    if(!TextUtils.isEmpty(authorId)) {
                        ToolsUtil.openUserHome(mContext, v, authorId);
                    }
                }
            });
            mTopHolder.ll_user_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(authorId)) {
                        ToolsUtil.openUserHome(mContext, v, authorId);
                    }
                }
            });
            mTopHolder.tv_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both follow buttons delegate to listeners held by the base activity.
                    followClick.onClick(v);
                }
            });
            mTopHolder.tv_focused.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFollowClick.onClick(v);
                }
            });
            mTopHolder.rl_image_article_top.setTag(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
