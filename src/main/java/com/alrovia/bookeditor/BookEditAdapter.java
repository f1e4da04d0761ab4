/*
 * Supplies rows for a list of books: each row shows a book's name and a cover image that the
 * shared ImageLoader loads asynchronously, and tapping a row opens that book's detail screen. The
 * adapter holds the list by reference, and setList can swap it. getView recycles row views through
 * a ViewHolder. The holder also remembers the bean it last showed, so a row that comes back for
 * the same bean object is not rebound.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.util.OpenActivityUtils;

import java.util.ArrayList;

public class BookEditAdapter extends BaseAdapter {

    private Activity				mContext;
    private int						mItemHeight	= 0;
    /**
     * Width-to-height factor for the cover: getView sets the image height to the item size divided
     * by this value, so a size of 100 gives a height of about 140.
     */
    private float					W_H			= 0.71428573F;
    private ArrayList<EditBookBean>	iList;
    private DisplayImageOptions		options;
    private ImageLoader				mImageLoader;

    /**
     * mItemHeight becomes the cover image's width in pixels, not its height; the list is stored by
     * reference.
     */
    public BookEditAdapter(Activity mContext, ArrayList<EditBookBean> iList, ImageLoader mImageLoader, int mItemHeight) {
        super();
        this.mContext = mContext;
        this.mItemHeight = mItemHeight;
        this.iList = iList;
        this.mImageLoader = mImageLoader;
        // Covers show book_default while loading, for an empty URI and on failure. They are cached
        // on disk only, not in memory, and decoded with power-of-two subsampling.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
                .showImageOnFail(R.drawable.book_default).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn until a list is set.
        return iList == null ? 0 : iList.size();
    }

    @Override
    public Object getItem(int i) {
        return iList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_info, parent, false);
            holder.iv_mode_image = (ImageView) convertView.findViewById(R.id.iv_mode_image);
            // Layout params are set once per inflated row, giving every cover the same size;
            // FIT_XY stretches the image to fill that box whatever its own proportions.
            holder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(mItemHeight, (int) (mItemHeight / W_H)));
            holder.iv_mode_image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.iv_mode_image.setPadding(1, 1, 6, 6);
            holder.tv_mode_name = (TextView) convertView.findViewById(R.id.tv_mode_name);
            holder.tv_mode_name.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A view already bound to the bean at this position returns as it is, without rebinding the
        // text, image or click listener.
        if (holder.bean != null && holder.bean == iList.get(position)) {
            return convertView;
        }
        final EditBookBean bean = iList.get(position);
        holder.tv_mode_name.setText(bean.name);
        // Recording the bean here lets the identity check above skip rebinding when this view
        // returns for the same object.
        holder.bean = bean;

        mImageLoader.displayImage(bean.pic, holder.iv_mode_image, options);

        // 绑定事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenActivityUtils.openEbookDetail(mContext, bean.id + "", bean.name, false, -1, false);
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, plus the bean currently bound to it, which is null until the
     * row is first bound.
     */
    class ViewHolder {
        public TextView	tv_mode_name;
        ImageView		iv_mode_image;
        EditBookBean	bean;
    }

    /**
     * Only the reference is replaced; because getView compares beans by identity, a row whose new
     * bean is the same object as before keeps its current content.
     */
    public void setList(ArrayList<EditBookBean> iList) {
        this.iList = iList;
    }

    public ArrayList<EditBookBean> getList() {
        return iList;
    }
}
