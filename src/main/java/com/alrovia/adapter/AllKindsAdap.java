/*
 * Renders each top-level BookTypeBean as a card: the header is styled by type, the children fill a
 * nested NoScrollGridView, and a tap on a child opens the matching screen. getView binds the
 * header, may trim the child list to a few rows plus one placeholder, hands the list to a
 * BookClassGridViewAdapter and installs a click listener for each card. The isShow flag is shared
 * by all cards: a tap reported with id -2 sets it and redraws, and after that no card is trimmed.
 * A type of "1" uses fixed styling and shows counts, while other types take the icon and colours
 * from each bean.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.ListKaoyanActivity;
import com.alrovia.ListProvinceSchoolActivity;
import com.alrovia.MainTypeList11Activity;
import com.alrovia.MainTypeList1Activity;
import com.alrovia.R;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllKindsAdap extends BaseAdapter {
    Context mContext;
    ArrayList<BookTypeBean> mAllKinds;
    String type;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Once true, child lists are shown in full. Nothing in this class sets it back to false.
     */
    private boolean isShow;

    public AllKindsAdap(Activity context, ArrayList<BookTypeBean> data, String type) {
        this.mContext = context;
        this.mAllKinds = data;
        this.type = type;
        // Icons skip the memory cache, are cached on disk and honour EXIF orientation.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
    @Override
    public int getCount() {
        return mAllKinds == null ? 0 : mAllKinds.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllKinds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout attributes on the XML root are not applied.
            convertView = View.inflate(mContext, R.layout.item_card_book_class, null);
            holder = new ViewHolder();
            holder.tvKindName = (TextView) convertView.findViewById(R.id.scebook_allkinds_item_title);
            holder.gvKinds = (NoScrollGridView) convertView.findViewById(R.id.scebook_allkinds_item_kinds);
            holder.icon_left = (ImageView) convertView.findViewById(R.id.icon_left);
            holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
            holder.rl_card_view = (LinearLayout) convertView.findViewById(R.id.rl_card_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BookTypeBean listBean = mAllKinds.get(position);
        try {
            holder.tvKindName.setText(listBean.getShortName());
            // The count label appears only when the bean asks for it and type is "1". INVISIBLE
            // keeps its space, so the titles stay lined up across cards.
            if (listBean.getIsShowProductCount() == 1 && "1".equals(type)) {
                holder.tv_right.setVisibility(View.VISIBLE);
                holder.tv_right.setText("(" + listBean.getNum() + ")");
                holder.tv_right.setTextColor(0xFFFC9C9C);
            } else {
                holder.tv_right.setVisibility(View.INVISIBLE);
            }
            // Each branch resets the icon size, margins, card background and title colour, so a
            // recycled card does not keep another card's style.
            if ("1".equals(type)) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 16));
                imageParams.setMargins(DensityUtil.dip2px(mContext, 6), 0, DensityUtil.dip2px(mContext, 4), 0);
                holder.icon_left.setLayoutParams(imageParams);
                holder.icon_left.setBackgroundResource(R.drawable.level2_special_rect);
                holder.rl_card_view.setBackgroundColor(Color.parseColor("#ffeaea"));
                holder.tvKindName.setTextColor(Color.parseColor("#ff3e3e"));
            } else {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 14), DensityUtil.dip2px(mContext, 16));
                imageParams.setMargins(DensityUtil.dip2px(mContext, 7), 0, DensityUtil.dip2px(mContext, 6), 0);
                holder.icon_left.setLayoutParams(imageParams);
                mImageLoader.displayImage(listBean.getIconUrl(), holder.icon_left, options);
                // These colour strings come from the bean. If Color.parseColor rejects one, the
                // exception reaches the outer catch and the rest of this card, including its grid,
                // is not rebound.
                holder.rl_card_view.setBackgroundColor(Color.parseColor(listBean.getBgColor()));
                holder.tvKindName.setTextColor(Color.parseColor(listBean.getFontColor()));
            }
            ArrayList<BookTypeBean> childList = listBean.getChilds();
            if (childList != null) {
                ArrayList<BookTypeBean> tempLists = null;
                if (!isShow) {
                    if ("0".equals(type) && "4603485".equals(listBean.getId())) {// 教辅最多展示3行,末位为展开项
                        // Columns = (screen width - 16dp) / 101dp. For example, a 1080px screen at
                        // density 3 gives (1080 - 48) / 303 = 3 columns.
                        int column = (ToolsUtil.getScreenPixels(mContext)[0] - DensityUtil.dip2px(mContext, 16)) / DensityUtil.dip2px(mContext, 101);
                        // Integer division already floors the result. With 20 children and 3
                        // columns, row is 6, and the next line caps it to 3.
                        int row = (int) Math.floor(childList.size() / column);
                        row = row > 3 ? 3 : row;
                        // One cell is kept for the placeholder: 3 rows x 3 columns keeps 8
                        // children plus the extra bean. Since row * column never exceeds the child
                        // count, the subList bounds hold. With fewer children than one full row,
                        // row is 0, number is -1 and the full list is used.
                        int number = row * column - 1;
                        if (number >= 0) {
                            tempLists = new ArrayList<BookTypeBean>();
                            tempLists.addAll(childList.subList(0, number));
                            // The placeholder takes the last cell and carries num -2. It is given
                            // no id or name.
                            BookTypeBean bean = new BookTypeBean();
                            bean.setNum(-2);
                            tempLists.add(bean);
                        }
                    }
                }
                // A new grid adapter is made on every bind, and it gets the trimmed list only when
                // trimming happened.
                holder.gvKinds.setAdapter(new BookClassGridViewAdapter(mContext, tempLists == null ? childList : tempLists, type));
                holder.gvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The ids are item ids reported by the grid's adapter: -1 is ignored, and
                        // -2 expands every card by setting isShow and rebinding.
                        if (id == -1) {
                            return;
                        } else if (id == -2) {
                            isShow = true;
                            notifyDataSetChanged();
                            return;
                        }
                        try {
                            BookTypeBean bean = (BookTypeBean) parent.getItemAtPosition(position);
                            // For type "0", the static breadcrumb list in ActivityCollector is
                            // replaced by a new list holding one fixed first entry.
                            if ("0".equals(type)) {
                                ActivityCollector.nameList = new ArrayList<String>();
                                ActivityCollector.nameList.add("分类");
                            }
                            // The breadcrumb label joins the card's name and the child's name, so
                            // "A" and "B" give "A-B".
                            String name = listBean.getName() + "-" + bean.getName();
                            if (bean.getIsJump()) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", bean.getId());
                                params.put("name", bean.getName());
                                // Son values "Y" and "N" become "1" and "0". Any other value,
                                // including null, is passed on unchanged.
                                String hassubType = bean.getSon();
                                if ("Y".equals(bean.getSon())) {
                                    hassubType = "1";
                                } else if ("N".equals(bean.getSon())) {
                                    hassubType = "0";
                                }
                                params.put("hassubtype", hassubType);
                                // Beans flagged to jump are opened through ToolsUtil by class name
                                // with the params map, not by an explicit Intent.
                                ToolsUtil.openClass((Activity) mContext, name, "com.alrovia.MainTypeList1Activity", params);
                            } else {
                                if ("N".equals(bean.getSon())) {//没有下级分类
                                    Intent intent = new Intent(mContext, MainTypeList11Activity.class);
                                    intent.putExtra("id", bean.getId());
                                    intent.putExtra("name", bean.getName());
                                    intent.putExtra("LEFT_TITLE", "电子书");
                                    intent.putExtra("navigation_name", name);
                                    mContext.startActivity(intent);
                                } else {
                                    // Children that have sub-levels are routed by id. A child id
                                    // of "1" opens ListKaoyanActivity with a fixed title and the
                                    // bean's path as scrollClass. A card id of "247" opens
                                    // ListProvinceSchoolActivity. Everything else opens
                                    // MainTypeList1Activity with type "0".
                                    if ("1".equals(bean.getId())) {
                                        Intent intent = new Intent(mContext, ListKaoyanActivity.class);
                                        intent.putExtra("id", bean.getId());
                                        intent.putExtra("name", "考研考博类");
                                        intent.putExtra("type", "1");
                                        intent.putExtra("LEFT_TITLE", "电子书");
                                        intent.putExtra("navigation_name", "考研考博类");
                                        intent.putExtra("scrollPosition", -1);
                                        intent.putExtra("scrollClass", bean.getPath());
                                        mContext.startActivity(intent);
                                    } else {
                                        if ("247".equals(listBean.getId())) {
                                            Intent intent = new Intent(mContext, ListProvinceSchoolActivity.class);
                                            intent.putExtra("id", bean.getId());
                                            intent.putExtra("name", bean.getName());
                                            intent.putExtra("type", "2");
                                            intent.putExtra("navigation_name", name);
                                            intent.putExtra("LEFT_TITLE", "电子书");
                                            mContext.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(mContext, MainTypeList1Activity.class);
                                            intent.putExtra("id", bean.getId());
                                            intent.putExtra("name", bean.getName());
                                            intent.putExtra("navigation_name", name);
                                            intent.putExtra("type", "0");
                                            intent.putExtra("LEFT_TITLE", "电子书");
                                            mContext.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures such as a failed cast or a startActivity error are only
                            // logged, and the tap then does nothing.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Clears both the grid and its listener, so a recycled card neither shows nor
                // reacts to a previous card's children.
                holder.gvKinds.setAdapter(null);
                holder.gvKinds.setOnItemClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvKindName;
        NoScrollGridView gvKinds;
        ImageView icon_left;
        LinearLayout rl_card_view;
        public TextView tv_right;
    }
}
