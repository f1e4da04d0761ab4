/*
 * Lets the user pick up to nine images and videos from the device media store, browsed by album,
 * or capture a new one with a camera screen, and returns the picks to the caller under the
 * "MediaData" extra. onCreate wires the views, and once storage permission is granted getMediaFile
 * fills mMap with per-album lists and fList with album entries. It then points temp at the
 * starting album, which MediaAdapter shows behind a leading camera tile. Grid taps toggle entries
 * in iMap and adjust per-album counts in fList before showBottomView refreshes the footer. Camera
 * results come back through onActivityResult, where a video result is passed on as is and a photo
 * is rotated, recompressed and cropped first.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.adapter.DirAdapter;
import com.alrovia.bean.DirEntity;
import com.alrovia.bean.MediaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多选媒体选择
 */
public class MultipleCameraActivity extends BasePermissionActivity {
    /**
     * The activity itself, kept so the anonymous listeners and MediaAdapter can reach it without
     * qualifying this.
     */
    private Activity mContext;
    private GridView tablegrid;
    private MediaAdapter mAdapter;
    /**
     * Screen width in pixels, read once in onCreate to size the grid columns.
     */
    private int width;
    /**
     * Computed cell size in pixels, also passed to MediaAdapter as the item height so that every
     * thumbnail is square.
     */
    private int columnWidth;
    /**
     * Album name to its media entries, built by getMediaFile; besides one key per MediaStore
     * bucket it holds two extra keys for the all-images and all-videos lists, matching the names
     * of fList entries 0 and 1.
     */
    private Map<String, ArrayList<MediaEntity>> mMap = new HashMap<String, ArrayList<MediaEntity>>();
    /**
     * The list currently shown in the grid; it stays empty until media is loaded, and it is
     * replaced by another list from mMap when an album is picked, never edited in place.
     */
    private ArrayList<MediaEntity> temp = new ArrayList<MediaEntity>();
    /**
     * Index in fList of the album being shown; besides the title it decides which camera screen
     * the first grid tile opens and which icon that tile shows.
     */
    private int tempPosition;
    /**
     * Album entries for the drop-down list: index 0 is all images, index 1 is all videos, and the
     * rest are one per bucket, each carrying a cover path, a total count and a count of chosen
     * items.
     */
    private ArrayList<DirEntity> fList = new ArrayList<>();
    /**
     * Current selection, seeded from the incoming "MediaData" extra and returned under the same
     * key; entries are matched by MediaStore id through isExsist.
     */
    private ArrayList<MediaEntity> iMap = new ArrayList<>();
    private TextView topTitle;
    /**
     * Arrow icons shown to the right of the title: down while the album list is closed, up while
     * it is open.
     */
    private Drawable up, down;
    private ListView lv_dir_list;
    private LinearLayout ll_dir_list;
    private DirAdapter dAdapter;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * type comes from the "type" extra (0 opens on all images, 1 on all videos); iMax caps how
     * many items iMap may hold.
     */
    private int type, iMax = 9;
    /**
     * Videos larger than this many bytes (50 × 1024 × 1024 = 52,428,800) are left out of every
     * list.
     */
    private int sizeMax = 50 * 1024 * 1024;
    /**
     * JPEG written from a rotated camera photo; it becomes the input of the crop screen.
     */
    private File cameraFile;
    /**
     * Where the crop screen is asked to write its output; read back when request 2034 returns.
     */
    private Uri uritempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_choose);
        mContext = this;
        topTitle = (TextView) findViewById(R.id.top_view).findViewById(R.id.top_title);
        // Defaults to 0, so a caller that sends no "type" gets the image view and the photo
        // camera.
        type = this.getIntent().getIntExtra("type", 0);
        // A preselection from the caller; its ids are matched in getMediaFile so that those
        // entries start out ticked.
        if (this.getIntent().getSerializableExtra("MediaData") != null) {
            ArrayList<MediaEntity> arrayList = (ArrayList<MediaEntity>) this.getIntent().getSerializableExtra("MediaData");
            if (arrayList != null) {
                iMap = arrayList;
            }
        }
        if (type == 0) {
            topTitle.setText("相机胶卷 ");
        } else if (type == 1) {
            topTitle.setText("视频 ");
        }

        View backView = findViewById(R.id.iv_top_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        // setCompoundDrawables draws a drawable using the bounds already set on it, so both arrows
        // are given a 16dp square here before use.
        down = mContext.getResources().getDrawable(R.drawable.video_down);
        down.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
        up = mContext.getResources().getDrawable(R.drawable.video_up);
        up.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
        topTitle.setCompoundDrawables(null, null, down, null);
        // Toggles the album overlay and swaps the arrow; ll_dir_list is assigned a few lines
        // below, which works because this listener only runs on a later click.
        topTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_dir_list.getVisibility() == View.VISIBLE) {
                    ll_dir_list.setVisibility(View.GONE);
                    topTitle.setCompoundDrawables(null, null, down, null);
                } else {
                    ll_dir_list.setVisibility(View.VISIBLE);
                    topTitle.setCompoundDrawables(null, null, up, null);
                }
            }
        });
        lv_dir_list = (ListView) findViewById(R.id.lv_dir_list);
        ll_dir_list = (LinearLayout) findViewById(R.id.ll_dir_list);
        // A tap on the overlay itself, outside the list rows, closes it.
        ll_dir_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_dir_list.setVisibility(View.GONE);
                topTitle.setCompoundDrawables(null, null, down, null);
            }
        });
        tablegrid = (GridView) findViewById(R.id.tablegrid);
        width = ToolsUtil.getScreenPixels(mContext)[0];
        // For example, a 1080 px screen gives 1080 / 240 = 4 columns; if dip2px returns 18 and 9,
        // the cell is (1080 − 18) / 4 − 9 = 265 − 9 = 256 px.
        int numColumns = width / 240;
        columnWidth = (width - DensityUtil.dip2px(mContext, 6)) / numColumns - DensityUtil.dip2px(mContext, 3);
        tablegrid.setColumnWidth(columnWidth);
        dAdapter = new DirAdapter(mContext, fList);
        lv_dir_list.setAdapter(dAdapter);
        // Switching albums marks the chosen row, points temp at that album's list and rebuilds the
        // grid adapter, then closes the overlay after 200 ms.
        lv_dir_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!fList.get(position).dirName.equals(topTitle.getText().toString())) {
                    for (int i = 0; i < fList.size(); i++) {
                        // Exactly one row ends up flagged as chosen, which DirAdapter can use to
                        // highlight it.
                        fList.get(i).ischoose = position == i ? true : false;
                    }
                    dAdapter.notifyDataSetChanged();
                    // Works for entries 0 and 1 because getMediaFile stores the all-images and
                    // all-videos lists in mMap under those entries' names.
                    temp = mMap.get(fList.get(position).dirName);
                    tempPosition = position;
                    // A new adapter is needed because MediaAdapter copies the list when it is
                    // built, so swapping temp alone would not change the grid.
                    mAdapter = new MediaAdapter(mContext, columnWidth, temp);
                    tablegrid.setAdapter(mAdapter);
                    topTitle.setText(fList.get(position).dirName + " ");
                    topTitle.setCompoundDrawables(null, null, down, null);
                }
                // Hides the overlay even when the same album is tapped again, after a short delay.
                ll_dir_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_dir_list.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });
        // Before storage permission is granted temp is empty, so the grid shows only the camera
        // tile.
        mAdapter = new MediaAdapter(mContext, columnWidth, temp);
        tablegrid.setAdapter(mAdapter);
        tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera tile that MediaAdapter inserts, so position n maps to
                // temp[n − 1].
                if (position == 0) {
                    if (!ToolsUtil.ExistSDCard()) {
                        DialogUtil.showToast(mContext, "SD卡不存在，不能拍摄");
                    } else {
                        // Camera and microphone are requested together before any capture screen
                        // opens, and the capture only proceeds from onPermissionGranted.
                        GPermisson.with(mContext)
                                .permisson(GPermisson.GROP_CAMERA_MICROPHONE.permissions)
                                .callback(new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        // The all-images album opens CameraActivity (request 12)
                                        // and the all-videos album opens NewCameraActivity
                                        // (request 47); any other album falls back to type, so
                                        // type 0 gives the photo camera.
                                        if (tempPosition == 0) {
                                            Intent intent = new Intent(mContext, CameraActivity.class);
                                            intent.putExtra("LEFT_TITLE", "返回");
                                            mContext.startActivityForResult(intent, 12);
                                        } else if (tempPosition == 1) {
                                            Intent intent = new Intent(mContext, NewCameraActivity.class);
                                            intent.putExtra("LEFT_TITLE", "返回");
                                            mContext.startActivityForResult(intent, 47);
                                        } else {
                                            if (type == 0) {
                                                Intent intent = new Intent(mContext, CameraActivity.class);
                                                intent.putExtra("LEFT_TITLE", "返回");
                                                mContext.startActivityForResult(intent, 12);
                                            } else {
                                                Intent intent = new Intent(mContext, NewCameraActivity.class);
                                                intent.putExtra("LEFT_TITLE", "返回");
                                                mContext.startActivityForResult(intent, 47);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onPermissionReject(ArrayList<String> rejectPermissionList, ArrayList<String> rejectedForeverPermissionList) {
                                        // A non-empty rejected list brings up a dialog whose right
                                        // button opens the app settings; otherwise only a toast is
                                        // shown.
                                        if (rejectPermissionList.size() > 0) {
                                            DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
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
                    }
                } else {
                    MediaEntity bean = temp.get(position - 1);
                    // Membership is checked by id, not by reference, because entries from the
                    // caller's preselection are different objects from the ones built by
                    // getMediaFile.
                    int index = isExsist(bean.id, iMap);
                    if (index >= 0) {
                        // The tick on the tapped cell is changed directly, so the grid does not
                        // need a full refresh.
                        MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
                        holder.iv_choose.setImageResource(R.drawable.item_choose_n);
                        iMap.remove(index);
                        bean.ischoose = false;
                        // The all-images (0) or all-videos (1) counter is adjusted by the entry's
                        // type, then every bucket entry from index 2 whose name matches the
                        // entry's bucket is adjusted as well.
                        if (bean.type == 1) {
                            fList.get(0).chooseNum--;
                        } else if (bean.type == 2) {
                            fList.get(1).chooseNum--;
                        }
                        for (int i = 2; i < fList.size(); i++) {
                            if (bean.bucketName.equals(fList.get(i).dirName)) {
                                fList.get(i).chooseNum--;
                            }
                        }
                    } else {
                        // The cap is checked only when adding; with iMax at 9 the tenth pick is
                        // refused with a toast, while removals always go through.
                        if (iMap.size() >= iMax) {
                            DialogUtil.showToast(mContext, "文件数量已达上限");
                            return;
                        }
                        MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
                        holder.iv_choose.setImageResource(R.drawable.item_choose_y);
                        iMap.add(bean);
                        bean.ischoose = true;
                        if (bean.type == 1) {
                            fList.get(0).chooseNum++;
                        } else if (bean.type == 2) {
                            fList.get(1).chooseNum++;
                        }
                        for (int i = 2; i < fList.size(); i++) {
                            if (bean.bucketName.equals(fList.get(i).dirName)) {
                                fList.get(i).chooseNum++;
                            }
                        }
                    }
                    // Refreshes the album counts in the overlay and the footer count after either
                    // branch.
                    dAdapter.notifyDataSetChanged();
                    showBottomView();
                }
            }
        });
        findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        tv_look = (TextView) findViewById(R.id.tv_look);
        tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Nothing happens with an empty selection; showBottomView also makes the button
                // unclickable in that case.
                if (iMap.size() > 0) {
                    if (type == 0) {
                        intent.setClass(mContext, ImagePreviewActivity.class);
                        ArrayList<String> mlist = new ArrayList<String>();
                        for (MediaEntity bean : iMap) {
                            mlist.add("file://" + bean.filePath);
                        }
                        intent.putExtra("list", mlist);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        intent.setClass(mContext, MediaPreviewActivity.class);
                        intent.putExtra("mediaList", iMap);
                        startActivity(intent);
                        mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            }
        });
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iMap.size() > 0) {
                    Intent intent = new Intent();
                    // Uses the same key that onCreate reads, so a caller can pass a result back in
                    // to reopen the picker with the same items ticked.
                    intent.putExtra("MediaData", iMap);
                    mContext.setResult(RESULT_OK, intent);
                    mContext.finish();
                }
            }
        });
        tv_num = (TextView) findViewById(R.id.tv_num);
        // Sets the footer for the preselection, so the count shows before any media is loaded.
        showBottomView();
        // The media store is read only after storage permission is granted; a refusal leaves the
        // grid with only the camera tile.
        GPermisson.checkSelfPermissionWithDialog(this, GPermisson.GROP_STORAGE, Html.fromHtml("需要授权" + "<font color=#ff3e3e>" + GPermisson.GROP_STORAGE.name + "</font>，以正常使用图片、视频查看和选择功能，拒绝授权本功能将无法正常使用。"), true, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                try {
                    getMediaFile();
                    // getMediaFile replaces temp, so a new adapter is built; fList was filled in
                    // place, and it is the same list object given to DirAdapter, so a notify is
                    // enough there.
                    mAdapter = new MediaAdapter(mContext, columnWidth, temp);
                    tablegrid.setAdapter(mAdapter);
                    dAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionReject(ArrayList<String> rejectPermissionList, ArrayList<String> rejectedForeverPermissionList) {

            }
        });

    }

    /**
     * Linear search returning the index of the first entry with the given id, or -1 when none
     * matches or the list is empty; it is called once per media row, so loading costs rows ×
     * selected entries.
     */
    private int isExsist(int id, ArrayList<MediaEntity> iList) {
        int result = -1;
        for (int i = 0; i < iList.size(); i++) {
            if (iList.get(i).id == id) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Queries images and then videos, newest modification first, and groups each existing file
     * into its bucket's list in mMap and into an all-images or all-videos list. It then adds the
     * two overall album entries and one entry per bucket to fList, stores the two overall lists in
     * mMap, and selects entry type as the starting album.
     */
    private void getMediaFile() {
        ArrayList<MediaEntity> imageList = new ArrayList<MediaEntity>();
        ContentResolver cr = mContext.getContentResolver();
        String[] selectionArgs = {"image/jpeg", "image/png", "image/gif"};
        // Only JPEG, PNG and GIF rows are returned; other image types never appear.
        Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // On an empty result moveToFirst is false, so the loop is skipped and the lists stay
        // empty.
        if (imageCursor.moveToFirst()) {
            int _id;
            String name;
            String path;
            String bucketName;
            String modifyDate;
            // Column indexes are looked up once, outside the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is absent.
            int _idColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            // The DATA column supplies the file path stored in entity.filePath.
            int bucketColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketNameColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int modifyDateColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

            do {
                _id = imageCursor.getInt(_idColumn);
                name = imageCursor.getString(nameColumn);
                path = imageCursor.getString(bucketColumn);
                bucketName = imageCursor.getString(bucketNameColumn);
                modifyDate = imageCursor.getString(modifyDateColumn);

                ArrayList<MediaEntity> arrayList;
                // A new bucket list is put into mMap only after an entity is added to it, so a
                // bucket whose files are all gone from disk never gets an entry.
                if (mMap.containsKey(bucketName)) {
                    arrayList = mMap.get(bucketName);
                } else {
                    arrayList = new ArrayList<MediaEntity>();
                }
                MediaEntity entity = new MediaEntity();
                // Entries whose id is in the preselection start ticked, which getChooseNum later
                // counts per album.
                int index = isExsist(_id, iMap);
                if (index >= 0) {
                    entity.ischoose = true;
                }
                entity.type = 1;
                entity.id = _id;
                entity.title = name;
                entity.filePath = path;
                entity.date = modifyDate;
                entity.bucketName = bucketName;
                Logger.d("图片", entity.title + ":" + entity.filePath);
                // Rows whose file no longer exists on disk are skipped, even though the media
                // store still lists them.
                if (new File(entity.filePath).exists()) {
                    arrayList.add(entity);
                    imageList.add(entity);
                    mMap.put(bucketName, arrayList);
                }
            } while (imageCursor.moveToNext());
        }
        if (imageCursor != null) {
            imageCursor.close();
        }
        ArrayList<MediaEntity> videoList = new ArrayList<MediaEntity>();
        // Videos are not filtered by MIME type, unlike the image query.
        Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (videoCursor.moveToFirst()) {
            int _id;
            String name;
            String path;
            int duration;
            int size;
            String bucketName;
            String modifyDate;
            int _idColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            int bucketColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int durationColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int bucketNameColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int modifyDateColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

            do {
                _id = videoCursor.getInt(_idColumn);
                name = videoCursor.getString(nameColumn);
                path = videoCursor.getString(bucketColumn);
                duration = videoCursor.getInt(durationColumn);
                // Clamping before the cast stops sizes over 2 GB from wrapping; a 3 GB file
                // becomes 2,147,483,647, which is still above sizeMax and so is dropped.
                size = (int) Math.min(videoCursor.getLong(sizeColumn), Integer.MAX_VALUE);
                bucketName = videoCursor.getString(bucketNameColumn);
                modifyDate = videoCursor.getString(modifyDateColumn);
                ArrayList<MediaEntity> arrayList;
                // A bucket holding both kinds shares one list, images first because they are
                // loaded first.
                if (mMap.containsKey(bucketName)) {
                    arrayList = mMap.get(bucketName);
                } else {
                    arrayList = new ArrayList<MediaEntity>();
                }
                MediaEntity entity = new MediaEntity();
                int index = isExsist(_id, iMap);
                if (index >= 0) {
                    entity.ischoose = true;
                }
                entity.type = 2;
                entity.id = _id;
                entity.title = name;
                entity.filePath = path;
                entity.duration = duration;
                entity.size = size;
                entity.date = modifyDate;
                entity.bucketName = bucketName;
                // The HEIGHT and WIDTH columns are read only on API 16 and later; on older
                // releases the entity keeps its default width and height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    entity.height = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                    entity.width = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                }
                Logger.d("视频", entity.title + ":" + entity.filePath);
                // Besides existing on disk, a video must be no larger than sizeMax to be listed.
                if (new File(entity.filePath).exists() && entity.size <= sizeMax) {
                    arrayList.add(entity);
                    videoList.add(entity);
                    mMap.put(bucketName, arrayList);
                }
            } while (videoCursor.moveToNext());
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
        // Entry 0: all images, with the newest image as its cover, or an empty path when there are
        // none.
        DirEntity cameraEntity = new DirEntity();
        cameraEntity.dirName = "相机胶卷";
        if (imageList.size() > 0) {
            cameraEntity.filePath = imageList.get(0).filePath;
        } else {
            cameraEntity.filePath = "";
        }
        cameraEntity.type = 1;
        cameraEntity.num = imageList.size();
        cameraEntity.chooseNum = getChooseNum(imageList);
        fList.add(cameraEntity);
        // Entry 1: all videos, built the same way from videoList.
        DirEntity videoEntity = new DirEntity();
        videoEntity.dirName = "视频";
        if (videoList.size() > 0) {
            videoEntity.filePath = videoList.get(0).filePath;
        } else {
            videoEntity.filePath = "";
        }
        videoEntity.type = 2;
        videoEntity.num = videoList.size();
        videoEntity.chooseNum = getChooseNum(videoList);
        fList.add(videoEntity);
        // One entry per bucket in HashMap order, which is unspecified. list.get(0) cannot fail
        // because only non-empty lists were stored, and since images come first, a mixed bucket
        // takes type 1.
        for (Map.Entry<String, ArrayList<MediaEntity>> entry : mMap.entrySet()) {
            ArrayList<MediaEntity> list = entry.getValue();
            DirEntity fEntity = new DirEntity();
            fEntity.dirName = entry.getKey();
            fEntity.filePath = list.get(0).filePath;
            fEntity.type = list.get(0).type;
            fEntity.num = list.size();
            fEntity.chooseNum = getChooseNum(list);
            fList.add(fEntity);
        }
        // Added after the loop, so the two overall lists appear in the overlay only as entries 0
        // and 1 and not again as buckets.
        mMap.put("相机胶卷", imageList);
        mMap.put("视频", videoList);
        // type 0 or 1 picks the matching overall album as the initial selection.
        fList.get(type).ischoose = true;
        temp = mMap.get(fList.get(type).dirName);
        tempPosition = type;
    }

    /**
     * Counts entries flagged as chosen, for example 2 when two of five entries in an album were
     * preselected.
     */
    private int getChooseNum(ArrayList<MediaEntity> list) {
        int result = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ischoose) {
                result++;
            }
        }
        return result;
    }

    private TextView tv_look, tv_sure;
    private TextView tv_num;

    /**
     * Enables or disables the preview and confirm buttons, and shows or hides the count, depending
     * on whether iMap holds anything; call it after every change to iMap.
     */
    private void showBottomView() {
        if (iMap.size() > 0) {
            tv_look.setClickable(true);
            tv_look.setTextColor(Color.parseColor("#333333"));
            tv_sure.setClickable(true);
            tv_sure.setTextColor(Color.parseColor("#09ba07"));
            tv_num.setText(iMap.size() + "");
            tv_num.setVisibility(View.VISIBLE);
        } else {
            tv_look.setClickable(false);
            tv_look.setTextColor(Color.parseColor("#888888"));
            tv_sure.setClickable(false);
            tv_sure.setTextColor(Color.parseColor("#84dc83"));
            tv_num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request 47 (NewCameraActivity) is passed straight back to the caller with its data
        // unchanged.
        if (requestCode == 47 && Activity.RESULT_OK == resultCode) {
            mContext.setResult(RESULT_OK, data);
            mContext.finish();
        } else if (requestCode == 12 && Activity.RESULT_OK == resultCode) {
            try {
                // Request 12 carries the photo path in "pic" and a rotation in "degree"; any
                // exception here, a missing extra included, is printed and the activity stays
                // open.
                File file = new File(data.getStringExtra("pic"));
                int degree = data.getIntExtra("degree", 0);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    if (degree != 0) {
                        Matrix matrix = new Matrix();
                        // Rotates by the complement of the reported angle; for example degree 90
                        // gives setRotate(270).
                        matrix.setRotate(360 - degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    // Named by the current time in milliseconds under an "ashengcai" folder on
                    // external storage; mkdirs creates the folder when it is missing.
                    cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ashengcai"
                            + File.separator + System.currentTimeMillis() + ".jpg");
                    cameraFile.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(cameraFile);
                    try {
                        // Re-encodes as JPEG at quality 60; the stream is closed in finally even
                        // if compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    Uri uri = Uri.fromFile(cameraFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", cameraFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 增加读权限
                    }
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    // The crop output gets its own timestamped name, read again when request 2034
                    // comes back.
                    uritempFile = Uri.parse("file://" + "/"
                            + Environment.getExternalStorageDirectory().getPath() + File.separator + "ashengcai"
                            + File.separator + System.currentTimeMillis() + "crop.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("LEFT_TITLE", "返回");
                    // The crop result comes back under request 2034, handled in the next branch.
                    startActivityForResult(intent, 2034);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Activity.RESULT_OK == resultCode && 2034 == requestCode) {
            try {
                // Returns a single new image entity holding only the cropped file's path and type
                // 1, with no MediaStore id, in place of any picks made in the grid.
                String filePath = ToolsUtil.getImageAbsolutePath(mContext, uritempFile);
                Intent intent = new Intent();
                ArrayList<MediaEntity> list = new ArrayList<MediaEntity>();
                MediaEntity entity = new MediaEntity();
                entity.type = 1;
                entity.filePath = filePath;
                list.add(entity);
                intent.putExtra("MediaData", list);
                mContext.setResult(RESULT_OK, intent);
                mContext.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The superclass is called for every request code, including the three handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid adapter over its own copy of a list, with a blank entry at index 0 that stands for the
     * camera tile, so getCount is always at least 1.
     */
    private class MediaAdapter extends BaseAdapter {
        private final Context mContext;
        private ArrayList<MediaEntity> iList = new ArrayList<MediaEntity>();
        private int mItemHeight = 0;

        /**
         * mItemHeight receives the cell width from onCreate and is used for both sides of the
         * thumbnail.
         */
        public MediaAdapter(Activity context, int mItemHeight, ArrayList<MediaEntity> list) {
            this.mContext = context;
            this.mItemHeight = mItemHeight;
            iList.add(0, new MediaEntity());
            iList.addAll(list);
        }

        @Override
        public int getCount() {
            // iList is created at construction and never set to null, so the null branch is never
            // taken.
            return iList == null ? 0 : iList.size();
        }

        @Override
        public Object getItem(int position) {
            return iList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through ViewHolder; every property set in one branch is reset in
         * the other, so a recycled camera tile does not keep its look as a media cell or the other
         * way round.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vedio_choose, parent, false);
                    holder.iv_cache = (ImageView) convertView.findViewById(R.id.iv_cache);
                    holder.iv_cache.setLayoutParams(new RelativeLayout.LayoutParams(mItemHeight, mItemHeight));
                    holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                    holder.ll_vedio_control = (LinearLayout) convertView.findViewById(R.id.ll_vedio_control);
                    // Hidden by default; shown only for video entries, where it holds the
                    // duration.
                    holder.ll_vedio_control.setVisibility(View.GONE);
                    holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The entity is stored on the image view so that a late video thumbnail can check
                // it still belongs to this cell.
                holder.iv_cache.setTag(iList.get(position));

                // The camera tile icon follows the same rule as the launch logic in onCreate: the
                // all-images album shows the photo icon, the all-videos album shows the video
                // icon, and other albums follow type.
                if (position == 0) {
                    holder.iv_cache.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (type == 0) {
                        if (tempPosition == 1) {
                            holder.iv_cache.setImageResource(R.drawable.btn_take_vedio);
                        } else {
                            holder.iv_cache.setImageResource(R.drawable.btn_take_image);
                        }
                    } else {
                        if (tempPosition == 0) {
                            holder.iv_cache.setImageResource(R.drawable.btn_take_image);
                        } else {
                            holder.iv_cache.setImageResource(R.drawable.btn_take_vedio);
                        }
                    }
                    holder.iv_choose.setVisibility(View.GONE);
                    holder.iv_cache.setBackgroundColor(Color.parseColor("#576b95"));
                } else {
                    holder.iv_cache.setBackgroundColor(Color.TRANSPARENT);
                    holder.iv_cache.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A placeholder is set first so a recycled cell never shows the previous
                    // entry's picture while the new one loads.
                    holder.iv_cache.setImageResource(R.drawable.empty_photo);
                    holder.iv_choose.setVisibility(View.VISIBLE);
                    final MediaEntity bean = iList.get(position);
                    final ViewHolder itemHolder = holder;
                    if (bean.type == 1) {
                        mImageLoader.displayImage("file://" + bean.filePath, holder.iv_cache);
                        holder.ll_vedio_control.setVisibility(View.GONE);
                    } else if (bean.type == 2) {
                        holder.ll_vedio_control.setVisibility(View.VISIBLE);
                        holder.tv_duration.setText(ToolsUtil.getTime(bean.duration));
                        // Video thumbnails are made on a background task and posted back to the UI
                        // thread through the grid.
                        TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
                            @Override
                            public void execute() {
                                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(bean.filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
                                if (bitmap != null) {
                                    tablegrid.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The identity check drops the bitmap if the cell was
                                            // recycled for another entry while the thumbnail was
                                            // being made.
                                            if (itemHolder.iv_cache.getTag() == bean) {
                                                itemHolder.iv_cache.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTaskNumChanged(int taskNum) {

                            }
                        });
                    }
                    // The tick follows ischoose, which both grid clicks and the preselection set.
                    if (bean.ischoose) {
                        holder.iv_choose.setImageResource(R.drawable.item_choose_y);
                    } else {
                        holder.iv_choose.setImageResource(R.drawable.item_choose_n);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the views of one grid cell, stored as the cell's tag so they are looked up only
         * once per inflated view.
         */
        class ViewHolder {
            ImageView iv_cache, iv_choose;
            LinearLayout ll_vedio_control;
            TextView tv_duration;
        }
    }
}
