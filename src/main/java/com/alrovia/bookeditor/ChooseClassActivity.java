/*
 * Lets the user pick a book category from a grid and returns its id and name to the caller.
 * onCreate posts a request with no parameters to URL.bookGetCategory; on success the parsed list
 * goes into allList. Both success and failure then go on to endQuerry. endQuerry merges the server
 * list with the categories cached under the same URL key, shows the result through ClassAdapter,
 * sizes the grid to fit its rows and saves the merged list back. The classId from the intent marks
 * the current category, and a tap returns the tapped one.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseClassActivity extends BasePermissionActivity {
    private ChooseClassActivity mContext;
    private GridView gv_all_class;
    /**
     * Categories from the last successful server reply; stays null when the request fails.
     */
    private ArrayList<BookTypeBean> allList;
    /**
     * Categories actually shown, the cached list merged with allList when the server sent any; the
     * click handler and the adapter both index into it.
     */
    private ArrayList<BookTypeBean> localList;
    /**
     * Id of the highlighted category, first from the caller's intent and then the tapped one.
     */
    private String classId;
    private String className;
    private ClassAdapter allAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_class);
        mContext = this;
        View header = findViewById(R.id.top_view);
        TextView top_title = (TextView) header.findViewById(R.id.top_title);

        top_title.setText("选择分类");

        // The listener handed to ToolsUtil.exDo closes the screen without setting a result.
        ToolsUtil.exDo(this, header, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        classId = getIntent().getStringExtra("classId");
        gv_all_class = (GridView) findViewById(R.id.gv_all_class);
        gv_all_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into localList because the adapter was built on that same
                // list.
                BookTypeBean bean = localList.get(position);
                classId = bean.getId();
                className = bean.getName();
                // Refreshes the grid so the tapped category shows the chosen background before the
                // screen closes.
                allAdapter.setList(localList);
                allAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("classId", classId);
                intent.putExtra("className", className);
                ChooseClassActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        HashMap<String, String> map = new HashMap<String, String>();
        PostResquest.LogURL("接口", URL.bookGetCategory, map, "获取软件产品制作分类");
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.bookGetCategory,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {

                        String str = NetUtil.JSONTokener(arg0);
                        allList = ParserJson.GetBookCategory(str);
                        endQuerry();
                    }
                }, new Response.ErrorListener() {

            // 在网络请求失败后调用
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On failure endQuerry still runs, so cached categories can be shown without the
                // network.
                endQuerry();
            }
        }));
    }

    // 分类请求结束后，合并本地分类并刷新列表
    private void endQuerry() {
        // Any exception from the cache or layout code is printed and the grid is left as it was.
        try {
            localList = SharedUtil.getLocalClass(mContext, URL.bookGetCategory);
            if (allList != null && allList.size() > 0) {
                // Server categories are merged only when the reply held at least one; otherwise
                // the cached list is shown as is.
                localList = SharedUtil.combine(allList, localList);
            }
            if (localList != null && localList.size() > 0) {
                allAdapter = new ClassAdapter(mContext, localList);
                gv_all_class.setAdapter(allAdapter);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_all_class.getLayoutParams();
                // 每行3个，行高45dp，行间距10dp
                int rows = (localList.size() + 2) / 3;
                params.height = DensityUtil.dip2px(mContext, 45) * rows
                        + (rows - 1) * DensityUtil.dip2px(mContext, 10);
                gv_all_class.setLayoutParams(params);
                // The merged list is saved back so a later failed request can still show it.
                SharedUtil.setLocalClass(mContext, URL.bookGetCategory, localList);
            } else {
                // Reached only when neither the server nor the cache gave any categories.
                PostResquest.showError(mContext);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Grid cells for categories, each with a name, a badge count and a bracketed number,
     * highlighting the cell whose id matches classId.
     */
    public class ClassAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<BookTypeBean> mlist;

        public ClassAdapter(Activity context, ArrayList<BookTypeBean> mlist) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mlist = mlist;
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_circle_class, null);

                holder.circle_tv_class = (TextView) convertView.findViewById(R.id.scebook_select_item_title);
                holder.tv_msg_number = (TextView) convertView.findViewById(R.id.tv_msg_number);
                holder.tv_class_number = (TextView) convertView.findViewById(R.id.tv_class_number);

                holder.rl_bg = convertView.findViewById(R.id.rl_bg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BookTypeBean classBean = mlist.get(position);
            if (classBean != null && classBean.getName() != null) {
                holder.circle_tv_class.setText(classBean.getName());
            }

            // The badge shows getRun_number only when positive and is hidden otherwise, and the
            // bracketed number is blanked at zero or less, so recycled cells never keep old
            // values.
            if (classBean.getRun_number() > 0) {
                holder.tv_msg_number.setText(String.valueOf(classBean.getRun_number()));
                holder.tv_msg_number.setVisibility(View.VISIBLE);
            } else {
                holder.tv_msg_number.setVisibility(View.GONE);
            }
            if (classBean.getNum() > 0) {
                holder.tv_class_number.setText("(" + classBean.getNum() + ")");
            } else {
                holder.tv_class_number.setText("");
            }
            // The comparison runs on the item's id, so a null classId matches nothing and no cell
            // is highlighted.
            if (classBean.getId().equals(classId)) {
                holder.rl_bg.setBackgroundResource(R.drawable.btn_background_choose);
            } else {
                holder.rl_bg.setBackgroundResource(R.drawable.type_selector);
            }

            return convertView;
        }

        /**
         * Swaps the list without notifying; the click handler calls notifyDataSetChanged next.
         */
        public void setList(ArrayList<BookTypeBean> mlist) {
            this.mlist = mlist;
        }

        public class ViewHolder {

            TextView circle_tv_class;

            public TextView tv_msg_number;
            public TextView tv_class_number;
            public View rl_bg;
        }
    }
}
