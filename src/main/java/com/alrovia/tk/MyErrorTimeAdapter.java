/*
 * Shows a list of PaperBean records as rows with a start time, a paper name prefixed by its
 * chapter in brackets, and a count of wrong or collected questions chosen by type. Each bind
 * checks ToolsUtil.isPaperExsist for the paper under tkId and, when it is absent, shows the lose
 * marker and draws the tk_lose icon before the name. Taps on a row and on its top-right image are
 * passed to the ActivityCallback the caller supplies. setList swaps in a new list and rebinds
 * every row.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

public class MyErrorTimeAdapter extends RecyclerView.Adapter {

    private final Activity mContext;
    private ArrayList<PaperBean> mList;
    private ActivityCallback mListener;
    private final String tkId;
    private final int type;
    /**
     * One drawable is shared by every row's image span, so its bounds are set once here rather
     * than on each bind.
     */
    private final Drawable tk_lose;

    public MyErrorTimeAdapter(Activity mContext, String tkId, int type, ArrayList<PaperBean> mList, ActivityCallback mListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mListener = mListener;
        this.tkId=tkId;
        this.type = type;
        tk_lose = mContext.getResources().getDrawable(R.drawable.iv_tk_lose);
        // Size is 32 by 18 dp, converted to pixels for this screen's density.
        tk_lose.setBounds(0, 0, DensityUtil.dip2px(mContext, 32), DensityUtil.dip2px(mContext, 18));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_fuction_more_tk, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MyViewHolder  myViewHolder = (MyViewHolder) viewHolder;
        final PaperBean bean = mList.get(position);
        //试卷名前加上[章节名]
        String chapterName = bean.getChapterName();
        // A null or empty paper name becomes "", then a non-empty chapter is prefixed in brackets:
        // chapter "Ch1" and paper "Test" give "[Ch1]Test"; an empty chapter leaves just "Test".
        String paperName = TextUtils.isEmpty(bean.getPaperName())?"":bean.getPaperName();
        if (!TextUtils.isEmpty(chapterName))
            paperName = "[" + chapterName + "]" + paperName;
        myViewHolder.tv_top_left.setText(bean.getStartTime());
        if (!ToolsUtil.isPaperExsist(mContext,bean.getPaperID(),tkId)){//试卷不存在
            myViewHolder.tv_tk_lose.setVisibility(View.VISIBLE);
            // The two leading spaces act as placeholders: the span covers only index 0, so the
            // icon replaces the first space and the second stays as a gap before the name.
            SpannableString ss = new SpannableString("  "+paperName);
            MyImageSpan imageSpan = new MyImageSpan(tk_lose);
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            myViewHolder.tv_middle.setText(ss);
        }else {
            myViewHolder.tv_tk_lose.setVisibility(View.GONE);
            myViewHolder.tv_middle.setText(paperName);
        }
        // Listeners are set again on every bind because holders are recycled; each click passes
        // the position and bean captured at bind time.
        myViewHolder.iv_top_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.delectClick(position,bean);
            }
        });
        //匹配类型
        if (type == 0) {
            myViewHolder.tv_bottom_right.setText("做错" + bean.getErrorCount() + "题");
        } else {
            myViewHolder.tv_bottom_right.setText("收藏" + bean.getCollCount() + "题");
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openClick(bean.getPaperID());
            }
        });
    }

    @Override
    public int getItemCount() {
        //Return the size of your dataset (invoked by the layout manager)
        return mList == null ? 0 : mList.size();
    }

    /**
     * Stores the given list reference and rebinds all rows; passing null makes getItemCount return
     * 0.
     */
    public void setList(ArrayList<PaperBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    //ViewHolder
    private class MyViewHolder extends RecyclerView.ViewHolder{

        private final TextView tv_top_left;
        private final ImageView iv_top_Right;
        private final TextView tv_middle;
        private final TextView tv_bottom_right;
        private final View tv_tk_lose;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_top_left = (TextView) itemView.findViewById(R.id.tv_top_left);
            iv_top_Right = (ImageView) itemView.findViewById(R.id.iv_top_Right);
            tv_middle = (TextView) itemView.findViewById(R.id.tv_middle);
            tv_bottom_right = (TextView) itemView.findViewById(R.id.tv_bottom_right);
            tv_tk_lose = itemView.findViewById(R.id.tv_tk_lose);
        }
    }

    //回调
    interface ActivityCallback{
        void delectClick(int pisition, PaperBean bean);
        void openClick(String paperID);
    }

}
