/*
 * Shows one level of a category tree fetched from the server and lets the user drill down or pick
 * leaf entries. The parent entry arrives as a JSON string in the "class" extra. Its Name becomes
 * the page title and its Id is sent as pId to fetch the children. Entries with children open
 * another instance of this activity for result, while leaf entries toggle an isSelect flag. The
 * confirm button returns the selection, and each deeper level's OK result is passed straight back
 * up, so the selection reaches whoever opened the first level.
 */
package com.alrovia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.hudong.SpaceItemDecoration;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功   能：关注班级第二级
 */

public class FollowClassSubActivity extends BasePermissionActivity {

    private RecyclerView rv_class_recomm_sub;
    /**
     * Parent entry parsed in onCreate; initDatas reads its Id (a missing Id is sent as -1).
     */
    private JSONObject pObj;
    private TextView tv_top_right;
    /**
     * Created only when the server returns a non-empty list, so it stays null until then.
     */
    SubRecommClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_class_sub);

        pObj = JsonUtil.getJsonObject(getIntent().getStringExtra("class"));
        String classname = JsonUtil.getObjValue(pObj, "Name", "").toString();
        setTopLayout(true, classname, null, true);
    }

    @Override
    protected void initAllViews() {
        rv_class_recomm_sub = (RecyclerView) findViewById(R.id.rv_class_recomm_sub);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If nothing is selected the activity stays open; otherwise the first selected
                    // entry goes in "temp" and the whole selected array, as a JSON string, in
                    // "select".
                    JSONArray arr = adapter.getSelectClass();
                    if (arr.length() == 0)
                        return;
                    Intent intent = new Intent();
                    intent.putExtra("temp", JsonUtil.getJsonObject(arr, 0).toString());
                    intent.putExtra("select", arr.toString());
                    mContext.setResult(RESULT_OK, intent);
                    mContext.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "getList");
        map.put("pId", JsonUtil.getObjValue(pObj, "Id", -1) + "");

        PostResquest request = new PostResquest(map, 1, URL.RecommCategory, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray arr = JsonUtil.getJsonArray(response, "list");
                if (arr != null && arr.length() > 0) {
                    // Lists longer than ten entries use two columns: 11 entries give lineNum 2,
                    // while 10 or fewer give 1. The same value sets the spacing decoration and the
                    // cell width in the adapter.
                    int lineNum = arr.length() > 10 ? 2 : 1;
                    int margin = DensityUtil.dip2px(mContext, 10);
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, lineNum);
                    rv_class_recomm_sub.addItemDecoration(new SpaceItemDecoration(margin, lineNum));
                    rv_class_recomm_sub.setLayoutManager(layoutManager);
                    adapter = new SubRecommClassAdapter(lineNum, arr);
                    rv_class_recomm_sub.setAdapter(adapter);
                    // The confirm button appears, grey, only when at least one entry is a leaf,
                    // because a level made only of entries with children has nothing selectable.
                    // It turns red once a selection exists.
                    if (adapter.isLastChild()) {
                        tv_top_right.setVisibility(View.VISIBLE);
                        tv_top_right.setTextColor(0xff999999);
                        tv_top_right.setText("确定");
                    }
                } else {
                    // An empty or missing list shows the server's errMsg when one is given;
                    // otherwise the page just stays empty.
                    String msg = JsonUtil.getJsonValue(response, "errMsg", "");
                    if (!TextUtils.isEmpty(msg))
                        DialogUtil.showToast(mContext, msg);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(mContext);
            }
        });

        SCApplication.mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_CLASS_SUB is the request code used when opening a deeper level. Passing its result on and
        // finishing closes every level, so the first caller receives the selection.
        if (requestCode == Request_Result_Code.REQUEST_CODE_CLASS_SUB && resultCode == RESULT_OK) {
            mContext.setResult(RESULT_OK, data);
            mContext.finish();
        }
    }

    /**
     * Binds one level's JSON entries to text cells, with a right arrow on entries that have
     * children and red highlighting on selected ones.
     */
    private class SubRecommClassAdapter extends BaseJonsArrayAdapter_Rv {
        private Drawable drawRight;

        private LinearLayout.LayoutParams params;

        public SubRecommClassAdapter(int lineNum, JSONArray mList) {
            super(FollowClassSubActivity.this.mContext, mList);

            // With one column each cell is half the screen width, so a 1080-pixel screen gives
            // 540; with two columns each cell fills its span. The height is fixed at 48dp.
            int witdh = lineNum > 1 ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ToolsUtil.getScreenPixels(FollowClassSubActivity.this.mContext)[0] / 2;
            params = new LinearLayout.LayoutParams(witdh, DensityUtil.dip2px(FollowClassSubActivity.this.mContext, 48));
            drawRight = FollowClassSubActivity.this.mContext.getResources().getDrawable(R.drawable.right_arrow2);
            // setCompoundDrawables uses the bounds already set on the drawable, so the arrow is
            // sized once here to 7 by 11 dp and shared by all cells.
            drawRight.setBounds(0, 0, DensityUtil.dip2px(FollowClassSubActivity.this.mContext, 7),
                    DensityUtil.dip2px(FollowClassSubActivity.this.mContext, 11));
        }

        @Override
        protected int createView(int position) {
            return R.layout.item_class_recomm_sub;
        }

        @Override
        protected void initView(MyViewHolder holder, View view, int position) {
            holder.setView("tv_class", view.findViewById(R.id.tv_class));
        }

        @Override
        protected void bindView(MyViewHolder holder, JSONObject item, int position) {
            TextView tv_class = (TextView) holder.getView("tv_class");
            tv_class.setLayoutParams(params);
            tv_class.setText(JsonUtil.getObjValue(item, "Name", "").toString());
            // Both branches set drawables, background and colour, because a recycled view keeps
            // whatever the previous entry left on it.
            if (JsonUtil.getObjValue(item, "HaveChild", 0) == 1) {
                tv_class.setCompoundDrawables(null, null, drawRight, null);
            } else {
                tv_class.setCompoundDrawables(null, null, null, null);
            }
            if (JsonUtil.getObjValue(item, "isSelect", false)) {
                tv_class.setBackgroundResource(R.drawable.corners_bg_red_99);
                tv_class.setTextColor(0xffffffff);
            } else {
                tv_class.setBackgroundResource(R.drawable.corners_bg_white_strock_99);
                tv_class.setTextColor(0xff333333);
            }

            setOnClickListener(tv_class, holder);
        }

        @Override
        protected void clickView(View v, MyViewHolder holder, JSONObject item, int position) {
            if (v.getId() == R.id.tv_class) {
                try {
                    int haveChild = JsonUtil.getObjValue(item, "HaveChild", 0);
                    // An entry without a ParentId stops here with a toast, before it can drill
                    // down or toggle.
                    int parentId = JsonUtil.getObjValue(item, "ParentId", -1);
                    if (parentId == -1) {
                        DialogUtil.showToast(FollowClassSubActivity.this.mContext, "参数有误，请退出重试");
                        return;
                    }
                    // An entry with children opens a new level with itself as parent; that level's
                    // result comes back through onActivityResult.
                    if (haveChild == 1) {
                        Intent intent = new Intent(FollowClassSubActivity.this.mContext, FollowClassSubActivity.class);
                        intent.putExtra("class", item.toString());
                        FollowClassSubActivity.this.mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_CLASS_SUB);
                    } else {
                        // For a leaf, flip isSelect, redraw only this cell, then colour the
                        // confirm button red if anything on this level is selected and grey if
                        // nothing is.
                        if (JsonUtil.getObjValue(item, "isSelect", false))
                            item.put("isSelect", false);
                        else
                            item.put("isSelect", true);
                        notifyItemChanged(position);
                        if (getSelectClass().length() == 0)
                            tv_top_right.setTextColor(0xff999999);
                        else
                            tv_top_right.setTextColor(0xffe53737);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * True when any entry has HaveChild 0, and a missing field counts as 0. For example, flags
         * 1, 0 give true and 1, 1 give false.
         */
        public boolean isLastChild() {
            if (mList == null) return false;
            for (int i = 0; i < mList.length(); i++) {
                JSONObject item = JsonUtil.getJsonObject(mList, i);
                if (JsonUtil.getObjValue(item, "HaveChild", 0) == 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds a new array of the selected entries in list order each call; it is empty when
         * nothing is selected or the list is null.
         */
        public JSONArray getSelectClass() {
            JSONArray arr = new JSONArray();
            if (mList == null) return arr;
            for (int i = 0; i < mList.length(); i++) {
                JSONObject item = JsonUtil.getJsonObject(mList, i);
                if (JsonUtil.getObjValue(item, "isSelect", false))
                    arr.put(item);
            }
            return arr;
        }
    }
}
