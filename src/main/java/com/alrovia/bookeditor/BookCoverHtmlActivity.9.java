package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.adapter.RcvBaseAdapter;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.SharedUtil;
import java.util.List;

/**
 * The cover WebView is driven by javascript: URLs, which need JavaScript enabled.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {

    private Activity mContext;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Handler mHandler;
    private TextureAdapter textureAdapter;
    private int currentCoverId;
    private WebView wv_book_cover;
    private DragScaleEditView tempDsev;
    /**
     * Lists the cover modes and marks the one whose Id equals currentCoverId.
     */
    private class CoverListAdapter extends RecyclerView.Adapter {
        private List<CoverModeEntity> mList;

        /**
         * Covers are cached on disk only, not in memory. book_default is shown while loading, for
         * an empty URL and on failure.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        CoverListAdapter() {}

        public void setList(List<CoverModeEntity> mList) {
            this.mList = mList;
        }

        public List<CoverModeEntity> getList() {
            return mList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                View mView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_mode, parent, false);
                return new CoverVH(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final CoverModeEntity bean = mList.get(position);
                final CoverVH mHolder = (CoverVH) holder;
                // The tag records which URL this holder currently wants. The completion callback
                // checks it to drop stale results.
                mHolder.iv_preview.setTag(bean.bigUrl);
                mImageLoader.displayImage(bean.bigUrl, mHolder.iv_preview, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The image loader finishes asynchronously, and by then a recycled
                            // holder may be bound to another entity. The bitmap is applied only if
                            // the view's tag still equals the URL that was requested.
                            if (imageUri.equals(mHolder.iv_preview.getTag().toString())){
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mHolder.iv_preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the cover that is already current does nothing.
                        if (currentCoverId != bean.Id) {
                            onCoverItemClick(bean.Id);
                        }
                    }
                });
                // Both branches must set visibility because holders are reused. Otherwise a
                // recycled row could keep the check marks of a previously selected cover.
                if (currentCoverId == bean.Id) {
                    mHolder.iv_check_red.setVisibility(View.VISIBLE);
                    mHolder.iv_choose.setVisibility(View.VISIBLE);
                } else {
                    mHolder.iv_check_red.setVisibility(View.GONE);
                    mHolder.iv_choose.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A list that has not been set yet counts as empty.
            return mList == null ? 0 : mList.size();
        }

        private class CoverVH extends RecyclerView.ViewHolder {

            ImageView iv_preview;
            View iv_choose;
            ImageView iv_check_red;

            private CoverVH(View itemView) {
                super(itemView);
                try {
                    iv_preview = (ImageView) itemView.findViewById(R.id.iv_preview);
                    iv_choose = itemView.findViewById(R.id.iv_choose);
                    iv_check_red = (ImageView) itemView.findViewById(R.id.iv_check_red);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Texture category tabs. Selecting one loads its textures into textureAdapter.
     */
    private class TextureTabAdapter extends RcvBaseAdapter<TextureTabEntity> {

        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        TextureTabAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(mContext);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            try {
                final TextureTabEntity bean = mList.get(position);
                final ViewHolder mHolder = (ViewHolder) holder;
                mHolder.mImageView.setTag(bean.tabUrl);
                mImageLoader.displayImage(bean.tabUrl, mHolder.mImageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Here itemView and mImageView are the same object because the holder
                        // casts itemView, so this reads the tag set just above.
                        if (imageUri.equals(mHolder.itemView.getTag().toString())) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    }
                });
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Clicking the tab that is already checked is ignored, so the texture
                            // list is not reloaded.
                            if (bean.ischeck) {
                                return;
                            }
                            // The whole texture list is replaced, so a full refresh is used rather
                            // than item notifications.
                            textureAdapter.setList(bean.textures);
                            textureAdapter.notifyDataSetChanged();
                            // The adapter position is read at click time instead of using the
                            // bound position, which can be stale after list changes.
                            selectedPosition(holder.getAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (bean.ischeck) {
                    // An opaque light grey background marks the checked tab, and the others are
                    // white.
                    mHolder.itemView.setBackgroundColor(0xFFF3F3F3);
                } else {
                    mHolder.itemView.setBackgroundColor(Color.WHITE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps a single checked tab. Every checked entry is cleared and rebound before the new
         * one is checked.
         */
        void selectedPosition(int position) {
            try {
                for (int i = 0; i < mList.size(); i++) {
                    TextureTabEntity tabEntity = mList.get(i);
                    if (tabEntity.ischeck) {
                        tabEntity.ischeck = false;
                        notifyItemChanged(i);
                    }
                }
                ((TextureTabEntity) mList.get(position)).ischeck = true;
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView;
                // Each tab is a 45dp square with 10dp padding on every side, leaving a 25dp icon.
                mImageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 45), DensityUtil.dip2px(mContext, 45)));
                mImageView.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10));
            }
        }
    }

    /**
     * Texture thumbnails. A click inserts the texture into the cover page through JavaScript.
     */
    private class TextureAdapter extends RcvBaseAdapter<TextureEntity> {

        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        TextureAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(mContext);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final TextureEntity bean = mList.get(position);
                final ViewHolder mHolder = (ViewHolder) holder;
                // wider outer margin on the first and last item
                int left = 9;
                int right = 9;
                // For example, a middle item is 50+9+9 = 68dp wide and the first or last item is
                // 75dp. With a single item, only the first-item branch applies, giving 16dp left
                // and 9dp right.
                if (position == 0) {
                    left = 16;
                    right = 9;
                } else if (position == mList.size() - 1) {
                    right = 16;
                }
                // The width includes the horizontal padding, so the image area is always 50dp. The
                // height is 80dp with 15dp padding above and below, which leaves a 50dp-high image
                // area.
                mHolder.mImageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 50 + left + right), DensityUtil.dip2px(mContext, 80)));
                mHolder.mImageView.setPadding(DensityUtil.dip2px(mContext, left), DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, right), DensityUtil.dip2px(mContext, 15));
                if (TextUtils.isEmpty(bean.url)) {
                    mImageLoader.displayImage("file://" + bean.filePath, mHolder.mImageView, options);
                } else {
                    mImageLoader.displayImage(bean.url, mHolder.mImageView, options);
                }
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same URL-or-file rule as in display decides what is passed to the
                        // page's insertMap function.
                        if (TextUtils.isEmpty(bean.url)) {
                            wv_book_cover.loadUrl("javascript:insertMap('file://" + bean.filePath + "')");
                        } else {
                            wv_book_cover.loadUrl("javascript:insertMap('" + bean.url + "')");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView;
            }
        }
    }

    /**
     * Observes edit-setting changes and applies the stored EditEntity to the view currently held
     * in tempDsev.
     */
    class EditChangeObserver extends ContentObserver {

        public EditChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The update is posted to mHandler so that the style change runs on that handler's
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If no drag-scale view is active, the change is ignored. Otherwise the
                        // saved edit settings are read again on every change.
                        if (tempDsev != null) {
                            EditEntity editEntity = SharedUtil.getEditEntity(mContext);
                            tempDsev.setTextStyle(editEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
