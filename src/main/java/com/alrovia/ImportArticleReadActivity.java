/*
 * Fills in ArticleReadBaseActivity's hooks for imported articles. Sharing includes the original
 * link, and the top bar shows the plain title. Follow changes are ignored. Item holders get a
 * tappable "original link" view, and the header shows the original publish time, author and
 * organization, bound once per holder through a tag on rl_image_article_top.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.bean.BookMakeEntity;
import com.alrovia.util.ToolsUtil;

public class ImportArticleReadActivity extends ArticleReadBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onShareClick(BookMakeEntity bean) {
        // Uses the first comma-separated cover image and passes originalLink, so shares point back
        // to the source.
        ToolsUtil.shareZhuanfa(mContext, bean.ebookId, bean.name,
                bean.coverImg.split(",")[0],bean.originalLink,bean.summary);
    }

    @Override
    protected void setTopTitle(BookMakeEntity bean) {
        try {
            top_title.setText(bean.name);
            top_title.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onFocusChange(boolean isFocus) {

    }

    @Override
    protected void setImportNote(ImgArticleVH holder, String link) {
        try {
            // With an empty or null link the view's visibility is left as it is.
            if(!TextUtils.isEmpty(link)) {
                holder.tv_original_link.setVisibility(View.VISIBLE);
                holder.tv_original_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookWebActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", link);
                        intent.putExtra("LEFT_TITLE", "返回");
                        mContext.startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void bindImgArticleTop(ImgArticleTopVH mTopHolder, ListEntity listEntity) {
        try{
            BookMakeEntity bean=(BookMakeEntity) listEntity.bean;
            if(bean==null){
                return;
            }
            // Unlike the image subclass, this check comes before caching, so mTopHolder is set
            // only on the first bind of a holder.
            if(mTopHolder.rl_image_article_top.getTag()!=null){
                return;
            }
            this.mTopHolder=mTopHolder;
            mTopHolder.ll_origin_info.setVisibility(View.VISIBLE);
            mTopHolder.tv_title.setText(bean.name);
            mTopHolder.wv_img_article_title.setVisibility(View.GONE);
            mTopHolder.tv_title.setVisibility(View.VISIBLE);
            // Empty original fields leave whatever text the layout already has.
            if(!TextUtils.isEmpty(bean.originalPublishTime)){
                mTopHolder.tv_date.setText(bean.originalPublishTime);
            }
            if(!TextUtils.isEmpty(bean.originalAuthor)){
                mTopHolder.tv_author.setText(bean.originalAuthor);
            }
            if(!TextUtils.isEmpty(bean.originalOrganization)){
                mTopHolder.tv_organization.setText(bean.originalOrganization);
                // The organization is tappable only when both it and originalLink are present.
                if(!TextUtils.isEmpty(bean.originalLink)){
                    mTopHolder.tv_organization.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,BookWebActivity.class);
                            intent.putExtra("title", "");
                            intent.putExtra("url", bean.originalLink);
                            intent.putExtra("LEFT_TITLE", "返回");
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
            // Marks the holder as bound so later binds return early.
            mTopHolder.rl_image_article_top.setTag(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
