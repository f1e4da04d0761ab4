/*
 * Feeds an ExpandableListView with a tree of question-bank sections whose children show how many
 * wrong or collected questions each knowledge point holds. The tree comes from data, while the
 * counts come from the separate PaperBean list mList, matched by a child's typeID against each
 * paper's ID. A type of 0 selects error counts and any other value selects collect counts. Tapping
 * or long-pressing a child with a nonzero count hands it to the ActivityCallback, and setList
 * swaps in new counts and redraws.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperListGroupBean;

import java.util.ArrayList;
import java.util.List;

/*错题本专用Adapter*/
public class MyErrorPaperAdapter extends BaseExpandableListAdapter {
    private final Activity mContext;
    /**
     * 0 shows error counts with "错" labels; any other value shows collect counts.
     */
    private final int type;
    /**
     * Per-knowledge-point counts, replaced through setList and read by checkErrorCount on each
     * bind and each click.
     */
    private ArrayList<PaperBean> mList;
    private final List<PaperListGroupBean> data;
    private ActivityCallback mListener;

    /**
     * 创建MyErrorPaperAdapter的方法
     */
    public MyErrorPaperAdapter(Activity mContext, ArrayList<PaperBean> mList, int type, List<PaperListGroupBean> data,
                               ActivityCallback mListener) {
        super();
        this.mContext = mContext;
        this.data = data;
        this.mList = mList;
        this.type = type;
        this.mListener = mListener;
    }

    /**
     * Implemented by the host: delectClick receives a long-pressed child and openClick the typeID
     * of a tapped one; both fire only when that child's count is above 0.
     */
    interface ActivityCallback {
        void delectClick(PaperListGroupBean bean);

        void openClick(String typeId);
    }

    /**
     * 获取parent组的个数
     */
    @Override
    public int getGroupCount() {
        return data.size();
    }

    /**
     * 获取parent下child的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a child list, or an out-of-range position, yields 0 children because the
        // exception is caught.
        try {
            return data.get(groupPosition).getPaperListGroupList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取parent中的资源
     **/
    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition).getName();
    }

    /**
     * 获取child中某个孩子中的资源
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getPaperListGroupList().get(childPosition);
    }

    /**
     * 获取parent的id
     **/
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取child中的某个孩子中的id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 获取parent布局中的元素
     **/
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Recycled group rows reuse the holder's cached views; the title is still looked up on
        // every call.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dotiku_exlistview_groupitem, null);
            holder.indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
            holder.topLine = convertView.findViewById(R.id.topLine);
            holder.topView = convertView.findViewById(R.id.topView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        TextView group_title = (TextView) convertView.findViewById(R.id.tv_group);
        // 设置显示的String
        group_title.setText(data.get(groupPosition).getName());

        // deep picks the indicator image for levels 0 to 2; deeper groups hide the indicator but
        // keep its space (INVISIBLE).
        int deep = data.get(groupPosition).getDeep();
        switch (deep) {
            case 0:
                holder.indicator.setImageResource(R.drawable.indicator_first);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.topView.setVisibility(View.VISIBLE);
                holder.topLine.setVisibility(View.GONE);
                break;
            case 1:
                holder.indicator.setImageResource(R.drawable.indicator_second);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.topView.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.indicator.setImageResource(R.drawable.indicator_third);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.topView.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
                break;
            default:
                holder.indicator.setVisibility(View.INVISIBLE);
                holder.topView.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
                break;
        }
        // This overrides the topView choice made above: only top-level groups after the first get
        // the top spacer, so the first row has none.
        if (groupPosition != 0 && data.get(groupPosition).getDeep() == 0) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 获取child包内容资源
     **/
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dotiku_exlistview_childitem, null);
        }

        final PaperListGroupBean bean = data.get(groupPosition).getPaperListGroupList().get(childPosition);
        TextView title = (TextView) convertView.findViewById(R.id.menu_item_text);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        ImageView rightIndicator = (ImageView) convertView.findViewById(R.id.img_indicator);
        TextView tv_error_count = (TextView) convertView.findViewById(R.id.tv_error_count);
        // Children of type "2" are knowledge points with counts. A positive count shows the count
        // label, a blue title and the icon, while 0 greys the title and hides the icon without
        // freeing its space. Other children show their name in blue with no count.
        if (bean.getType().equals("2")) {
            rightIndicator.setImageResource(R.drawable.item_indicator);
            rightIndicator.setVisibility(View.INVISIBLE);
            title.setText(bean.getTypeName().trim());
            int errorCount = checkErrorCount(bean.getTypeID());
            if (errorCount > 0) {
                tv_error_count.setVisibility(View.VISIBLE);
                if (type == 0) {
                    tv_error_count.setText("错" + errorCount + "题");
                } else {
                    tv_error_count.setText("收藏" + errorCount + "题");
                }
                title.setTextColor(Color.parseColor("#578ec7"));
                img.setVisibility(View.VISIBLE);
            } else {
                tv_error_count.setVisibility(View.GONE);
                title.setTextColor(Color.parseColor("#d5d5d5"));
                img.setVisibility(View.INVISIBLE);
            }
        } else {
            tv_error_count.setVisibility(View.GONE);
            title.setTextColor(Color.parseColor("#578ec7"));
            img.setVisibility(View.VISIBLE);
            rightIndicator.setImageResource(R.drawable.indicator_second);
            rightIndicator.setVisibility(View.INVISIBLE);
            title.setText(bean.getName().trim());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps on children with no count are ignored.
                    if (checkErrorCount(bean.getTypeID()) > 0) {
                        mListener.openClick(bean.getTypeID());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (checkErrorCount(bean.getTypeID()) > 0) {
                    mListener.delectClick(bean);
                }
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
        return convertView;
    }

    /*
     * 获取当前知识点的错题数（或收藏数）
     */
    private int checkErrorCount(String typeID) {
        // Returns the count of the first PaperBean whose paperID equals typeID, taking the error
        // or collect count by type. No match, or an exception such as a null typeID, gives 0.
        int errorCount = 0;
        try {
            for (PaperBean bean : mList) {
                if (typeID.equals(bean.getPaperID())) {
                    if (type == 0) {
                        errorCount = bean.getErrorCount();
                    } else {
                        errorCount = bean.getCollCount();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCount;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a group row's indicator and its two separator views, so recycled rows skip those
     * lookups.
     */
    class GroupViewHolder {
        ImageView indicator;
        View topLine;
        View topView;
    }

    /*
     * 更新数据
     */
    public void setList(ArrayList<PaperBean> mList) {
        // The group tree in data is not replaced; only the counts change before the redraw.
        this.mList = mList;
        this.notifyDataSetChanged();
    }
}
