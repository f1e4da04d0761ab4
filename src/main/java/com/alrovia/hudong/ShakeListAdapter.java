/*
 * Binds a list of FriendBean entries to rows of the friend_info layout for a ListView, reusing
 * inflated rows through a ViewHolder stored as the view tag. The constructor prepares three image
 * option sets that differ only in their placeholder drawable. getView picks one of them by the
 * bean's sex code before passing the photo URL to the shared ImageLoader. The adapter keeps the
 * list it was given without copying it, so a caller that appends to that list and then calls
 * notifyDataSetChanged sees the new rows.
 */
package com.alrovia.hudong;

import android.content.Context;
import android.database.DataSetObserver;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.FriendBean;

import java.util.ArrayList;

/**
 * 摇摇列表类
 */
public class ShakeListAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Backing list, held by reference rather than copied; getCount reports 0 when it is null.
     */
    private ArrayList<FriendBean> mlist = null;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private DisplayImageOptions options3;
    /**
     * Shared loader singleton; this adapter only supplies options and a listener on each call.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * One listener instance, from BookAdapter's nested class, is reused for every photo request.
     */
    private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

    /**
     * Caches the inflater and builds all image options once, so getView does no setup beyond
     * binding a row.
     */
    public ShakeListAdapter(Context context, ArrayList<FriendBean> list) {
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mlist = list;
        // Avatar options for sex code 1: the male placeholder shows while loading, for an empty
        // URI and on failure; images are cached on disk but not in memory, and corners are rounded
        // with radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_man)
                .showImageForEmptyUri(R.drawable.head_man)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.head_man)
                .cacheInMemory(false).cacheOnDisc(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
                .build();
        // Avatar options for sex code 2, the same as above but with the female placeholder.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.head_women)
                .cacheInMemory(false).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
                .considerExifParams(true).build();
        // Built with the same settings as options2; getView uses it for sex code 0.
        options3 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.head_women)
                .cacheInMemory(false).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
                .considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored; any other observer is passed on to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id identifies a bean only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FriendBean bean;

        // Child views are looked up only when a row is first inflated and are then cached in the
        // holder. Recycled rows get the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.friend_info, null);
            holder.tv_friendname = (TextView) convertView
                    .findViewById(R.id.tv_friendname);
            holder.tv_disandtime = (TextView) convertView
                    .findViewById(R.id.tv_disandtime);
            holder.rl_sexandage = (RelativeLayout) convertView
                    .findViewById(R.id.rl_sexandage);
            holder.iv_photo = (ImageView) convertView
                    .findViewById(R.id.iv_photo_simple);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
            holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bean = mlist.get(position);
        if (bean != null) {
            // A non-empty remark replaces the name as the row title; a null or empty remark falls
            // back to getName.
            if (bean.getRemark() != null && !bean.getRemark().equals("")) {
                holder.tv_friendname.setText(bean.getRemark());
            } else {
                holder.tv_friendname.setText(bean.getName());
            }
            // Distance and last login time share one line, joined with " | ".
            holder.tv_disandtime.setText(bean.getDistance() + " | " + bean.getLogintime());
            holder.tv_age.setText(String.valueOf(bean.getAge()));
            // The sex code sets the marker, badge background and avatar options together. Code 0
            // hides the marker and uses gray with options3, 1 shows manmark on blue with options,
            // and 2 shows womenmark on red with options2.
            if (bean.getSex() == 0) {
                holder.iv_sex.setVisibility(View.GONE);
                mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo, options3, animateFirstListener);
                holder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_gray);
            } else if (bean.getSex() == 1) {
                holder.iv_sex.setVisibility(View.VISIBLE);
                holder.iv_sex.setImageResource(R.drawable.manmark);
                holder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_blue);
                mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo, options, animateFirstListener);
            } else if (bean.getSex() == 2) {
                holder.iv_sex.setVisibility(View.VISIBLE);
                holder.iv_sex.setImageResource(R.drawable.womenmark);
                holder.rl_sexandage.setBackgroundResource(R.drawable.corners_bg_red);
                mImageLoader.displayImage(bean.getPhoto(), holder.iv_photo, options2, animateFirstListener);
            }
            // An empty location clears the text and makes the pin INVISIBLE, which, unlike GONE,
            // keeps its space in the layout.
            if (!bean.getLocation().equals("")) {
                holder.tv_location.setText(bean.getLocation());
                holder.iv_location.setVisibility(View.VISIBLE);
            } else {
                holder.tv_location.setText("");
                holder.iv_location.setVisibility(View.INVISIBLE);
            }
            // An empty signature is replaced by a gray placeholder sentence; a real signature is
            // shown in black.
            if (bean.getSign().equals("")) {
                holder.tv_sign.setText("这个人很懒，什么也没写。");
                holder.tv_sign.setTextColor(mContext.getResources().getColor(R.color.gray));
            } else {
                holder.tv_sign.setText(bean.getSign());
                holder.tv_sign.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            // The status prefix is added after the signature text is chosen, by reading it back
            // from the view, so it wraps either the placeholder or the real signature. Online
            // value 1 means online; any other value is shown as offline.
            if (bean.getOnline() == 1) {
                holder.tv_sign.setText("[在线]" + holder.tv_sign.getText().toString());
            } else {
                holder.tv_sign.setText("[离线]" + holder.tv_sign.getText().toString());
            }
        }
        return convertView;
    }

    /**
     * Holds a row's child views so each is found once per inflated row. As a non-static inner
     * class, each instance keeps a reference to the adapter.
     */
    public class ViewHolder {
        public TextView tv_sign;
        public ImageView iv_location;
        public TextView tv_location;
        public ImageView iv_sex;
        public TextView tv_friendname;
        public ImageView iv_photo;
        public TextView tv_disandtime;
        public RelativeLayout rl_sexandage;
        public TextView tv_age;
    }

}
