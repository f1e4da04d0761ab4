/*
 * Shows a list of TikuBean records as rows in an Android list widget. The widget calls getCount
 * and getItem to size and read the list, and calls getView for each visible row. getView inflates
 * one of two row layouts, keeps the child views in a holder stored as the row's tag, and fills in
 * a title, a size, a third text line and an image. The type passed to the constructor picks both
 * the layout (TYPE_FREE) and whether the third line shows a date (TYPR_NEW). Images are loaded
 * through the shared ImageLoader, and the last requested URL is kept on the ImageView's tag.
 */
package com.alrovia.tk;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.util.StringUtils;

import java.util.ArrayList;

public class TkAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TikuBean> data;
    /**
     * Compared only against TYPE_FREE and TYPR_NEW in getView; any other value selects the
     * standard layout and the download-count line.
     */
    private int type;
    public static final int TYPE_FREE = 1;
    public static final int TYPR_NEW = 2;

    public TkAdapter(Context context, ArrayList<TikuBean> data,int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * type keeps its default of 0, so rows use the standard layout and show the download count.
     */
    public TkAdapter(Context context, ArrayList<TikuBean> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Sets only the context and inflater; data and type are not assigned here.
     */
    public TkAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The id is the position itself, so an id follows the slot, not the record, when the list
        // changes.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHodlerView holder;
        // A row is inflated only when the widget offers no recycled view. Reuse relies on every
        // row made here carrying a MyHodlerView tag.
        if (null == convertView) {
            holder = new MyHodlerView();
            if (type == TYPE_FREE) {
                convertView = inflater.inflate(R.layout.adapter_tiku_listview_free, null);
            }else{
                convertView = inflater.inflate(R.layout.adapter_tiku_listview, null);
            }
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.textViewTitle);
            holder.tvSize = (TextView) convertView
                    .findViewById(R.id.textViewSize);
            holder.tvDownum = (TextView) convertView
                    .findViewById(R.id.textViewDownum);
            holder.imgView = (ImageView) convertView.findViewById(R.id.iv_car);
            holder.content = convertView.findViewById(R.id.wise_grid_item_content);
            // Caching the looked-up children on the row means later binds of a recycled row skip
            // findViewById.
            convertView.setTag(holder);
        } else {

            holder = (MyHodlerView) convertView.getTag();

        }
        TikuBean map = data.get(position);

        // The name is wrapped in a fixed prefix and suffix, and each marker is passed with its own
        // hex colour to StringUtils.changeKeyWordColor.
        SpannableStringBuilder stringBuilder = StringUtils
                .changeKeyWordColor("[3D\u9898\u5E93]" + map.getName() + "[\u514D\u8D39\u4E0B\u8F7D]", "[3D\u9898\u5E93]",
                        "#F02929", "[\u514D\u8D39\u4E0B\u8F7D]", "#00427C");
        holder.tvTitle.setText(stringBuilder);



        // \u6C42\u6587\u4EF6\u5927\u5C0F
        String byeSize = map.getSize();
        // String concatenation turns a null size into the text "null".
        holder.tvSize.setText("\u5927\u5C0F:" + byeSize + "M");

        if(type == TYPR_NEW){
            String date = map.getDate();
            try {
                // A null date throws NullPointerException, and a date shorter than 10 characters
                // (for example 8) throws an index exception. Both are caught, and the row then
                // shows the fixed fallback text.
                holder.tvDownum.setText(date.subSequence(0, 10));
            }catch (Exception e){
                holder.tvDownum.setText("暂无发布时间");
            }
        }else {
            // The count appears in the text and is also passed as the keyword to colour.
            SpannableStringBuilder stringBuilderDownum = StringUtils
                    .changeKeyWordColor("\u4E0B\u8F7D\uff1a" + map.getDownum() + " \u6B21",
                            map.getDownum(), "#cc3300");
            holder.tvDownum.setText(stringBuilderDownum);
        }

        // Loads the image only for an ImageView that has no tag yet, then records the URL. A null
        // pic URL leaves the tag null, so that row reloads on every bind.
        if(holder.imgView.getTag()==null) {
            ImageLoader.getInstance().displayImage(map.getPic(),
                    holder.imgView, SCApplication.getInstance_2().getmLoadImageOptions());
            holder.imgView.setTag(map.getPic());
        }

        // A recycled ImageView whose recorded URL differs from this row's is reloaded. If the URL
        // is the same, the load is skipped, so the image is not fetched again while scrolling.
        if(holder.imgView.getTag()!=null && !holder.imgView.getTag().equals(map.getPic())) {
            ImageLoader.getInstance().displayImage(map.getPic(),
                    holder.imgView, SCApplication.getInstance_2().getmLoadImageOptions());
            holder.imgView.setTag(map.getPic());
        }

        return convertView;
    }

    class MyHodlerView {
        ImageView imgView;
        TextView tvTitle;
        TextView tvSize;
        TextView tvDownum;
        View content;// item\u4E0A\u5C42\u5E03\u5C40
    }

}
