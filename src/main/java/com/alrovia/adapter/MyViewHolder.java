/*
 * Holds the views of one feed item in a RecyclerView, looking them up once in the constructor
 * according to an integer view type. Type 1 binds the common post views plus the quote,
 * quote-switch and question views. Type 2 binds the common views plus the picture grid. Type 3
 * binds the common views plus the quote area and the question text. Any field a type does not bind
 * stays null, and every field stays null for a type other than 1 to 3, so code that fills the
 * holder must go by the same type it was created with.
 */
package com.alrovia.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.view.NoScrollListView;

public class MyViewHolder extends RecyclerView.ViewHolder {
    /**用户头像**/
    public ImageView user_head;
    /**用户昵称**/
    public TextView tv_friendname;
    /**发言时间**/
    public TextView tv_talkTime;
    /**评论内容**/
    public TextView tv_content;
    /**单张图片**/
    public ImageView iv_pic_single;
    /**多张图片**/
    public GridView tablegrid;
    /**
     * Bound for all three view types.
     */
    public TextView tv_up_down;
    /**设备信息**/
    public TextView tv_device;
    /**
     * Bound for all three view types.
     */
    public ImageView iv_delete;
    /**回赞**/
    public ImageView iv_love;
    /**
     * Bound for all three view types.
     */
    public ImageView iv_button;
    /**回赞 回复布局**/
    public LinearLayout ll_love_replay;
    /**赞**/
    public LinearLayout ll_love_users;
    /**中间的灰线**/
    public View middle_line;
    /**回复列表**/
    public NoScrollListView lv_replay_list;
    /**张贴栏**/
    public  RelativeLayout ll_quote;
    /**
     * Bound only for view type 1.
     */
    public  ImageView iv_switch_quotes;
    /**问答列表**/
    public ListView lv_questionlist;
    /**
     * Bound for view types 1 and 3.
     */
    public TextView tv_question_content;
    /**切换布局**/
    public RelativeLayout ll_switch_quotes;

    /**
     * view_type has to match the layout inflated into itemView. findViewById returns null for an
     * id missing from that layout, and tv_content is used at once, so every layout for types 1 to
     * 3 must contain tv_content.
     */
    public MyViewHolder(View itemView, int view_type) {
        super(itemView);
        // There is no default case, so an unknown type leaves every field null.
        switch (view_type){
            // This is the only case that binds the quote switch and the question list; it leaves
            // tablegrid null.
            case 1://文本  有引用和切换
                user_head = (ImageView) itemView.findViewById(R.id.user_head);
                tv_friendname = (TextView) itemView.findViewById(R.id.tv_friendname);
                tv_talkTime = (TextView) itemView.findViewById(R.id.tv_talkTime);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                // Long post text is cut at 13 lines with an ellipsis at the end; valueOf("END")
                // yields TextUtils.TruncateAt.END.
                tv_content.setMaxLines(13);
                tv_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                iv_pic_single = (ImageView) itemView.findViewById(R.id.iv_pic_single);
                tv_up_down = (TextView) itemView.findViewById(R.id.tv_up_down);
                tv_device = (TextView) itemView.findViewById(R.id.tv_device);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                iv_love = (ImageView) itemView.findViewById(R.id.iv_love);
                iv_button = (ImageView) itemView.findViewById(R.id.iv_button);
                ll_love_replay = (LinearLayout) itemView.findViewById(R.id.ll_love_replay);
                ll_love_users = (LinearLayout) itemView.findViewById(R.id.ll_love_users);
                middle_line = itemView.findViewById(R.id.middle_line);
                lv_replay_list = (NoScrollListView) itemView.findViewById(R.id.lv_replay_list);
                ll_quote = (RelativeLayout) itemView.findViewById(R.id.ll_quote);
                iv_switch_quotes = (ImageView) itemView.findViewById(R.id.iv_switch_quotes);
                ll_switch_quotes = (RelativeLayout) itemView.findViewById(R.id.ll_switch_quotes);
                tv_question_content = (TextView) itemView.findViewById(R.id.tv_question_content);
                lv_questionlist = (ListView) itemView.findViewById(R.id.lv_questionlist);
                break;
            // Binds tablegrid and leaves the quote, switch and question views null.
            case 2://带相册
                user_head = (ImageView) itemView.findViewById(R.id.user_head);
                tv_friendname = (TextView) itemView.findViewById(R.id.tv_friendname);
                tv_talkTime = (TextView) itemView.findViewById(R.id.tv_talkTime);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                tv_content.setMaxLines(13);
                tv_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                iv_pic_single = (ImageView) itemView.findViewById(R.id.iv_pic_single);
                tablegrid = (GridView) itemView.findViewById(R.id.tablegrid);
                tv_up_down = (TextView) itemView.findViewById(R.id.tv_up_down);
                tv_device = (TextView) itemView.findViewById(R.id.tv_device);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                iv_love = (ImageView) itemView.findViewById(R.id.iv_love);
                iv_button = (ImageView) itemView.findViewById(R.id.iv_button);
                ll_love_replay = (LinearLayout) itemView.findViewById(R.id.ll_love_replay);
                ll_love_users = (LinearLayout) itemView.findViewById(R.id.ll_love_users);
                middle_line = itemView.findViewById(R.id.middle_line);
                lv_replay_list = (NoScrollListView) itemView.findViewById(R.id.lv_replay_list);
                break;
            // Binds the quote area and the question text, but not the switch views, the question
            // list or the grid.
            case 3://摘要
                user_head = (ImageView) itemView.findViewById(R.id.user_head);
                tv_friendname = (TextView) itemView.findViewById(R.id.tv_friendname);
                tv_talkTime = (TextView) itemView.findViewById(R.id.tv_talkTime);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                tv_content.setMaxLines(13);
                tv_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                iv_pic_single = (ImageView) itemView.findViewById(R.id.iv_pic_single);
                tv_up_down = (TextView) itemView.findViewById(R.id.tv_up_down);
                tv_device = (TextView) itemView.findViewById(R.id.tv_device);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                iv_love = (ImageView) itemView.findViewById(R.id.iv_love);
                iv_button = (ImageView) itemView.findViewById(R.id.iv_button);
                ll_love_replay = (LinearLayout) itemView.findViewById(R.id.ll_love_replay);
                ll_love_users = (LinearLayout) itemView.findViewById(R.id.ll_love_users);
                middle_line = itemView.findViewById(R.id.middle_line);
                lv_replay_list = (NoScrollListView) itemView.findViewById(R.id.lv_replay_list);
                ll_quote = (RelativeLayout) itemView.findViewById(R.id.ll_quote);
                tv_question_content = (TextView) itemView.findViewById(R.id.tv_question_content);
                break;
        }
    }
}
