/*
 * Shows live entries as cards made of a cover image, a status badge, a start time and an optional
 * name. Covers load asynchronously through Universal Image Loader, with one placeholder drawable
 * for loading, empty and failed images. An entry whose Name is "ShowMoreButton" is drawn as a
 * "more" panel instead of a card. Rows are recycled through a ViewHolder kept in the row tag, so
 * every bind sets each view's visibility again. setList only swaps the list reference, so the
 * caller has to notify the list view afterwards.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.bean.LivingEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LivePicAdapter extends BaseAdapter {

    /**
     * Width in pixels for both the cover image and the more panel. Their height is derived from it
     * through W_H.
     */
    private final int width;
    /**
     * Values above 0 show the name line; 0 or less hide it on every row.
     */
    private final int isShow;// 是否显示title
    private ArrayList<LivingEntity> mlist = null;

    /**
     * Width-to-height ratio of 4:3. Height is width divided by this and truncated to int, giving
     * about 300 for a width of 400.
     */
    private float W_H = 4f / 3;
    private DisplayImageOptions options;

    private final LayoutInflater inflater;
    private final Activity mContext;
    /**
     * Process-wide loader; it has to be initialised through ImageLoader.init before displayImage
     * can run.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @SuppressWarnings("deprecation")
    public LivePicAdapter(Activity context, ArrayList<LivingEntity> mlist, int width, int isShow) {
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mlist = mlist;
        this.width = width;
        this.isShow = isShow;
        this.mContext = context;

        // Covers decode as RGB_565 and are downsampled by powers of two. They are cached on disk
        // but not in memory, so a scrolled-back card reloads from disk.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.examplepackage)
                .showImageForEmptyUri(R.drawable.examplepackage).showImageOnFail(R.drawable.examplepackage).cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    public void setList(ArrayList<LivingEntity> mlist) {
        this.mlist = mlist;
    }

    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Sizes are applied only when a row is first inflated. Recycled rows keep them, which
            // holds because width is final.
            convertView = inflater.inflate(R.layout.item_living_info, null);
            holder.iv_livepic = (ImageView) convertView.findViewById(R.id.iv_livepic);
            android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width / W_H));
            holder.iv_livepic.setLayoutParams(layoutParams);
            holder.iv_living_state = (ImageView) convertView.findViewById(R.id.iv_living_state);
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_live_name = (TextView) convertView.findViewById(R.id.tv_live_name);
            holder.rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
            layoutParams = new RelativeLayout.LayoutParams(width, (int) (width / W_H));
            holder.rl_more.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            LivingEntity entity = mlist.get(position);
            // Visibility is set on every bind because a recycled row may have been used for a more
            // panel or a different setting.
            if (isShow > 0) {
                holder.tv_live_name.setVisibility(View.VISIBLE);
            } else {
                holder.tv_live_name.setVisibility(View.GONE);
            }
            // This sentinel entry hides all card views and returns early, so no cover load or time
            // formatting runs for it.
            if ("ShowMoreButton".equals(entity.Name)) {
                holder.rl_more.setVisibility(View.VISIBLE);
                holder.tv_live_name.setText("");
                holder.iv_livepic.setVisibility(View.GONE);
                holder.iv_living_state.setVisibility(View.GONE);
                holder.tv_start_time.setVisibility(View.GONE);
                return convertView;
            } else {
                holder.rl_more.setVisibility(View.GONE);
                holder.iv_livepic.setVisibility(View.VISIBLE);
                holder.iv_living_state.setVisibility(View.VISIBLE);
                holder.tv_start_time.setVisibility(View.VISIBLE);
            }
            holder.tv_live_name.setText(entity.Name);
            // Both branches display the image. For a non-empty URL, any pending load on this
            // recycled view is cancelled first so that an older cover cannot land on it. An empty
            // URL shows the showImageForEmptyUri placeholder.
            if (!TextUtils.isEmpty(entity.CoverUrl)) {
                mImageLoader.cancelDisplayTask(holder.iv_livepic);
                mImageLoader.displayImage(entity.CoverUrl, holder.iv_livepic, options);
            } else {
                mImageLoader.displayImage(entity.CoverUrl, holder.iv_livepic, options);
            }
            // Status 1, 2 and 3 pick the waiting, living and replay badges. Any other value hides
            // the badge.
            switch (entity.Status) {
                case 1:
                    holder.iv_living_state.setImageResource(R.drawable.living_state_waitting);
                    holder.iv_living_state.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.iv_living_state.setImageResource(R.drawable.living_state_living);
                    holder.iv_living_state.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.iv_living_state.setImageResource(R.drawable.living_state_replay);
                    holder.iv_living_state.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.iv_living_state.setVisibility(View.GONE);
                    break;
            }
            // StartTime is taken as milliseconds since the epoch and formatted in the device's
            // default time zone. Zero or negative values show an empty time.
            if (entity.StartTime > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date(entity.StartTime));
                holder.tv_start_time.setText(date);
            } else {
                holder.tv_start_time.setText("");
            }

        } catch (Exception e) {
            // A failure partway through leaves the row partly bound; it is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the child views found on inflation so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView iv_livepic;
        ImageView iv_living_state;
        TextView tv_start_time;
        TextView tv_live_name;
        RelativeLayout rl_more;
    }
}
