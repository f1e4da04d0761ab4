/*
 * A screen fragment that lists videos by category, with a scan button and a search field above the
 * list. Top-level categories come from a category request and become a row of tabs. Choosing a tab
 * fills a side list with that tab's child categories. Choosing a child category loads pages of
 * videos into a RecyclerView through a load-more wrapper. The selected tab and the selected child
 * category are kept in fields, and they decide which request is sent on refresh and on load-more.
 * A date-limited theme read from disk can restyle the header.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PullToRefreshView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VideoFragment extends BaseFragment {

    /**
     * Root of the inflated layout; setThemeView looks up the header images through it.
     */
    private View view;
    private Activity mContext;
    private MyProgressDialog pd;
    private HorizontalScrollView hsv_tabs;
    private LinearLayout ll_tabs;
    private View ll_result_none;
    private RecyclerView videoList;
    private RecyclerView videoClass;
    private LoadMoreAdapter mAdapter;
    private ClassAdapter classAdapter;
    /**
     * Card width in pixels, computed once in onCreateView; VideoProductAdapter and its holders
     * read it.
     */
    private int videoWidth;
    /**
     * Top tab that is highlighted now; topTabClick compares ids against it to ignore repeat taps.
     */
    private BookTypeBean currentTopTab;
    /**
     * Cover height in pixels, 9/16 of videoWidth, so covers show at 16:9.
     */
    private int videoHeight;
    private PullToRefreshView mRefreshView;
    private ImageView iv_sweep;
    private EditText search_edt_search;
    /**
     * Child category whose videos are shown; pull-to-refresh and addMoreData both request with it,
     * so it must be set before either runs.
     */
    private BookTypeBean currentChildClass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is kept as the context for dialogs, inflation and requests made later by
        // callbacks and the inner adapters.
        mContext = getActivity();
        pd = new MyProgressDialog(mContext);
        view = inflater.inflate(R.layout.fragment_videos, container, false);
        ToolsUtil.setStatusBarHeight(mContext, (View) view.findViewById(R.id.theme_ll_maintop), true);//状态栏适配
        ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.iv_bg_top), false);//状态栏适配
        // Setting a listener makes the root view clickable, so taps on empty areas are consumed
        // here and do not reach views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iv_sweep = (ImageView) view.findViewById(R.id.theme_iv_booktype);
        iv_sweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission must be granted before the scan plugin is checked or
                // launched.
                GPermisson.with(mContext).
                        permisson(GPermisson.GROP_CAMERA.permissions).
                        callback(new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                // An install tag other than 1 means the scan plugin package is not
                                // marked as installed, so a download dialog is shown in place of
                                // the scanner.
                                if (SharedUtil.getinstallTag(mContext,
                                        "com.alrovia.sweep") != 1) {
                                    new ZenlaViaDownloadDialog(mContext,
                                            R.style.DataDialog, "圣才扫码插件",
                                            "com.alrovia.sweep",
                                            new ZenlaViaDownloadDialog.InstallCompleteListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // When install completes, the click is replayed on
                                                    // the scan button, which runs the permission check
                                                    // again and then launches the scanner.
                                                    if (v == ZenlaViaDownloadDialog.tv_install_complete) {
                                                        iv_sweep.performClick();
                                                    }
                                                }
                                            }).show();
                                } else {
                                    Intent intent = new Intent();
                                    // The scanner is started by class name because it lives in the
                                    // separate plugin package, not in this app's code; its result
                                    // comes back with request code 1.
                                    intent.setClassName(
                                            mContext.getApplicationContext(),
                                            "com.alrovia.sweep.SweepActivity");
                                    intent.putExtra("LEFT_TITLE", "首页");
                                    startActivityForResult(intent, 1);
                                }
                            }

                            @Override
                            public void onPermissionReject(
                                    ArrayList<String> rejectPermissions2,
                                    ArrayList<String> adialogRejectPermissions2) {
                                // A non-empty first list leads to an offer to open the app
                                // settings; otherwise only a toast explains that the permission is
                                // needed.
                                if (rejectPermissions2.size() > 0) {
                                    DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?",
                                            "好的", "取消", new ClickCallback() {
                                                @Override
                                                public void rightClick() {
                                                    GPermisson.startSettingsActivity(mContext);
                                                }

                                                @Override
                                                public void leftClick() {

                                                }
                                            });
                                } else {
                                    DialogUtil.showToast(mContext, "该功能需要申请" + GPermisson.GROP_CAMERA.name + "！");
                                }
                            }
                        }).request();
            }
        });

        search_edt_search = (EditText) view.findViewById(R.id.search_edt_search);
        search_edt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchNewActivity.class);
                intent.putExtra("LEFT_TITLE", "首页");
                mContext.startActivity(intent);
            }
        });
        ll_tabs= (LinearLayout) view.findViewById(R.id.ll_tabs);
        mRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_all);
        // Refresh reloads only the current child category from page 1; before any child category
        // exists, the pull does nothing.
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新最新数据
                if (currentChildClass != null) {
                    searchData(currentChildClass);
                }
            }
        });
        videoClass = (RecyclerView) view.findViewById(R.id.rv_video_class);
        LinearLayoutManager classManager = new LinearLayoutManager(mContext);
        videoClass.setLayoutManager(classManager);
        classAdapter = new ClassAdapter(mContext, new ArrayList<BookTypeBean>());
        videoClass.setAdapter(classAdapter);
        videoList = (RecyclerView) view.findViewById(R.id.rv_video_list);
        LinearLayoutManager listManager = new LinearLayoutManager(mContext);
        listManager.setOrientation(RecyclerView.VERTICAL);
        videoList.setLayoutManager(listManager);
        // Example at 1080 px wide and density 3: 120 dp is 360 px, 480 dp is 1440 px and 24 dp is
        // 72 px. So the width is min(720, 1440) minus 72, which is 648 px.
        videoWidth = Math.min(ToolsUtil.getScreenPixels(mContext)[0] - DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 480)) - DensityUtil.dip2px(mContext, 24);
        // Integer division rounds down, so 648 gives a height of 5832 / 16 = 364 px.
        videoHeight = videoWidth * 9 / 16;
        VideoProductAdapter productAdapter = new VideoProductAdapter(new ArrayList<ProductBean>());
        mAdapter = new LoadMoreAdapter(mContext, productAdapter);
        // The wrapper owns the real adapter and reports page loads and list changes through this
        // listener. The pageIndex argument is not used; addMoreData reads mAdapter.pageIndex.
        mAdapter.setAdapterListener(videoList, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int pageIndex) {
                addMoreData();
            }

            @Override
            public void setList(RecyclerView.Adapter bean, Object list) {
                // The instanceof check keeps the unchecked cast to an ArrayList of ProductBean
                // limited to the video adapter.
                if (bean instanceof VideoProductAdapter) {
                    ((VideoProductAdapter) bean).setList((ArrayList<ProductBean>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter bean, Object list) {
                if (bean instanceof VideoProductAdapter) {
                    ((VideoProductAdapter) bean).addList((ArrayList<ProductBean>) list);
                }
            }
        });
        ll_result_none = view.findViewById(R.id.ll_result_none);
        // Tabs are built before the theme is applied, so an early return or exception in the theme
        // block still leaves a working list.
        initdata();
        try {
            String theme_data = SharedUtil.getLocalJson(mContext, URL.checkTheme);
            // A theme applies only when the stored theme JSON exists and its URL is non-empty.
            if (!TextUtils.isEmpty(theme_data) && !TextUtils.isEmpty(ParserJson.getTheme(theme_data).getUrl())) {//是否有主题
                String path = StorageUtil.getDiskFileDir("theme");//sd卡文件夹路径
                String config = ToolsUtil.readingStringFromFile(mContext, path, "theme_config.txt");
                if (!TextUtils.isEmpty(config)) {
                    //解析默认主题
                    HashMap<String, String> config5 = ParserJson.getThemeConfig(config, "config5");
                    File picFile = ToolsUtil.getConfigFile(config5, "bg_pic", path);
                    // Without a bg_pic file the header is left as is and none of the other theme
                    // settings are applied.
                    if (picFile == null) {//存在默认图片才更换背景
                        return view;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate = sdf.parse(config5.get("startTime"));
                    Date endDate = sdf.parse(config5.get("endTime"));
                    // The theme applies only while the current time is strictly between startTime
                    // and endTime. A missing or malformed time makes parse throw, which the catch
                    // below absorbs.
                    if (startDate.getTime() < System.currentTimeMillis() && endDate.getTime() > System.currentTimeMillis()) {
                        setThemeView(config5, path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Tabs are built at most once. If the tab row already has children, both the local load and
     * the network request are skipped.
     */
    public void initdata() {
        if (ll_tabs != null && ll_tabs.getChildCount() > 0) {
            return;
        }
        // Tabs are drawn at once from JSON available locally under the versioned key, before the
        // network answers.
        initView(NetUtil.JSONTokener(DefaultJsonUtil.getJson(mContext, URL.book_class + "&main=05.7.0", "default/message.json")));
        // 缓存电子书分类
        Map<String, String> params = new HashMap<String, String>();
        // These form fields go with the category request; the disk key below carries its own
        // "&main=05.7.0" suffix, independent of these values.
        params.put("main", "0");
        params.put("isIos", "0");
        params.put("reconfig", "2");
        PostResquest.LogURL("接口", URL.book_class, params, "电子书分类");
        PostResquest pr = new PostResquest(params, Request.Method.POST,
                URL.book_class, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String jsonStr = NetUtil.JSONTokener(response);
                if (TextUtils.isEmpty(jsonStr) == false) {
                    // A response without a book_class array is ignored, so a bad reply never
                    // replaces the stored copy or the tabs on screen.
                    if (JsonUtil.getJsonArray(jsonStr, "book_class") != null) {
                        String t2 = StorageUtil.getDiskJson(mContext, URL.book_class + "&main=05.7.0");
                        // Tabs are rebuilt and the copy on disk is rewritten only when the fresh
                        // JSON differs from the stored text. An unchanged reply leaves the current
                        // tab and scroll state alone.
                        if (!jsonStr.equals(t2)) {
                            // 如果存在字段被修改，则写入本地
                            StorageUtil.setDiskJson(mContext, URL.book_class + "&main=05.7.0", jsonStr);
                            initView(jsonStr);
                        }
                    }
                }
                // The refresh spinner is stopped on success and on failure alike, so a failed call
                // never leaves it running.
                if (mRefreshView.isRefreshing()) {
                    mRefreshView.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (mRefreshView.isRefreshing()) {
                    mRefreshView.setRefreshing(false);
                }
            }
        });
        SCApplication.mQueue.add(pr);
    }

    /**
     * An unparseable or empty category list returns early and keeps whatever tabs are already
     * shown.
     */
    private void initView(String jsonStr) {
        ArrayList<BookTypeBean> bookTypes = ParserJson.bookClassParser(jsonStr).getBookTypes();
        if (bookTypes == null || bookTypes.size() <= 0) {
            return;
        }
        setTabView(bookTypes);
    }

    private void setTabView(ArrayList<BookTypeBean> bookTypes) {
        ll_tabs.removeAllViews();
        // All tabs share one fixed 90x45 dp size, with 10 dp margins on the left and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 90), DensityUtil.dip2px(mContext, 45));
        params.setMargins(DensityUtil.dip2px(mContext, 10), 0, DensityUtil.dip2px(mContext, 10), 0);
        for (BookTypeBean classBean : bookTypes) {
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_tab_top_info, ll_tabs, false);
            TextView tab_name = (TextView) content.findViewById(R.id.tab_name);
            tab_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tab_name.setText(classBean.getShortName());
            content.setTag(classBean);
            content.setOnClickListener(topTabClick);
            content.setLayoutParams(params);
            ll_tabs.addView(content);
        }
        // The highlight and currentTopTab both move to the first tab here.
        chooseTopTab(ll_tabs.getChildAt(0));
        currentTopTab = bookTypes.get(0);
        setClassAdapter(bookTypes.get(0).getChilds());
    }

    private View.OnClickListener topTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BookTypeBean tag = (BookTypeBean) v.getTag();
            // Tabs are matched by id, not by object, so a tab rebuilt from new JSON with the same
            // id still counts as already selected.
            if (currentTopTab != null && tag.getId().equals(currentTopTab.getId())) {
                return;
            }
            chooseTopTab(v);
            currentTopTab = tag;
            setClassAdapter(tag.getChilds());
        }
    };

    /**
     * Swapping the child list also selects its first entry and loads its videos. An empty list
     * throws at get(0).
     */
    private void setClassAdapter(ArrayList<BookTypeBean> childs) {
        classAdapter.setData(childs);
        setVideoAdapter(childs.get(0));
        videoClass.scrollToPosition(0);
    }

    private void setVideoAdapter(BookTypeBean bookTypeBean) {
        // A child equal by id to the current one is not reloaded. The exception is id "1":
        // children with that id are told apart by path, so a different path still triggers a new
        // search.
        if (currentChildClass != null && bookTypeBean.getId().equals(currentChildClass.getId())) {
            if ("1".equals(bookTypeBean.getId())) {
                if (bookTypeBean.getPath().equals(currentChildClass.getPath())) {
                    return;
                }
            } else {
                return;
            }

        }
        //选择子类
        searchData(bookTypeBean);
    }

    private void searchData(BookTypeBean bookTypeBean) {
        // Every video request is tagged with videoList, so this cancels both first-page and
        // load-more requests still in flight. A late reply for the old category then cannot
        // overwrite or extend the new list.
        SCApplication.mQueue.cancelAll(videoList);
        currentChildClass = bookTypeBean;
        if (!mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(true, true);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "1");
        params.put("pageSize", "10");
        String id = bookTypeBean.getId();
        // For id "1" the server category is sent as the path; for any other id, the id itself is
        // sent.
        params.put("categoryId", "1".equals(id) ? bookTypeBean.getPath() : id);
        PostResquest pr = new PostResquest(params, Request.Method.POST,
                URL.AppEbookQuery + "order=ZuiXinVideoForApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String jsonstr = NetUtil.JSONTokener(response);
                ArrayList<ProductBean> list = ParserJson.getNewList(jsonstr);
                // A pageIndex of -1 tells the wrapper there are no more pages. With two or more
                // pages it starts at 1 and may fetch the next page at once.
                if (ParserJson.getPageCount(jsonstr) <= 1) {
                    mAdapter.pageIndex = -1;
                } else {
                    mAdapter.pageIndex = 1;
                    mAdapter.checkAutoAddMore();
                }
                mAdapter.setList(list);
                videoList.scrollToPosition(0);
                // The empty-result view is toggled on every first-page load, so it hides again
                // when a later category has items.
                if (list.size() == 0) {
                    ll_result_none.setVisibility(View.VISIBLE);
                } else {
                    ll_result_none.setVisibility(View.GONE);
                }
                if (mRefreshView.isRefreshing()) {
                    mRefreshView.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(mContext);
                if (mRefreshView.isRefreshing()) {
                    mRefreshView.setRefreshing(false);
                }
            }
        });
        pr.setTag(videoList);
        SCApplication.mQueue.add(pr);
    }

    /**
     * Asks for the page after mAdapter.pageIndex for the current child category, whose search must
     * already have run so the field is not null.
     */
    private void addMoreData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(mAdapter.pageIndex + 1));
        params.put("pageSize", "10");
        String id = currentChildClass.getId();
        params.put("categoryId", "1".equals(id) ? currentChildClass.getPath() : id);
        PostResquest pr = new PostResquest(params, Request.Method.POST,
                URL.AppEbookQuery + "order=ZuiXinVideoForApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String jsonstr = NetUtil.JSONTokener(response);
                // The page counter advances only when the reply arrives. Example with 3 pages:
                // after page 1 the request is for page 2, the counter becomes 2 and 3 <= 2 is
                // false, so loading continues. After page 3 the counter is 3, and 3 <= 3 sets it
                // to -1.
                mAdapter.pageIndex++;
                int pageCount = ParserJson.getPageCount(jsonstr);
                // A page count of 0 or less never ends paging here; paging keeps going until the
                // wrapper stops on its own.
                if (pageCount > 0 && pageCount <= mAdapter.pageIndex) {
                    mAdapter.pageIndex = -1;
                } else {
                    mAdapter.checkAutoAddMore();
                }
                ArrayList<ProductBean> list = ParserJson.getNewList(jsonstr);
                mAdapter.addList(list);
                // The loading flag is cleared on success and on error, or the wrapper would never
                // request another page.
                mAdapter.isRequestLoading = false;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        });
        pr.setTag(videoList);
        SCApplication.mQueue.add(pr);
    }

    /**
     * Every tab is restyled on each call: the chosen one gets dark text and a visible bar, and the
     * rest get grey text and a hidden bar. INVISIBLE keeps each tab's height steady.
     */
    private void chooseTopTab(View v) {
        for (int i = 0; i < ll_tabs.getChildCount(); i++) {
            View view = ll_tabs.getChildAt(i);
            TextView tab_name = (TextView) view.findViewById(R.id.tab_name);
            View tab_bar = view.findViewById(R.id.tab_bar);
            if (view == v) {
                tab_name.setTextColor(0xff333333);
                tab_bar.setVisibility(View.VISIBLE);
            } else {
                tab_name.setTextColor(0xff999999);
                tab_bar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Side list of child categories. The highlighted row is the entry held in temp.
     */
    private class ClassAdapter extends RecyclerView.Adapter {

        private ArrayList<BookTypeBean> mList;
        /**
         * Selected child category, compared by reference. It is set to the first entry whenever a
         * non-empty list is given; an empty list keeps the old value.
         */
        private BookTypeBean temp;

        public ClassAdapter(Activity mContext, ArrayList<BookTypeBean> list) {
            mList = list;
            if (getItemCount() > 0) {
                temp = mList.get(0);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_video_class_info, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(inflate, viewType);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final BookTypeBean bookTypeBean = mList.get(position);
            myViewHolder.class_name.setText(bookTypeBean.getShortName());
            // Reference comparison means only the exact object handed to setData or taken from the
            // click is highlighted, not an equal copy.
            if (bookTypeBean == temp) {
                myViewHolder.class_name.setTextColor(0xffe53737);
                myViewHolder.itemView.setBackgroundColor(0xffffffff);
            } else {
                myViewHolder.class_name.setTextColor(0xff333333);
                myViewHolder.itemView.setBackgroundColor(0x00ffffff);
            }
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so no duplicate
                    // search is sent.
                    if (bookTypeBean == temp) {
                        return;
                    }
                    temp = bookTypeBean;
                    // The whole list is rebound so the old row loses its highlight and the new row
                    // gains it.
                    notifyDataSetChanged();
                    setVideoAdapter(temp);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public void setData(ArrayList<BookTypeBean> list) {
            mList = list;
            // A new list always resets the highlight to its first entry; setClassAdapter relies on
            // this to match the search it starts for that entry.
            if (getItemCount() > 0) {
                temp = mList.get(0);
            }
            notifyDataSetChanged();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView class_name;

            public MyViewHolder(View itemView, int viewType) {
                super(itemView);
                class_name = (TextView) itemView.findViewById(R.id.class_name);
            }
        }
    }


    /**
     * Video cards for one child category. Its list is replaced or extended through the load-more
     * listener.
     */
    private class VideoProductAdapter extends RecyclerView.Adapter {

        private ArrayList<ProductBean> mList;
        private ImageLoader mImageLoader;
        private DisplayImageOptions options;
        private LinearLayout.LayoutParams params;

        public VideoProductAdapter(ArrayList<ProductBean> list) {
            mImageLoader = ImageLoader.getInstance();
            mList = list;
            // Covers decode as RGB_565 and are sampled down, cached on disk but not in memory,
            // which keeps memory use low for a long list.
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
            // One LayoutParams object, sized to videoWidth with 12 dp above and below, is shared
            // by every card.
            params = new LinearLayout.LayoutParams(videoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dip2px(mContext, 12), 0, DensityUtil.dip2px(mContext, 12));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_video_product_info, parent, false);
            MyViewHolder holder = new MyViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final ProductBean bean = mList.get(position);
            myViewHolder.video_name.setText(bean.getName());
            myViewHolder.video_time.setText(bean.getTime());
            double price = bean.getPrice();
            ToolsUtil.setTextViewWithPrice(mContext, price, myViewHolder.tv_price);
            mImageLoader.displayImage(bean.getCover(), myViewHolder.video_cover, options);
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The book id is turned into a string and opens the detail screen for that
                    // video.
                    OpenActivityUtils.openEbookDetail(mContext, bean.getBookid() + "");
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Replaces the list by reference without notifying; a later addList then appends to this
         * same list object.
         */
        public void setList(ArrayList<ProductBean> list) {
            mList = list;
        }

        public void addList(ArrayList<ProductBean> list) {
            // Appends to the current list in place and does not notify the RecyclerView here.
            mList.addAll(list);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView video_cover;
            private TextView video_name;
            private TextView video_time;
            private TextView tv_price;

            public MyViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.content).setLayoutParams(params);
                video_cover = (ImageView) itemView.findViewById(R.id.video_cover);
                // The cover's height is fixed at videoHeight, so each card keeps a 16:9 image
                // before its bitmap loads.
                video_cover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight));
                video_name = (TextView) itemView.findViewById(R.id.video_name);
                video_time = (TextView) itemView.findViewById(R.id.video_time);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            }
        }
    }

    /**
     * Applies theme images and search-field colours from the theme config map, with files resolved
     * under the theme folder.
     */
    private void setThemeView(HashMap<String, String> themeMap, String path) {
        // Each image sits in its own try, so a missing file for one key does not stop the rest
        // from being themed.
        try {
            //设置背景图片
            File configFile = ToolsUtil.getConfigFile(themeMap, "bg_pic", path);
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.iv_bg_top), configFile.getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 360));
        } catch (Exception e) {
        }
        try {
            //设置图标变更
            BitmapUtil.displayImage(iv_sweep, ToolsUtil.getConfigFile(themeMap, "pic_sweep", path).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.search_img_search), ToolsUtil.getConfigFile(themeMap, "pic_search", path).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        try {
            BitmapUtil.displayImage((ImageView) view.findViewById(R.id.img_voice), ToolsUtil.getConfigFile(themeMap, "pic_voice", path).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }

        //搜索框
        int hintColor = Color.parseColor(themeMap.get("hint_color"));
        // The colour parses sit outside any try here. A missing or invalid colour throws up to the
        // catch in onCreateView, which skips the remaining steps.
        search_edt_search.setHintTextColor(hintColor);
        int search_background_color = Color.parseColor(themeMap.get("search_background_color"));
        try {
            // The background is changed only when it is a GradientDrawable; any other kind throws
            // ClassCastException, which is caught. A radius of 99 dp, larger than half the field's
            // height, gives it fully rounded ends.
            GradientDrawable background = (GradientDrawable) search_edt_search.getBackground();
            background.setCornerRadius(DensityUtil.dip2px(mContext, 99));
            background.setColor(search_background_color);
            search_edt_search.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
