/*
 * Turns the shared reading screen into a video article screen. initView hides the plain top bar,
 * sizes the video header to videoHeight and wires its back and more buttons.
 * createCustomViewHolder and bindCustomViewHolder add two list rows: a header with author,
 * summary, avatar and follow buttons, and an article row with title, play count and good/bad
 * votes. Each bound holder is kept in mTopHolder or videoArticleVH so later onFocusChange and
 * onGoodBadChange calls can update the row in place. Follow and vote state live in the inherited
 * mIsFocus and mIsGood, so a change that arrives before its row binds is applied when it does.
 */
package com.alrovia;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.bean.BookMakeEntity;
import com.alrovia.jzvideo.JZVideoPlayerStandard;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.CircleImageView;

public abstract class VideoPlayBaseActivity extends ReadBaseActivity {
    /**
     * Header row holder from the last bindVideoArticleTop call; while it is null, onFocusChange
     * only records mIsFocus and the binding applies it later.
     */
    VideoArticleTopVH mTopHolder;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void initView() {
        // super.initView must run first so that top_view, rl_top_video and iv_more exist; any
        // exception is printed and the remaining steps of this block are skipped.
        try {
            super.initView();
            top_view.setVisibility(View.GONE);
            rl_top_video.setVisibility(View.VISIBLE);

            // The cast requires rl_top_video to sit in a FrameLayout; otherwise it throws and the
            // catch below skips the rest of the setup.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_top_video.getLayoutParams();
            layoutParams.height = videoHeight;
            rl_top_video.setLayoutParams(layoutParams);

            jzvd_player = (JZVideoPlayerStandard) findViewById(R.id.jzvd_player);
            // The player's own top container is hidden because this screen supplies its own white
            // back and more buttons.
            jzvd_player.topContainer.setVisibility(View.GONE);
            iv_back_white = (ImageView) findViewById(R.id.iv_back_white);
            iv_back_white.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            iv_more_white = (ImageView) findViewById(R.id.iv_more_white);
            iv_more_white.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the base screen's more button so both buttons share one handler.
                    iv_more.performClick();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCommentBtnClick() {
        try {
            // Toggles the list: if row 0 or 1 is the first visible row it jumps to position 4 with
            // no offset, otherwise back to 0. Example: first visible 1 scrolls to 4; first visible
            // 6 scrolls to 0.
            if (layoutManager.findFirstVisibleItemPosition() < 2) {
                layoutManager.scrollToPositionWithOffset(4, 0);
            } else {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onFocusChange(boolean focus) {
        // Stores follow state as 1 for following and 0 for not; INVISIBLE rather than GONE keeps
        // the space of both buttons so the header does not shift when they swap.
        try {
            if (focus) {
                mIsFocus = 1;
            } else {
                mIsFocus = 0;
            }
            if (mTopHolder == null)
                return;
            if (mIsFocus == 0) {
                mTopHolder.tv_focus.setVisibility(View.VISIBLE);
                mTopHolder.tv_focused.setVisibility(View.INVISIBLE);
            } else {
                mTopHolder.tv_focus.setVisibility(View.INVISIBLE);
                mTopHolder.tv_focused.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder of the last bound article row; while it is null onGoodBadChange only keeps the
     * vote in mIsGood, which the binding then applies.
     */
    VideoArticleVH videoArticleVH;

    @Override
    protected void onGoodBadChange(boolean good, boolean bad, boolean updateCount) {
        // mIsGood encodes 1 for good, 0 for bad and -1 for no vote; good and bad both true matches
        // no branch below and changes nothing.
        try {
            if (videoArticleVH == null) {
                mIsGood = good ? 1 : (bad ? 0 : -1);
                return;
            }
            // No vote: both icons normal and both rows clickable again.
            if (!good && !bad) {
                mIsGood = -1;
                videoArticleVH.iv_good.setImageResource(R.drawable.ic_good_normal);
                videoArticleVH.iv_bad.setImageResource(R.drawable.ic_bad_normal);
                videoArticleVH.ll_good.setOnClickListener(goodClick);
                videoArticleVH.ll_bad.setOnClickListener(badClick);

            } else if (good && !bad) {
                // updateCount is false when bindVideoArticle replays stored state, so counts only
                // move on a live change. Example: goodCount 3, badCount 2, previous vote bad
                // (mIsGood 0) gives good 4 and bad 1.
                if (updateCount) {
                    goodCount++;
                    videoArticleVH.tv_good_count.setText(String.valueOf(goodCount));
                }
                // Reads the previous vote, which is why mIsGood is overwritten only after this
                // check.
                if (updateCount && mIsGood == 0) {
                    badCount--;
                    videoArticleVH.tv_bad_count.setText(String.valueOf(badCount));
                }
                mIsGood = 1;
                videoArticleVH.iv_good.setImageResource(R.drawable.ic_good_selected);

                videoArticleVH.iv_bad.setImageResource(R.drawable.ic_bad_normal);

                // Removing the good listener blocks a repeat vote; the bad row stays clickable so
                // the user can switch.
                videoArticleVH.ll_good.setOnClickListener(null);
                videoArticleVH.ll_bad.setOnClickListener(badClick);

            } else if (!good && bad) {
                // Mirror of the good case: a live switch from good (mIsGood 1) moves one count
                // from good to bad.
                if (updateCount) {
                    badCount++;
                    videoArticleVH.tv_bad_count.setText(String.valueOf(badCount));
                }
                if (updateCount && mIsGood == 1) {
                    goodCount--;
                    videoArticleVH.tv_good_count.setText(String.valueOf(goodCount));
                }

                mIsGood = 0;
                videoArticleVH.iv_good.setImageResource(R.drawable.ic_good_normal);
                videoArticleVH.iv_bad.setImageResource(R.drawable.ic_bad_selected);

                videoArticleVH.ll_good.setOnClickListener(goodClick);
                videoArticleVH.ll_bad.setOnClickListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindCustomViewHolder(RecyclerView.ViewHolder mholder, ReadBaseActivity.ListEntity mEntity) {
        // Routes by row type; any other type is left unbound, and a holder of the wrong class
        // makes its cast throw, which is printed and ignored.
        try {
            ModelType type = mEntity.type;
            switch (type) {
                case VIDEO_ARTICLE:
                    bindVideoArticle((VideoArticleVH) mholder, mEntity);
                    break;
                case VIDEO_TOP:
                    bindVideoArticleTop((VideoArticleTopVH) mholder, mEntity);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindVideoArticleTop(VideoArticleTopVH mholder, ReadBaseActivity.ListEntity mEntity) {
        try {
            BookMakeEntity mBookMakeEntity = (BookMakeEntity) mEntity.bean;
            // An entry without a bean leaves the holder untouched and mTopHolder unchanged.
            if (mBookMakeEntity == null) {
                return;
            }
            mTopHolder = mholder;
            mholder.tv_user_name.setText(mBookMakeEntity.author);
            if (TextUtils.isEmpty(mBookMakeEntity.summary)) {
                mholder.tv_info.setVisibility(View.GONE);
            } else {
                mholder.tv_info.setVisibility(View.VISIBLE);
                // Line breaks are removed so the summary shows as one run of text.
                mholder.tv_info.setText(mBookMakeEntity.summary.replace("\n", ""));
            }

            if (mIsFocus == 0) {
                mholder.tv_focus.setVisibility(View.VISIBLE);
                mholder.tv_focused.setVisibility(View.INVISIBLE);
            } else {
                mholder.tv_focus.setVisibility(View.INVISIBLE);
                mholder.tv_focused.setVisibility(View.VISIBLE);
            }
            // On the viewer's own article both follow buttons are hidden, overriding the state set
            // just above.
            if (isMine) {
                mholder.tv_focus.setVisibility(View.INVISIBLE);
                mholder.tv_focused.setVisibility(View.INVISIBLE);
            }
            // The tag caches the avatar URL last loaded into this view, so rebinding with the same
            // URL skips reloading the image.
            if (mholder.top_head.getTag() == null || !mBookMakeEntity.headPic.equals(mholder.top_head.getTag())) {
                mImageLoader.displayImage(mBookMakeEntity.headPic, mholder.top_head, options);
                mholder.top_head.setTag(mBookMakeEntity.headPic);
            }
            // A tag on rl_user_info marks that listeners are already attached; later binds of this
            // holder refresh only text, follow state and avatar.
            if (mholder.rl_user_info.getTag() != null)
                return;

            mholder.top_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // authorId is read at click time, not at bind time; an empty id makes the tap
                    // do nothing.
                    if (!TextUtils.isEmpty(authorId)) {
                        ToolsUtil.openUserHome(mContext, v, authorId);
                    }
                }
            });
            mholder.ll_user_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(authorId)) {
                        ToolsUtil.openUserHome(mContext, v, authorId);
                    }
                }
            });
            mholder.tv_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the base screen's follow and unfollow handlers, which are read
                    // when the tap happens.
                    followClick.onClick(v);
                }
            });
            mholder.tv_focused.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFollowClick.onClick(v);
                }
            });
            // Set last, so if any earlier step throws, the next bind of this holder tries to
            // attach the listeners again.
            mholder.rl_user_info.setTag(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindVideoArticle(VideoArticleVH mHolder, ReadBaseActivity.ListEntity mEntity) {
        try {
            BookMakeEntity mBookMakeEntity = (BookMakeEntity) mEntity.bean;
            if (mBookMakeEntity == null) return;

            // Each holder is filled only once: after the tag is set, rebinding does not reshow
            // bean changes, and live vote updates go through onGoodBadChange instead.
            if (mHolder.rl_video_article_top.getTag() != null) {
                return;
            }
            // Stored before the onGoodBadChange call below so that call draws on this row instead
            // of only recording mIsGood.
            videoArticleVH = mHolder;
            mHolder.tv_good_count.setText(String.valueOf(mBookMakeEntity.goodCount));
            mHolder.tv_bad_count.setText(String.valueOf(mBookMakeEntity.badCount));
            // A read count of zero or less is shown as 1 and written back into the bean. Example:
            // readCount 0 shows 1 followed by the suffix.
            if (mBookMakeEntity.readCount <= 0) {
                mBookMakeEntity.readCount = 1;
            }
            mHolder.tv_read_count.setText(String.valueOf(mBookMakeEntity.readCount) + "次播放");
            mHolder.tv_title.setText(mBookMakeEntity.name);
            // Replays the stored vote without touching counts: mIsGood 1 selects good, 0 selects
            // bad, -1 clears both.
            onGoodBadChange(mIsGood == 1, mIsGood == 0, false);
            mHolder.rl_video_article_top.setTag(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected RecyclerView.ViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        try {
            // viewType is taken as a ModelType ordinal; an index out of range throws, is caught,
            // and like any type other than the two video rows yields null.
            ModelType type = ModelType.values()[viewType];
            switch (type) {
                case VIDEO_ARTICLE:
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_video_article, parent, false);
                    return new VideoArticleVH(view);
                case VIDEO_TOP:
                    View view2 = LayoutInflater.from(mContext).inflate(R.layout.item_layout_video_article_top, parent, false);
                    return new VideoArticleTopVH(view2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Looks up the header row views once per holder; an exception stops the lookups there and
     * leaves the later fields null.
     */
    protected class VideoArticleTopVH extends RecyclerView.ViewHolder {
        RelativeLayout rl_user_info;
        View ll_user_info;
        CircleImageView top_head;
        TextView tv_user_name;
        TextView tv_info;
        View tv_focus;
        View tv_focused;


        public VideoArticleTopVH(View itemView) {
            super(itemView);
            try {
                rl_user_info = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);
                ll_user_info = itemView.findViewById(R.id.ll_user_info);
                top_head = (CircleImageView) itemView.findViewById(R.id.top_head);
                tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
                tv_info = (TextView) itemView.findViewById(R.id.tv_info);
                tv_focus = itemView.findViewById(R.id.tv_focus);
                tv_focused = itemView.findViewById(R.id.tv_focused);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the article row views once per holder; an exception stops the lookups there and
     * leaves the later fields null.
     */
    protected class VideoArticleVH extends RecyclerView.ViewHolder {
        RelativeLayout rl_video_article_top;
        LinearLayout ll_good;
        LinearLayout ll_bad;
        ImageView iv_good;
        ImageView iv_bad;

        TextView tv_good_count;
        TextView tv_bad_count;
        TextView tv_read_count;
        TextView tv_title;


        public VideoArticleVH(View itemView) {
            super(itemView);
            try {
                rl_video_article_top = (RelativeLayout) itemView.findViewById(R.id.rl_video_article_top);
                ll_good = (LinearLayout) itemView.findViewById(R.id.ll_good);
                ll_bad = (LinearLayout) itemView.findViewById(R.id.ll_bad);
                iv_good = (ImageView) itemView.findViewById(R.id.iv_good);
                iv_bad = (ImageView) itemView.findViewById(R.id.iv_bad);
                tv_good_count = (TextView) itemView.findViewById(R.id.tv_good_count);
                tv_bad_count = (TextView) itemView.findViewById(R.id.tv_bad_count);
                tv_read_count = (TextView) itemView.findViewById(R.id.tv_read_count);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
