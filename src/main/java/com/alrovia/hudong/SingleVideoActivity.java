/*
 * Lets the user pick one video from the device's media store, shown in a grid that can be filtered
 * by folder. onCreate calls getVideoFile once, which fills mMap (folder name to videos) and fList
 * (rows of the folder panel), and then shows the first row's list through VideoAdapter. Tapping
 * the title opens or closes the folder panel, and choosing a folder swaps temp and rebuilds the
 * adapter. A grid tap finishes the activity: the leading camera tile gives RESULT_CANCELED, and
 * any other cell gives RESULT_OK with the chosen MediaEntity under the "video" extra. temp must
 * always be the list the current adapter was built from, because grid positions are mapped back
 * through it with an offset of one.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.alrovia.R;
import com.alrovia.adapter.DirAdapter;
import com.alrovia.bean.DirEntity;
import com.alrovia.bean.MediaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SingleVideoActivity extends BasePermissionActivity {
    private GridView tablegrid;
    private LinearLayout ll_dir_list;
    private TextView topTitle;
    private Activity mContext;
    /**
     * Upper size bound in bytes (52,428,800); getVideoFile drops any video larger than this.
     */
    private int sizeMax = 50 * 1024 * 1024;//最多上传50M
    /**
     * Folder name to its kept videos, newest first; after getVideoFile it also holds the aggregate
     * "视频" key with every kept video.
     */
    private Map<String, ArrayList<MediaEntity>> mMap = new HashMap<String, ArrayList<MediaEntity>>();
    /**
     * Rows of the folder panel: index 0 is always the aggregate row, followed by one row per
     * folder in HashMap iteration order, which is unspecified.
     */
    private ArrayList<DirEntity> fList = new ArrayList<DirEntity>();
    /**
     * List now shown in the grid; grid position p (p ≥ 1) maps to temp.get(p - 1).
     */
    private ArrayList<MediaEntity> temp = new ArrayList<MediaEntity>();
    private VideoAdapter mAdapter;
    private DirAdapter dAdapter;
    private ListView lv_dir_list;
    private int width;
    private int columnWidth;
    /**
     * Arrow icons for the title: down while the folder panel is hidden, up while it is open.
     */
    private Drawable down;
    private Drawable up;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_choose);
        mContext = this;
        topTitle = (TextView) findViewById(R.id.top_view).findViewById(R.id.top_title);
        topTitle.setText("视频 ");
        View iv_top_left = findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.setResult(RESULT_CANCELED);
                mContext.finish();
            }
        });
        findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        down = mContext.getResources().getDrawable(R.drawable.video_down);
        // Both arrows get explicit 16dp bounds because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, does not size the drawable itself.
        down.setBounds(0, 0, DensityUtil.dip2px(mContext, 16f), DensityUtil.dip2px(mContext, 16f));
        up = mContext.getResources().getDrawable(R.drawable.video_up);
        up.setBounds(0, 0, DensityUtil.dip2px(mContext, 16f), DensityUtil.dip2px(mContext, 16f));
        topTitle.setCompoundDrawables(null, null, down, null);
        // The listener reads ll_dir_list, which is assigned a few lines below; this works because
        // clicks are only delivered after onCreate has returned.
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
        // Taps on the panel's area outside the list close it and reset the arrow.
        ll_dir_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ll_dir_list.setVisibility(View.GONE);
                topTitle.setCompoundDrawables(null, null, down, null);
            }
        });
        tablegrid = (GridView) findViewById(R.id.tablegrid);
        width = ToolsUtil.getScreenPixels(mContext)[0];
        // Gives about 240 px per column. For example, a 1080 px wide screen gives 4 columns; if
        // dip2px returned 18 for 6dp and 9 for 3dp, each column would be (1080 - 18) / 4 - 9 = 265
        // - 9 = 256 px after integer division.
        int columns = width / 240;
        columnWidth = (width - DensityUtil.dip2px(mContext, 6)) / columns - DensityUtil.dip2px(mContext, 3);
        tablegrid.setColumnWidth(columnWidth);
        // getVideoFile always appends the aggregate row, so fList.get(0) exists even with no
        // videos, and its name maps to the full list.
        getVideoFile();
        fList.get(0).ischoose = true;
        temp = mMap.get(fList.get(0).dirName);
        tempPosition = 0;
        dAdapter = new DirAdapter(mContext, fList);
        lv_dir_list.setAdapter(dAdapter);
        // The grid reloads only when the tapped folder differs from the title. It marks exactly
        // one row as chosen, points temp at that folder's list and builds a fresh adapter, so the
        // camera tile is prepended again.
        lv_dir_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!fList.get(position).dirName.equals(topTitle.getText().toString())) {
                    for (int i = 0; i < fList.size(); i++) {
                        fList.get(i).ischoose = position == i;
                    }
                    dAdapter.notifyDataSetChanged();
                    temp = mMap.get(fList.get(position).dirName);
                    tempPosition = position;
                    mAdapter = new VideoAdapter(mContext, columnWidth, temp);
                    tablegrid.setAdapter(mAdapter);
                    topTitle.setText(fList.get(position).dirName + " ");
                    topTitle.setCompoundDrawables(null, null, down, null);
                }
                // The panel is hidden after a 200 ms delay whether or not the folder changed.
                ll_dir_list.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ll_dir_list.setVisibility(View.GONE);
                    }
                }, 200);

            }
        });
        mAdapter = new VideoAdapter(mContext, columnWidth, temp);
        tablegrid.setAdapter(mAdapter);
        tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pset, View arg1, int position, long arg3) {
                // Only the camera tile finishes with RESULT_CANCELED and no extra; every other
                // position subtracts one to skip the tile.
                if (position == 0) {//第一项为拍摄按钮
                    mContext.setResult(RESULT_CANCELED);
                    mContext.finish();
                } else {
                    MediaEntity video = temp.get(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("video", video);
                    mContext.setResult(RESULT_OK, intent);
                    mContext.finish();
                }
            }
        });
    }

    /**
     * Reads every external video row, newest modification first, and keeps a video only when its
     * file exists and its size is at most sizeMax. Each kept video is added to its folder's list
     * in mMap and to list. Afterwards one aggregate row and then one row per folder are appended
     * to fList, and list is stored under the aggregate key.
     */
    private void getVideoFile() {
        ArrayList<MediaEntity> list = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor.moveToFirst()) {
            do {
                // Column indices are looked up again for every row, though they are the same for
                // each row.
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                int dirColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
                int id = cursor.getInt(idColumn);
                String title = cursor.getString(titleColumn);
                String path = cursor.getString(pathColumn);
                int duration = cursor.getInt(durationColumn);
                // The size is capped at Integer.MAX_VALUE as it is narrowed to int, before it is
                // compared with sizeMax.
                int size = (int) Math.min(cursor.getLong(sizeColumn), Integer.MAX_VALUE);
                String dir = cursor.getString(dirColumn);
                String date = cursor.getString(dateColumn);
                ArrayList<MediaEntity> dirList;
                // A new folder list is only stored in mMap once a video is accepted below, so
                // every list in mMap has at least one entry.
                if (mMap.containsKey(dir)) {
                    dirList = mMap.get(dir);
                } else {
                    dirList = new ArrayList<>();
                }
                MediaEntity entity = new MediaEntity();
                entity.type = 2;
                entity.id = id;
                entity.title = title;
                entity.filePath = path;
                entity.duration = duration;
                entity.size = size;
                entity.date = date;
                entity.bucketName = dir;
                // Height and width are read only on API 16 and newer; on older devices they are
                // left unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    entity.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                    entity.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                }
                Logger.d("视频", entity.title + ":" + entity.filePath);
                // This local File shadows the field temp only inside the loop body.
                File temp = new File(entity.filePath);
                if (temp.exists() && entity.size <= sizeMax) {//大于50M的不显示
                    dirList.add(entity);
                    list.add(entity);
                    mMap.put(dir, dirList);
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        DirEntity d = new DirEntity();
        d.dirName = "视频";
        // Because of the DESC sort, list.get(0) is the most recently modified kept video and
        // becomes the aggregate row's cover. With no videos the path is empty and num is 0.
        if (list.size() > 0) {
            d.filePath = list.get(0).filePath;
        } else {
            d.filePath = "";
        }
        d.type = 2;
        d.num = list.size();
        fList.add(d);
        //将各目录添加到目录列表中
        Iterator<?> iter = mMap.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Entry<String, ArrayList<MediaEntity>> entry = (Entry<String, ArrayList<MediaEntity>>) iter.next();
            ArrayList<MediaEntity> val = entry.getValue();
            DirEntity dEntity = new DirEntity();
            dEntity.dirName = entry.getKey();
            dEntity.filePath = val.get(0).filePath;
            dEntity.type = val.get(0).type;
            dEntity.num = val.size();
            fList.add(dEntity);
        }
        // Stored last so that the aggregate row's name resolves to the full list, both in onCreate
        // and in the folder click handler.
        mMap.put(d.dirName, list);
    }

    /**
     * Index in fList of the folder now shown; written at start and on each folder change.
     */
    private int tempPosition;

    /**
     * Grid adapter with one extra leading item: index 0 holds an empty MediaEntity for the camera
     * tile, and index p ≥ 1 holds list.get(p - 1). Cells are square, mItemHeight on each side.
     */
    private class VideoAdapter extends BaseAdapter {
        private final Context mContext;
        private int mItemHeight = 0;
        private ArrayList<MediaEntity> iList = new ArrayList<>();

        public VideoAdapter(Activity context, int columnWidth, ArrayList<MediaEntity> list) {
            mContext = context;
            mItemHeight = columnWidth;
            // The caller's items are copied into the adapter's own list after the leading entry,
            // so later changes to the source list do not show up here.
            iList.add(0, new MediaEntity());
            iList.addAll(list);
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell gets a square image of mItemHeight with its duration bar hidden; a
            // recycled cell reuses the holder kept in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vedio_choose, parent, false);
                holder.iv_cache = (ImageView) convertView.findViewById(R.id.iv_cache);
                holder.iv_cache.setLayoutParams(new RelativeLayout.LayoutParams(mItemHeight, mItemHeight));
                holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                holder.ll_vedio_control = (LinearLayout) convertView.findViewById(R.id.ll_vedio_control);
                holder.ll_vedio_control.setVisibility(View.GONE);
                holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each visible property is set in both branches because a recycled cell may have shown
            // the tile or a video before. The tile clears the image tag, so a pending thumbnail
            // for the previous video is ignored.
            if (position == 0) {
                holder.iv_cache.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.iv_cache.setImageResource(R.drawable.btn_take_vedio);
                holder.iv_cache.setTag(null);
                holder.iv_choose.setVisibility(View.GONE);
                holder.iv_cache.setBackgroundColor(Color.parseColor("#576b95"));
                return convertView;
            }
            holder.iv_cache.setBackgroundColor(0);
            holder.iv_cache.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iv_cache.setImageResource(R.drawable.empty_photo);
            holder.iv_choose.setVisibility(View.VISIBLE);
            final MediaEntity bean = iList.get(position);
            // The tag records which video this cell shows now; the thumbnail callback compares
            // against it by identity.
            holder.iv_cache.setTag(bean);
            Date date = new Date(Long.parseLong(bean.date) * 1000);
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
            holder.ll_vedio_control.setVisibility(View.VISIBLE);
            holder.tv_duration.setText(ToolsUtil.getTime(bean.duration));
            final ViewHolder holder2 = holder;
            // Thumbnail extraction is handed to the image task manager. The bitmap is posted to
            // the grid so that setImageBitmap runs on the UI thread. It is applied only if the
            // cell still shows the same bean; otherwise a recycled cell would get another video's
            // picture. A null thumbnail leaves empty_photo in place.
            TaskManagerFactory.createImageTaskManager().addTask(new ITask() {

                @Override
                public void onTaskNumChanged(int arg0) {

                }

                @Override
                public void execute() {
                    Bitmap bmp;
                    bmp = ThumbnailUtils.createVideoThumbnail(bean.filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (bmp != null)
                        tablegrid.post(new Runnable() {
                            public void run() {
                                if (holder2.iv_cache.getTag() == bean)
                                    holder2.iv_cache.setImageBitmap(bmp);
                            }
                        });

                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iv_cache;
            ImageView iv_choose;
            LinearLayout ll_vedio_control;
            TextView tv_duration;
        }
    }
}
