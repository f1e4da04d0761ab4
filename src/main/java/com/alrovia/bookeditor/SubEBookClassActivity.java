/*
 * Shows a category's child categories in a left list, with one ViewPager page per child, and the
 * page follows the list selection. onCreate first draws from the SharedUtil cache through
 * endQuerry, then initData fetches fresh data. initData writes non-empty results to the same cache
 * key and calls endQuerry again. So the screen is always built from cached JSON, and a failed
 * request leaves the earlier cached data on screen.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SearchNewActivity;
import com.alrovia.adapter.BookPagerAdapter;
import com.alrovia.adapter.EbookClassLeftAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.ToggleScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubEBookClassActivity extends BasePermissionActivity {

    /**
     * State is static so the static network callbacks can reach it. It belongs to the most
     * recently created instance, because onCreate overwrites mContext, and is let go when that
     * instance is destroyed; a callback that comes later does nothing.
     */
    private static ArrayList<BookTypeBean> leftList;
    private static ListView leftListView;
    private static ArrayList<BookTypeBean> localList;
    private ImageView iv_top_left;

    private TextView topTitle;
    public int pageSize = 10;
    private static String categoryId;
    private static EbookClassLeftAdapter leftAdapter;
    private static ToggleScrollViewPager viewPager;
    private static BookPagerAdapter bookAdapter;
    private MyProgressDialog pd;
    private static SubEBookClassActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_latest_ebook);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("id");
        String name = intent.getStringExtra("name");

        View top = findViewById(R.id.top_view);
        topTitle = (TextView) top.findViewById(R.id.top_title);
        topTitle.setText(name);// 设置标题
        View bottomView = top.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);
        iv_top_left = (ImageView) top.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iv_top_right = (ImageView) top.findViewById(R.id.iv_top_right);
        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchNewActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(intent);
            }
        });
        leftListView = (ListView) findViewById(R.id.left_listview);
        viewPager = (ToggleScrollViewPager) findViewById(R.id.viewpager);
        // Called before the network request so data cached by an earlier visit appears at once; if
        // nothing is cached for this categoryId, the views stay empty.
        endQuerry();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops an older instance that is destroyed after a newer one was created from
        // clearing the newer one's views.
        if (mContext == this) {
            mContext = null;
            leftListView = null;
            viewPager = null;
            leftAdapter = null;
            bookAdapter = null;
        }
    }


    public static void initData() {
        try {
            Map<String, String> maps = new HashMap<String, String>();
            // The id "-1" sends no ebookToolCategoryId; a missing "id" extra makes equals throw
            // here, and the catch below prints it and sends nothing.
            if (!categoryId.equals("-1")) {
                maps.put("ebookToolCategoryId", categoryId);
            }
            // loadHot is always sent as "1".
            maps.put("loadHot", 1 + "");
            // Captured so the cache key uses the id this request was made for, even if a newer
            // instance has changed the static categoryId before the answer arrives.
            final String requestCategoryId = categoryId;
            PostResquest.LogURL("接口", URL.GetChildCategoryAndHotBook, maps, "获取软件产品制作特殊子分类--二级分类");
            SCApplication.mQueue.add(new PostResquest(maps, Request.Method.POST, URL.GetChildCategoryAndHotBook, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (mContext == null) {
                        return;
                    }
                    String response = NetUtil.JSONTokener(s);
                    leftList = new ArrayList<BookTypeBean>();
                    leftList = ParserJson.GetChildCategoryAndHotBook(response);
                    // Only a non-empty parse is cached, so an empty or bad answer never overwrites
                    // earlier cached data.
                    if (null != leftList && leftList.size() > 0) {
                        // The key joins the activity class name, the endpoint URL and the category
                        // id, the same pattern endQuerry reads with.
                        SharedUtil.setChildCategoryAndHotBook(mContext, mContext.getClass().getName() + URL.GetChildCategoryAndHotBook + requestCategoryId, response);
                    }
                    // The views are rebuilt from the cache rather than from leftList, so the first
                    // draw and the refresh go through the same path.
                    endQuerry();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mContext == null) {
                        return;
                    }
                    PostResquest.showError(mContext);
                    // On error, the cached data, if any, is drawn again.
                    endQuerry();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached child categories for the current categoryId and, when there are any,
     * rebuilds the left adapter and the pager; an empty cache leaves the views as they are, and
     * any exception is printed and ignored.
     */
    private static void endQuerry() {
        try {
            localList = SharedUtil.getChildCategoryAndHotBook(mContext, mContext.getClass().getName() + URL.GetChildCategoryAndHotBook + categoryId);
            if (null != localList && localList.size() > 0) {
                leftAdapter = new EbookClassLeftAdapter(localList, mContext);
                leftListView.setAdapter(leftAdapter);
                leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                       leftAdapter.setchoseItem(position);
                        leftAdapter.notifyDataSetChanged();
                        // A list position equals a pager page because setViewPager makes one page
                        // per localList entry; false switches without a smooth scroll.
                        viewPager.setCurrentItem(position, false);
                    }
                });
                setViewPager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void setViewPager() {
        try {
            // Swiping is turned off, so pages change only through the left list.
            viewPager.setScrollable(false);
            ArrayList<View> viewList = new ArrayList<View>();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < localList.size(); i++) {
                // One page view per category, inflated without a parent; BookPagerAdapter receives
                // the views together with localList.
                viewList.add(inflater.inflate(R.layout.item_right_vp_sub_ebook_calss, null));
            }
            bookAdapter = new BookPagerAdapter(mContext, viewList, localList);
            viewPager.setAdapter(bookAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
