/*
 * Shows a full-screen picker over the given Activity, listing the device's JPEG, PNG and GIF
 * images, newest first, in a horizontal strip of two-image columns. The constructor reads
 * MediaStore at once and pairs the results, so the list is ready before onCreate builds the
 * adapter. Tapping a thumbnail toggles it in a shared selection list and reports each toggle to
 * ActivityCallback.imageChange. When the dialog is dismissed, a non-empty selection is handed to
 * ActivityCallback.chooseEnd. A camera tile in the first slot and two toolbar buttons open capture
 * or multi-pick activities through the host Activity's startActivityForResult with request codes
 * 12 and 46.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.hudong.MultipleCameraActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class AddPicDialog extends Dialog {
    /**
     * Host Activity: gives the content resolver and inflater, asks for permissions, and launches
     * camera activities so their results reach that Activity.
     */
    private final Activity mContext;
    private final MyProgressDialog pd;
    /**
     * Host listener; the tap handler checks it for null, but the dismiss listener calls it without
     * a check.
     */
    private ActivityCallback callback;
    private RecyclerView lv_piclist;
    private LinearLayoutManager linearLayoutManager;
    private GalleryAdapter mAdapter;
    /**
     * Slide-in and slide-out animations for the toolbar, built at the end of onCreate.
     */
    private TranslateAnimation mShowLeft, mHiddenLeft;
    /**
     * Toolbar that slides in once the first column has scrolled out of view.
     */
    private View ll_tools_view;
    /**
     * Zero while the first column is the first visible one; otherwise the first visible position
     * recorded when the toolbar slid in.
     */
    private double tempIndex;
    private View tv_take_image, tv_insert_image;
    /**
     * Holds the tapped entries in tap order; a second tap removes the entry again. This same list
     * instance is what chooseEnd receives.
     */
    private ArrayList<MediaEntity> chooseList = new ArrayList<>(); // 选中项
    private View tv_media_too_much;
    private TextView tv_choose_num;
    private View v_touch_out;
    /**
     * Shared ImageLoader instance; the scroll listener pauses and resumes it, so the pause affects
     * every other user of it too.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    public AddPicDialog(Activity mContext, ActivityCallback callback) {
        super(mContext, R.style.alertdialog);
        this.mContext = mContext;
        this.callback = callback;
        pd = new MyProgressDialog(mContext);
        pd.setCanceledOnTouchOutside(false);
        // Runs the MediaStore query on the calling thread during construction, so a large gallery
        // makes opening the dialog slower.
        itemlist = getItemList(getMediaFile());
    }

    /**
     * Columns of the strip. Each array has two slots, and the second is null in a final odd
     * column. Built once, so photos taken while the dialog is open do not appear in it.
     */
    ArrayList<MediaEntity[]> itemlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picdialog_xhtml);
        // The dialog covers the screen. With dimming off, v_touch_out stands in for the
        // outside-touch area.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Window dimming is off, so nothing behind the dialog is darkened.
        getWindow().setDimAmount(0);

        v_touch_out = findViewById(R.id.v_touch_out);
        v_touch_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs on every dismiss path, including those started by the toolbar buttons. A selection
        // made before pressing a button is delivered too.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // An empty selection produces no callback at all, so the host cannot tell a cancel
                // from a dismissal after deselecting everything.
                if (chooseList.size() > 0) {
                    callback.chooseEnd(chooseList);
                }
            }
        });

        //检测媒体资源过多的情况
        tv_media_too_much = findViewById(R.id.tv_media_too_much);
        tv_choose_num = (TextView) findViewById(R.id.tv_choose_num);
        lv_piclist = (RecyclerView) findViewById(R.id.lv_piclist);
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv_piclist.setLayoutManager(linearLayoutManager);
        // Throttles thumbnail loading during fling, and shows or hides the toolbar depending on
        // whether the first column is still the first visible one.
        lv_piclist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //  方法中有两个参数  这里我们主要用第二个参数  每次状态发生变化的时候回调
            //  newState 0是停止滚动  1是正在滚动（用手滚动，会惯性滚动）
            //  2表示自动滚动  比如你用户手迅速拖动完后界面还会自动滚动一点距离，这个时候就是2
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.e("onScrollStateChanged", "newState");
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //停止滑动
                        //滑动结束后  让Imageloader响应正常的加载功能
                        mImageLoader.resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //随着手指滑动过程中
                        //滑动过程中  让Imageloader响应正常的加载功能
                        mImageLoader.resume();
                        break;
                    // Loading is paused only while the list is settling after a fling, not while a
                    // finger drags it, so images skipped mid-fling load once it reaches IDLE.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        //自动滑动中
                        //自动滑动时让Imageloader暂停所有的加载功能
                        mImageLoader.pause();
                        break;

                }
            }

            //这个方法所有的滚动都会回调   滚动中回调两个距离  水平和竖直方向  dx dy
            private boolean isAimal;

            // isAimal blocks new toggles while a slide animation runs, so a second animation
            // cannot start until the first one's onAnimationEnd clears it.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isAimal) return;
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                Logger.e("RecyclerView滚动", "position:" + position);
                // Fires only on the change from "first column at the start" to "scrolled past it".
                // For example, scrolling until position 3 is first visible stores 3 and slides the
                // toolbar in; later scrolls with position above 0 do nothing more.
                if (tempIndex == 0 && position > 0) {
                    tempIndex = position;
                    isAimal = true;
                    ll_tools_view.setVisibility(View.VISIBLE);
                    ll_tools_view.startAnimation(mShowLeft);
                    // The listener is set right after startAnimation. The animation only runs on a
                    // later frame, so onAnimationEnd still arrives here.
                    mShowLeft.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAimal = false;
                        }
                    });
                }
                // Reverse change: back at the start, reset tempIndex so the next scroll away shows
                // the toolbar again.
                if (tempIndex > 0 && position == 0) {
                    tempIndex = 0;
                    isAimal = true;
                    ll_tools_view.setVisibility(View.VISIBLE);
                    // The view stays VISIBLE while sliding out and becomes GONE only when the
                    // animation ends; otherwise it would vanish before the slide plays.
                    ll_tools_view.startAnimation(mHiddenLeft);
                    mHiddenLeft.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAimal = false;
                            ll_tools_view.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // itemlist is already filled by the constructor, so the adapter gets the complete data
        // here.
        mAdapter = new GalleryAdapter(mContext, itemlist);
        lv_piclist.setAdapter(mAdapter);

        // ll_tools_view is looked up after the scroll listener is added. This is fine because
        // scroll callbacks only arrive after onCreate returns.
        ll_tools_view = findViewById(R.id.ll_tools_view);
        tv_take_image = findViewById(R.id.tv_take_image);
        tv_take_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否存在SDCard，如果不存在则无法拍照
                if (!ToolsUtil.ExistSDCard()) {
                    DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
                    return;
                }
                // Same permission flow as the camera tile in the list: request code 12 on success,
                // a settings offer or a toast on rejection.
                GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions)
                        .callback(new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Intent intent = new Intent(mContext, CameraActivity.class);
                                intent.putExtra("LEFT_TITLE", "返回");
                                mContext.startActivityForResult(intent, 12);
                            }

                            @Override
                            public void onPermissionReject(ArrayList<String> reject_but_can_ask, ArrayList<String> reject_not_ask) {
                                // If at least one camera permission can still be asked for, the
                                // user is offered the app settings screen. If every rejection was
                                // marked "don't ask again", only a toast is shown.
                                if (reject_but_can_ask.size() > 0) {
                                    DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?",
                                            "好的", "取消", new ClickCallback() {
                                                @Override
                                                public void rightClick() {
                                                    GPermisson.startSettingsActivity(mContext);
                                                }

                                                @Override
                                                public void leftClick() {
                                                }
                                            });
                                } else {
                                    DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                                }
                            }
                        }).request();
                // dismiss runs right after request() returns, without waiting for the permission
                // result. Any selection made so far is therefore passed to chooseEnd at this
                // point.
                dismiss();
            }
        });
        tv_insert_image = findViewById(R.id.tv_insert_image);
        tv_insert_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-pick screen with type 0 and request code 46; its result goes to
                // the host Activity's onActivityResult.
                Intent intent = new Intent(mContext,
                        MultipleCameraActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                intent.putExtra("type", 0);
                mContext.startActivityForResult(intent, 46);
                dismiss();
            }
        });
        // Moves the toolbar left by its own full width, from x = 0 to x = -width, over 300 ms. Y
        // stays unchanged.
        mHiddenLeft = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mHiddenLeft.setDuration(300);
        // The reverse of mHiddenLeft: starts one width to the left and slides back to its laid-out
        // place in 300 ms.
        mShowLeft = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowLeft.setDuration(300);
    }

    /**
     * Groups the flat media list into columns of two. Each even index starts a new array and each
     * odd index fills its second slot. A column is added when it is full, or when an even index is
     * the last one. For example, five entries give [0,1], [2,3], [4,null], and an empty list gives
     * no columns.
     */
    private ArrayList<MediaEntity[]> getItemList(ArrayList<MediaEntity> mlist) {
        ArrayList<MediaEntity[]> itemlist = new ArrayList<MediaEntity[]>();
        MediaEntity[] m = null;
        for (int i = 0; i < mlist.size(); i++) {
            try {
                if (i % 2 == 0) {
                    m = new MediaEntity[2];
                    m[0] = mlist.get(i);
                } else {
                    // For an odd i, m is the array made at i-1, so it is never null here.
                    m[1] = mlist.get(i);
                }
                if (i % 2 == 0 && (i == mlist.size() - 1)) {
                    itemlist.add(m);
                } else if (i % 2 != 0) {
                    itemlist.add(m);
                }
            } catch (Exception e) {
                // An exception skips only that entry; the loop goes on with the next index.
                e.printStackTrace();
            }
        }
        return itemlist;
    }

    /**
     * 获得各种媒体文件
     */
    public ArrayList<MediaEntity> getMediaFile() {
        // The result always starts with one blank MediaEntity that has no filePath. It becomes the
        // camera tile at position 0, slot 0, and the tap handler recognises it by its null
        // filePath.
        ArrayList<MediaEntity> list = new ArrayList<>();
        list.add(new MediaEntity());
        ContentResolver mContentResolver = mContext.getContentResolver();
        // The selection matches any of the three MIME types. Sorting by DATE_MODIFIED DESC puts
        // the newest images first.
        String[] whereArgs = {"image/jpeg", "image/png", "image/gif"};

        // 只查询jpeg、png和gif的图片
        Cursor cursor = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                whereArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        // If the query gives no cursor, the list holds only the camera placeholder.
        if (cursor == null) {
            return list;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if a column is missing; the finally block still
                    // closes the cursor, but the exception then leaves this method and the
                    // constructor.
                    int mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String titlestr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    String pathstr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String bucketstr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String datestr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                    // 保存到实体类中
                    MediaEntity ms = new MediaEntity();
                    ms.type = 1;
                    ms.id = mediaId;
                    ms.title = titlestr;
                    ms.filePath = pathstr;
                    ms.date = datestr;
                    ms.bucketName = bucketstr;
                    Logger.d("图片", ms.title + ":" + ms.filePath);
                    // Rows whose file no longer exists on disk are dropped, so the count can be
                    // lower than the number of rows returned.
                    if (new File(ms.filePath).exists()) {
                        list.add(ms);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor both on normal completion and on an
            // exception.
            cursor.close();
        }

        return list;
    }

    /**
     * Shared by every thumbnail cell. The cell's tag holds its MediaEntity, which onBindViewHolder
     * sets on each bind.
     */
    private View.OnClickListener picItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the RelativeLayout thumbnail cells carry a MediaEntity tag, so any other view
            // is ignored.
            if (v instanceof RelativeLayout) {//判断是否是RelativeLayout
                MediaEntity m = (MediaEntity) v.getTag();
                if (m != null) {
                    // Only the camera placeholder has a null filePath, so this branch opens the
                    // camera instead of toggling a selection.
                    if (m.filePath == null) {
                        GPermisson.with(mContext).permisson(GPermisson.GROP_CAMERA.permissions)
                                .callback(new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        Intent intent;
                                        intent = new Intent(mContext, CameraActivity.class);
                                        intent.putExtra("LEFT_TITLE", "返回");
                                        mContext.startActivityForResult(intent, 12);
                                    }

                                    @Override
                                    public void onPermissionReject(ArrayList<String> reject_but_can_ask, ArrayList<String> reject_not_ask) {
                                        if (reject_but_can_ask.size() > 0) {
                                            DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?",
                                                    "好的", "取消", new ClickCallback() {
                                                        @Override
                                                        public void rightClick() {
                                                            GPermisson.startSettingsActivity(mContext);
                                                        }

                                                        @Override
                                                        public void leftClick() {
                                                        }
                                                    });
                                        } else {
                                            DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                                        }
                                    }
                                }).request();
                    } else {
                        // ischoose lives on the shared entity, so the state survives view
                        // recycling and rebinding shows it again.
                        if (m.ischoose) {
                            m.ischoose = false;
                            chooseList.remove(m);
                        } else {
                            m.ischoose = true;
                            chooseList.add(m);
                        }
                        // The warning appears from the 21st selection on, but the selection itself
                        // is not blocked.
                        if (chooseList.size() > 20) {
                            tv_media_too_much.setVisibility(View.VISIBLE);
                        } else {
                            tv_media_too_much.setVisibility(View.GONE);
                        }
                        // setSelectState reads the entity from the view's tag, so the tag must
                        // point at m before it runs.
                        v.setTag(m);
                        setSelectState(v);
                        // With three selected the text shows "已选择3张"; with none it is cleared.
                        tv_choose_num.setText(chooseList.size() > 0 ? "已选择" + chooseList.size() + "张" : "");
                        // imageChange is called on every toggle, select or deselect. The host has
                        // to read m.ischoose to tell which it was.
                        if (callback != null) {
                            callback.imageChange(m);
                        }
                    }
                }
            }
        }
    };

    /**
     * 图片展示的列表
     */
    private class GalleryAdapter extends RecyclerView.Adapter {

        /**
         * The same column list the dialog built, shared by reference.
         */
        private final ArrayList<MediaEntity[]> mlist;
        private final DisplayImageOptions options;

        public GalleryAdapter(Activity mActivity, ArrayList<MediaEntity[]> mlist) {
            this.mlist = mlist;
            // Thumbnail options: no memory or disk cache, 16-bit RGB_565 bitmaps, exact scaling,
            // EXIF orientation applied, and a 300 ms fade-in. Any failure shows the empty_photo
            // drawable.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
                    .showImageForEmptyUri(R.drawable.empty_photo)
                    .showImageOnFail(R.drawable.empty_photo)
                    .cacheInMemory(false)
                    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisc(false)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        /**
         * Each row is one column with two cells from item_pic_double.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_double, parent, false);
            return new MyViewHolder(rowView);
        }

        /**
         * Because holders are recycled, every bind sets the tag, click listener, scale type,
         * background and selection state again. Values from an earlier position would otherwise
         * carry over.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // Each column is a two-slot array from getItemList; position 0 slot 0 is always the
            // camera placeholder.
            MediaEntity[] ms = (MediaEntity[]) mlist.get(position);
            if (ms != null) {
                if (ms[0] != null) {
                    viewHolder.rl_pic_1.setVisibility(View.VISIBLE);
                    viewHolder.rl_pic_1.setTag(ms[0]);
                    viewHolder.rl_pic_1.setOnClickListener(picItemClickListener);
                    // The camera tile shows a fixed icon centred on a grey background, with no
                    // selection marker.
                    if (position == 0) {
                        viewHolder.iv_cache_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        viewHolder.iv_cache_1.setImageResource(R.drawable.btn_take_image);
                        viewHolder.iv_choose_1.setVisibility(View.GONE);
                        setSelectState(viewHolder.rl_pic_1);
                        viewHolder.iv_cache_1.setBackgroundColor(Color.parseColor("#9b9b9b"));
                        // Cancels any load still pending for this recycled ImageView, so an old
                        // photo cannot replace the camera icon.
                        mImageLoader.cancelDisplayTask(viewHolder.iv_cache_1);
                    } else {
                        viewHolder.iv_cache_1.setBackgroundColor(Color.TRANSPARENT);
                        viewHolder.iv_cache_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.iv_choose_1.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage("file://" + ms[0].filePath, viewHolder.iv_cache_1, options);
                        setSelectState(viewHolder.rl_pic_1);
                    }
                } else {
                    // INVISIBLE, not GONE, keeps the empty slot's space, so the last odd column
                    // keeps the same size as the others.
                    viewHolder.rl_pic_1.setVisibility(View.INVISIBLE);
                }
                if (ms[1] != null) {
                    viewHolder.rl_pic_2.setVisibility(View.VISIBLE);
                    viewHolder.rl_pic_2.setTag(ms[1]);
                    viewHolder.rl_pic_2.setOnClickListener(picItemClickListener);
                    viewHolder.iv_cache_2.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.iv_cache_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHolder.iv_choose_2.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("file://" + ms[1].filePath, viewHolder.iv_cache_2, options);
                    setSelectState(viewHolder.rl_pic_2);
                } else {
                    viewHolder.rl_pic_2.setVisibility(View.INVISIBLE);
                }

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero columns.
            return mlist == null ? 0 : mlist.size();
        }

        /**
         * Caches the two cells of a column, each with its ImageView and selection indicator, so
         * binding skips repeated view lookups.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private View rl_pic_1;
            private ImageView iv_cache_1;
            private View iv_choose_1;
            private View rl_pic_2;
            private ImageView iv_cache_2;
            private View iv_choose_2;

            private MyViewHolder(View rowView) {
                super(rowView);
                rl_pic_1 = rowView.findViewById(R.id.rl_pic_1);
                iv_cache_1 = (ImageView) rowView.findViewById(R.id.iv_cache_1);
                iv_choose_1 = rowView.findViewById(R.id.iv_choose_1);
                rl_pic_2 = rowView.findViewById(R.id.rl_pic_2);
                iv_cache_2 = (ImageView) rowView.findViewById(R.id.iv_cache_2);
                iv_choose_2 = rowView.findViewById(R.id.iv_choose_2);
            }
        }

    }

    /**
     * 设置图片选择状态
     */
    private void setSelectState(View v) {
        // Relies on the cell's child order: index 1 is the dim mask, index 2 the check ImageView,
        // and index 3 another overlay shown only when selected. Changing the order of children in
        // item_pic_double breaks this.
        try {
            MediaEntity m = (MediaEntity) v.getTag();
            ImageView count = (ImageView) ((RelativeLayout) v).getChildAt(2);
            View cv = ((RelativeLayout) v).getChildAt(3);
            View mask = ((RelativeLayout) v).getChildAt(1);
            // Selected cells show the "yes" check with both overlays visible; unselected cells
            // show the "no" check with both overlays hidden.
            if (m.ischoose) {
                count.setImageResource(R.drawable.item_choose_y);
                cv.setVisibility(View.VISIBLE);
                mask.setVisibility(View.VISIBLE);
            } else {
                count.setImageResource(R.drawable.item_choose_n);
                cv.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A wrong cast or missing tag is only printed; the cell keeps its previous look.
            e.printStackTrace();
        }
    }

    /**
     * Link to the host: imageChange on each toggle in the grid, chooseEnd once on dismiss when the
     * selection is not empty.
     */
    public interface ActivityCallback {
        void imageChange(MediaEntity m);

        /**
         * Receives the dialog's own selection list, not a copy; the same entities also carry the
         * ischoose flags.
         */
        void chooseEnd(ArrayList<MediaEntity> chooseList);
    }
}
