/*
 * Lets the user place up to ten draggable, scalable sticker images ("textures") over a photo and
 * save the result as a new PNG. onCreate builds a transparent overlay layer the size of the
 * displayed photo, with the photo's base bitmap as its background; sticker views are added to this
 * layer by addTexture. Two horizontal lists drive the choice: the tab list holds texture packs,
 * fetched from the network and merged with locally stored ones, and the texture list shows the
 * images of the selected pack. Pack downloads run through TextureDownloader, which reports
 * progress through a shared progress map and a content-provider notification that DownloadObserver
 * turns into tab refreshes. Saving renders the overlay at the source file's pixel size and returns
 * the new path as the activity result.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.zphotoengine.imageprocess.ZPhotoEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.RcvBaseAdapter;
import com.alrovia.downloder.TextureDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MosaicView;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageEditorTextureActivity extends BasePermissionActivity {
    private Activity mContext;
    private Handler mHandler;

    private RecyclerView rv_texture_tab, rv_texture;
    private LinearLayoutManager tabLayoutManager;

    private RelativeLayout rl_iv_content;
    private RelativeLayout rl_iv_texture;
    private MosaicView mvImage;

    /**
     * Photo engine; here it only filters the icons of tabs whose pack is not yet downloaded.
     */
    private ZPhotoEngine pe = null;
    private String filePath;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Shared downloader singleton; its static progressMap is what DownloadObserver reads.
     */
    private TextureDownloader downloader = TextureDownloader.getInstance();

    private TextureAdapter textureAdapter;
    private TextureTabAdapter textureTabAdapter;

    /**
     * Kept so onDestroy can unregister it; null once unregistered.
     */
    private DownloadObserver downloadObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor_texture);
        mContext = this;
        // Bound to the main looper so DownloadObserver callbacks run on the UI thread and can
        // touch the adapters directly.
        mHandler = new Handler(getMainLooper());
        pe = new ZPhotoEngine();
        filePath = getIntent().getStringExtra("imagePath");
        rl_iv_content = (RelativeLayout) findViewById(R.id.rl_iv_content);
        mvImage = (MosaicView) findViewById(R.id.iv_content);
        mvImage.setEditable(false);
        mvImage.setSrcPath(filePath);

        // The overlay is built after a short delay, presumably once MosaicView has worked out
        // where the image sits; the layer is sized and offset to that image rect. Until this runs,
        // rl_iv_texture is null, which is why addTexture checks for it.
        rl_iv_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                //主界面背景层
                rl_iv_texture = new RelativeLayout(mContext);
                Rect rect = mvImage.getmImageRect();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.right - rect.left, rect.bottom - rect.top);
                params.setMargins(rect.left, rect.top, 0, 0);

                rl_iv_texture.setLayoutParams(params);
                rl_iv_content.addView(rl_iv_texture);
                // Any touch on the bare layer clears every sticker's selection; returning false
                // leaves the event unconsumed.
                rl_iv_texture.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        for (int j = 0; j < rl_iv_texture.getChildCount(); j++) {
                            rl_iv_texture.getChildAt(j).setSelected(false);
                        }
                        return false;
                    }
                });
                // The layer's background is the photo's base bitmap, so capturing the layer later
                // captures photo and stickers together.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mvImage.getBmBaseLayer());
                rl_iv_texture.setBackgroundDrawable(bitmapDrawable);
            }
        }, 100);

        findViewById(R.id.iv_tabs_add).setOnClickListener(new View.OnClickListener() {//贴图下载
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TextureDownloadActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                // Request code 56 is matched in onActivityResult to refresh the tabs after the
                // download screen closes.
                startActivityForResult(intent, 56);
            }
        });
        findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exsit();
            }
        });
        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against repeated taps on save within 1000 ms.
                Utility.avoidViolentOperation(mContext, v, 1000);
                // Selection is cleared first and the capture is delayed 100 ms, so the stickers
                // are drawn unselected when the layer is rendered to a bitmap.
                for (int j = 0; j < rl_iv_texture.getChildCount(); j++) {
                    rl_iv_texture.getChildAt(j).setSelected(false);
                }
                rl_iv_texture.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.Size size = BitmapUtil.getImageSize(filePath);
                        // The output size is the source file's pixel size, not the layer's
                        // on-screen size.
                        Bitmap bitmap = ToolsUtil.getViewBitmap(mContext, rl_iv_texture, size.width, size.height);
                        try {
                            File dir = new File(CameraActivity.IMG_PATH);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // The file name is the current time in milliseconds, under the same
                            // directory used by CameraActivity, created above if absent.
                            String targetPath = CameraActivity.IMG_PATH + File.separator + System.currentTimeMillis() + ".png";
                            FileOutputStream fos = new FileOutputStream(targetPath);
                            // The stream is closed in finally even if compress or flush throws;
                            // any failure falls to the outer catch and shows a save-failed toast
                            // instead of returning a result.
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("imagePath", targetPath);
                            // The caller receives the new file's path under the same "imagePath"
                            // key this activity was started with.
                            setResult(RESULT_OK, intent);
                            Exsit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.showToast(mContext, "图片保存失败");
                        }
                    }
                }, 100);

            }
        });
        initTextureView();
        //注册下载完成Observer
        downloadObserver = new DownloadObserver(mHandler);
        // Observes the download URI and its descendants (second argument true); onChange runs on
        // mHandler.
        mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri("sc_download_texture"), true, downloadObserver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != downloadObserver) {
            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    /**
     * Both adapters are attached before initTextureData, so the network response can fill them
     * directly.
     */
    private void initTextureView() {
        rv_texture = (RecyclerView) findViewById(R.id.rv_texture);
        rv_texture_tab = (RecyclerView) findViewById(R.id.rv_texture_tab);
        // 设置局部刷新不闪烁
        ((SimpleItemAnimator) rv_texture_tab.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_texture.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.HORIZONTAL, false));
        tabLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.HORIZONTAL, false);
        rv_texture_tab.setLayoutManager(tabLayoutManager);
        textureAdapter = new TextureAdapter();
        textureTabAdapter = new TextureTabAdapter();
        rv_texture.setAdapter(textureAdapter);
        rv_texture_tab.setAdapter(textureTabAdapter);
        initTextureData();
    }

    /**
     * Posts an empty parameter map to fetch the pack list, then merges it with the packs saved
     * locally via TextureDownloadActivity.Compare.
     */
    private void initTextureData() {
        HashMap<String, String> map = new HashMap<>();
        SCApplication.mQueue.add(new PostResquest(map, 1, URL.DownloadMapMaterial, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String responses = NetUtil.JSONTokener(response);
                if (responses != null && !responses.equals("")) {
                    List<TextureTabEntity> tabList = TextureDownloadActivity.Compare(ParserJson.getNetTextures(responses), SharedUtil.getLocalTextures(mContext));//对比网络数据与本地数据
                    // The built-in default pack is only added when the merged list is non-empty; a
                    // null, empty or unparsable response shows a failure toast and leaves both
                    // lists empty.
                    if (tabList != null && tabList.size() > 0) {
                        // Builds the built-in tab: id 0, already downloaded, selected, with its
                        // textures copied from app resources by ToolsUtil.CopyLocalTextures. It is
                        // put at position 0 and its textures fill the lower list.
                        TextureTabEntity entity = new TextureTabEntity();
                        entity.id = 0;
                        entity.name = "默认";
                        entity.tabUrl = "file://" + CameraActivity.IMG_PATH + File.separator + "texture" + File.separator + ToolsUtil.localIcon;
                        entity.num = 18;
                        entity.isDown = true;
                        entity.textures = ToolsUtil.CopyLocalTextures(mContext);
                        entity.ischeck = true;
                        tabList.add(0, entity);
                        textureTabAdapter.setList(tabList);
                        textureTabAdapter.notifyDataSetChanged();
                        textureAdapter.setIndex(0);
                        textureAdapter.setList(entity.textures);
                        textureAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtil.showToast(mContext, "获取贴图信息失败");
                    }
                } else {
                    DialogUtil.showToast(mContext, "获取贴图信息失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(mContext);
            }
        }));
    }

    /**
     * Stable partition: downloaded packs first, then the rest, each group keeping its original
     * order, returned as a new list. For [A(down), B, C(down)] the result is [A, C, B].
     */
    private List<TextureTabEntity> SortList(List<TextureTabEntity> list) {
        List<TextureTabEntity> listTemp = new ArrayList<>();
        List<TextureTabEntity> listA = new ArrayList<>();
        List<TextureTabEntity> listB = new ArrayList<>();
        for (TextureTabEntity entity : list) {
            if (entity.isDown) {
                listA.add(entity);
            } else {
                listB.add(entity);
            }
        }
        listTemp.addAll(listA);
        listTemp.addAll(listB);
        return listTemp;
    }

    /**
     * Adds a sticker for the image at file, centered on the overlay, selected, with all others
     * deselected. Every failure, including a bad image size, is caught and only logged.
     */
    public void addTexture(String file) {
        try {
            if (null == rl_iv_texture) {
                return;
            }
            // With 10 stickers already present the add is refused, so the layer holds at most 10.
            if (rl_iv_texture.getChildCount() > 9) {
                DialogUtil.showToast(mContext, "已达到贴图最大个数，不能够再添加贴图");
                return;
            }
            for (int j = 0; j < rl_iv_texture.getChildCount(); j++) {
                if (rl_iv_texture.getChildAt(j) instanceof DragScaleImageView) {
                    rl_iv_texture.getChildAt(j).setSelected(false);
                }
            }

            BitmapUtil.Size size = BitmapUtil.getImageSize(file);
            //超过最大宽高,等比例缩小
            float ratioWidth = 400.0f / size.width;
            float ratioHeight = 400.0f / size.height;
            float ratio = ratioWidth < ratioHeight ? ratioWidth : ratioHeight;
            int imageWidth = (int) (size.width * ratio);
            int imageHeight = (int) (size.height * ratio);
            //最小宽高
            if (imageWidth < 120) {
                imageHeight = imageHeight * 120 / imageWidth;
                imageWidth = 120;
            }
            if (imageHeight < 120) {
                imageWidth = imageWidth * 120 / imageHeight;
                imageHeight = 120;
            }
            // Tapping a sticker deselects all the others; its delete action removes it from the
            // layer; location changes are ignored.
            DragScaleImageView dragScaleImageView = new DragScaleImageView(mContext, new DragScaleImageView.SingleClickListener() {
                @Override
                public void onSingleClick(DragScaleImageView dragScaleImageView) {//点击获取焦点
                    for (int j = 0; j < rl_iv_texture.getChildCount(); j++) {
                        if (rl_iv_texture.getChildAt(j) != dragScaleImageView) {
                            rl_iv_texture.getChildAt(j).setSelected(false);
                        }
                    }
                }

                @Override
                public void onDeleteClick(DragScaleImageView dragScaleImageView) {
                    rl_iv_texture.removeView(dragScaleImageView);
                }

                @Override
                public void onLocationChange(DragScaleImageView dragScaleImageView) {

                }
            });
            dragScaleImageView.setClickable(true);
            //初始位置居中
            int offset = dragScaleImageView.getOffset();
            int left = (rl_iv_texture.getWidth() - imageWidth) / 2 - offset * 2 + rl_iv_texture.getChildCount() * 5;
            int top = (rl_iv_texture.getHeight() - imageHeight) / 2 - offset * 2 + rl_iv_texture.getChildCount() * 5;
            int right = imageWidth + left + offset * 4;
            int bottom = imageHeight + top + offset * 4;
            dragScaleImageView.setLocation(left, top, right, bottom);
            rl_iv_texture.addView(dragScaleImageView);
            // The bitmap is decoded with the fit ratio only, so the 120-pixel minimum affects the
            // frame size, not this decode.
            Bitmap bitmap = BitmapUtil.getImage(file, ratio);
            dragScaleImageView.setImageBitMap(bitmap);
            dragScaleImageView.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs on any result code; a full refresh picks up changes made on the download screen.
        if (requestCode == 56) {
            if (null != textureTabAdapter) {
                textureTabAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reacts to download notifications by reading TextureDownloader.progressMap, keyed by tab id,
     * and updating each tab entity in place.
     */
    class DownloadObserver extends ContentObserver {
        DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.i("DownloadObserver", "onChange");
            try {
                boolean flag = false;
                List<TextureTabEntity> list = textureTabAdapter.getList();
                if (null != list && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        TextureTabEntity entity = list.get(i);
                        // Three cases per tab: progress 100 marks a not-yet-downloaded pack done
                        // and flags a re-sort; any other progress updates the ring and refreshes
                        // that row; no entry while still marked downloading clears that state.
                        if (TextureDownloader.progressMap.indexOfKey(entity.id) >= 0) {
                            if (TextureDownloader.progressMap.get(entity.id) == 100) {
                                if (!entity.isDown) {
                                    Logger.i("DownloadObserver", "下载完成 : " + entity.name);
                                    flag = true;
                                    entity.isDown = true;
                                    entity.isDownloading = false;
                                    entity.progress = 100;
                                }
                            } else {
                                Logger.i("DownloadObserver", entity.name + " 下载进度 ：" + TextureDownloader.progressMap.get(entity.id));
                                entity.progress = TextureDownloader.progressMap.get(entity.id);
                                entity.isDownloading = true;
                                refreshList(i);
                            }
                        } else if (entity.isDownloading) {
                            entity.isDownloading = false;
                            refreshList(i);
                        }
                    }
                    // When a pack finishes, the list is re-sorted so downloaded packs come first;
                    // since rows may move, a full refresh is used instead of per-row updates.
                    if (flag) {
                        list = SortList(list);
                        textureTabAdapter.setList(list);
                        textureTabAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Only visible rows are refreshed; off-screen rows read the updated entity when they are
         * bound on scrolling. The payload 1 makes the bind skip reloading the tab image.
         */
        private void refreshList(int position) {
            int firstVisibility = tabLayoutManager.findFirstVisibleItemPosition();
            int lastVisibility = tabLayoutManager.findLastVisibleItemPosition();
            if (position >= firstVisibility && position <= lastVisibility) {
                textureTabAdapter.notifyItemChanged(position, 1);
            }
        }

    }

    /**
     * Shows the images of the selected pack; tapping one adds it as a sticker.
     */
    private class TextureAdapter extends RcvBaseAdapter<TextureEntity> {

        /**
         * Tab position whose textures are listed; used to remove that pack when its files are
         * found missing.
         */
        private int index;

        public void setIndex(int i) {
            this.index = i;
        }

        /**
         * Images are cached on disk, not in memory, and decoded at exact size.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ImageView imageView = new ImageView(mContext);
            ViewHolder viewHolder = new ViewHolder(imageView);
            return viewHolder;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            try {
                final TextureEntity bean = mList.get(i);
                final ViewHolder holder = (ViewHolder) viewHolder;
                // Item width in dp is card plus gaps: first item 16 + 50 + 9 = 75, middle items 9
                // + 50 + 9 = 68, last 9 + 50 + 16 = 75. A single item takes the first-item gaps.
                int gap_card = 50;//卡片宽度
                int gap_left = 9;
                int gap_right = 16;
                if (i == 0) {
                    gap_left = 16;
                    gap_right = 9;
                } else if (i != mList.size() - 1) {
                    gap_right = 9;
                }
                int width = gap_left + gap_card + gap_right;
                holder.mImageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, width), DensityUtil.dip2px(mContext, 80)));
                holder.mImageView.setPadding(DensityUtil.dip2px(mContext, gap_left), DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, gap_right), DensityUtil.dip2px(mContext, 15));
                // If either the full or small file is missing, the pack is treated as deleted: a
                // non-cancelable alert is shown, and confirming removes the pack at index. The
                // alert field keeps a second alert from opening while one is already showing.
                if (TextUtils.isEmpty(bean.filePath) || TextUtils.isEmpty(bean.smallFile) || !new File(bean.filePath).exists() || !new File(bean.smallFile).exists()) {
                    Logger.e("", "文件不存在" + bean.filePath + "||" + bean.smallFile);
                    if (alert == null || !alert.isShowing()) {
                        alert = DialogUtil.showAlert(mContext, "温馨提醒", "贴图包已删除，请重新下载", "确定", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                textureTabAdapter.deleteTexture(index);
                            }
                        }, null);
                        alert.setCanceledOnTouchOutside(false);
                        alert.setCancelable(false);
                    }
                    return;
                }
                mImageLoader.displayImage("file://" + bean.filePath, holder.mImageView, options);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            addTexture(bean.filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Lists the packs with selection, download-progress and download-button states. Rows are
     * refreshed either fully or with a non-null payload, which redraws only the state and keeps
     * the loaded icon.
     */
    private class TextureTabAdapter extends RcvBaseAdapter<TextureTabEntity> {

        /**
         * RecyclerView calls the payload overload below, which is overridden here, so this one has
         * nothing to do.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_texture_tab_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int i, List<Object> payloads) {
            try {
                final TextureTabEntity bean = mList.get(i);
                final ViewHolder holder = (ViewHolder) holder1;
                // Full binds only; partial updates with a payload skip reloading the icon.
                if (null == payloads || payloads.size() == 0 || null == payloads.get(0)) {
                    // The tag holds the URL for this bind; a load that completes after the row is
                    // reused for another tab no longer matches it and is dropped.
                    holder.mImageView.setTag(bean.tabUrl);
                    mImageLoader.displayImage(bean.tabUrl, holder.mImageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (imageUri.equals(holder.mImageView.getTag().toString())) {
                                    // Icons of packs not yet downloaded are passed through the
                                    // photo engine filter before display; downloaded ones show as
                                    // loaded.
                                    if (!bean.isDown) {
                                        Bitmap bitmap = pe.XIUSDKFilter(loadedImage, 320);
                                        ((ImageView) view).setImageBitmap(bitmap);
                                    } else {
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the selected tab does nothing. A downloaded tab becomes
                            // selected and fills the texture list; otherwise a download starts
                            // unless one is already running.
                            if (bean.ischeck) {
                                return;
                            }
                            if (bean.isDown) {
                                textureAdapter.setIndex(holder.getAdapterPosition());
                                textureAdapter.setList(bean.textures);
                                textureAdapter.notifyDataSetChanged();
                                selectedPosition(holder.getAdapterPosition());
                            } else {
                                if (!bean.isDownloading) {
                                    bean.isDownloading = true;
                                    downloader.startDownLoad(mContext, bean);
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    // The ring starts at 1 rather than 0 once a download begins.
                                    if (bean.progress == 0) {
                                        bean.progress = 1;
                                    }
                                    holder.progressBar.setProgress(bean.progress);
                                    holder.iv_button.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Row state is applied on every bind, full or partial: selected rows get a light
                // grey background, and exactly one of progress ring or download button shows for
                // packs not downloaded.
                if (bean.ischeck) {
                    holder.itemView.setBackgroundColor(0xfff3f3f3);
                } else {
                    holder.itemView.setBackgroundColor(Color.WHITE);
                }
                if (bean.isDown) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.iv_button.setVisibility(View.GONE);
                } else {
                    if (bean.isDownloading) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(bean.progress);
                        holder.iv_button.setVisibility(View.GONE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.iv_button.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Clears every selected tab with partial refreshes, then selects the one at position. A
         * bad position is caught and only logged, after the old selection has been cleared.
         */
        void selectedPosition(int position) {
            try {
                for (int i = 0; i < mList.size(); i++) {
                    TextureTabEntity entity = mList.get(i);
                    if (entity.ischeck) {
                        entity.ischeck = false;
                        notifyItemChanged(i, 1);
                    }
                }
                TextureTabEntity tab = mList.get(position);
                tab.ischeck = true;
                notifyItemChanged(position, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the pack from the locally saved list by id, with the last match winning if ids
         * repeat, and marks it not downloaded. If no saved list exists, nothing in memory changes.
         */
        void deleteTexture(int position) {
            try {
                TextureTabEntity entity = mList.get(position);
                List<TextureTabEntity> list = SharedUtil.getLocalTextures(mContext);
                if (null == list) return;
                int del = -1;
                for (int i = 0; i < list.size(); i++) {
                    TextureTabEntity localEntity = list.get(i);
                    if (localEntity.id == entity.id) {
                        del = i;
                    }
                }
                if (del >= 0) {
                    list.remove(del);
                    SharedUtil.setLocalTextures(mContext, list);
                }
                entity.isDown = false;
                entity.ischeck = false;
                // After re-sorting, whichever tab sorts first is selected and its textures fill
                // the lower list, with index reset to match.
                mList = SortList(mList);
                notifyDataSetChanged();
                textureAdapter.setIndex(0);
                mList.get(0).ischeck = true;
                textureAdapter.setList(mList.get(0).textures);
                textureAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same loading options as the texture list.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .displayer(new SimpleBitmapDisplayer()).build();

        private class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImageView;
            ImageView iv_button;
            RoundProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView.findViewById(R.id.iv_img);
                iv_button = (ImageView) itemView.findViewById(R.id.iv_button);
                progressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
            }
        }

    }

    /**
     * Shared by all texture-list binds so at most one missing-file alert is open.
     */
    private Dialog alert;

    @Override
    public void onBackPressed() {
        Exsit();
    }

    /**
     * Finishes with a slide-out transition; used by back, the top-left button and a successful
     * save.
     */
    private void Exsit() {
        try {
            finish();
            mContext.overridePendingTransition(R.anim.push_text_left_in, R.anim.push_text_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
