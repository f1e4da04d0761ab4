/*
 * Shows study groups filtered by category, with a tab strip of categories above the group list and
 * a category picker grid (class_view) that can cover them. initClassView requests the category
 * list from the server and calls endQuerry on success or failure. endQuerry merges the server list
 * into the stored one, saves it, sizes the grid, rebuilds the tabs and loads groups for the tab at
 * index through searchList. Tab taps, picker taps and pull-to-refresh all change or reuse index
 * and call searchList again. updateList appends the next page to the shown list. The visibility of
 * class_view decides whether back closes the picker or the activity.
 */
package com.alrovia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.adapter.ClassAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.CircleBean;
import com.alrovia.hudong.CircleAdapter;
import com.alrovia.hudong.CircleSearchActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子
 */
public class CiecleActivity extends BasePermissionActivity implements
        OnClickListener, OnItemClickListener {
    private static final String SELECT_ID = "-100";
    private Activity mContext;
    private ListView lv_circle_list;
    private ArrayList<CircleBean> templist;
    private LayoutInflater inflater;
    private Handler handler;
    private ImageView iv_cache_pic;

    private ContentResolver resolver;
    /**
     * Content provider authority; OFFLINE_TIKU, built from it, is the table that queryTkDown
     * reads.
     */
    private String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";
    private Uri OFFLINE_TIKU = Uri.parse("content://" + AUTHORITY
            + "/offLine_tiku");
    /**
     * Category picker overlay; while it is VISIBLE, back and the top-left icon close it instead of
     * finishing.
     */
    private View class_view;// 全部班级，全部学科页面
    private GridView gv_all_class;
    private TextView topTitle;
    private TextView topRightTitle;
    private LinearLayout ll_gridtableLayout;
    private ClassAdapter allAdapter;
    /**
     * Categories parsed from the latest GetGroupCategory response; null or empty when that request
     * failed or returned nothing.
     */
    private ArrayList<BookTypeBean> allList;
    /**
     * Stored category list in display order; element 0 is treated as the front category and index
     * points into it.
     */
    private ArrayList<BookTypeBean> localList;

    private TextView top_right;
    int num = 0;

    private CircleAdapter circleAdapter;
    private LinearLayout tabContainerLayout;
    private List<TabBean> tabs;

    private MyProgressDialog pd;
    private EditText circles_edt_search;
    /**
     * Group list currently handed to circleAdapter; searchList replaces it and updateList appends
     * to it.
     */
    private ArrayList<CircleBean> list;
    private View mListViewFooter;
    private boolean isShow;
    private boolean isDialog;
    private LinearLayout ll_loading;
    private ImageView iv_reflsh;
    private TextView tv_loading;
    private SwipeRefreshLayout sc_view;
    private boolean isLoading;
    /**
     * Position of the selected tab in localList and in the tab strip; refresh and the search
     * screen both use it.
     */
    private int index=0;
    /**
     * Id of the last category chosen from the grid or a tab; initial "-1" until the first choice.
     */
    private String tempClass="-1";
    private String pids="";
    /**
     * Next page number to request; searchList sends 1 and moves it to 2 on a non-empty result, and
     * each non-empty updateList page moves it one further.
     */
    int pageIndex = 1;
    int pageSize = 20;
    private TextView moreLivingTab;


    /**
     * Sets up the title bar, picker and list. searchList, reached from the category response
     * started in initClassView, needs pd, circleAdapter and sc_view; pd is created here and the
     * other two in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_layout);
        mContext = this;
        View top= findViewById(R.id.top_view);
        // Tapping anywhere on the title bar jumps the group list back to its first row.
        top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                lv_circle_list.setSelection(0);

            }
        });
        topTitle=(TextView) top.findViewById(R.id.top_title);
        topTitle.setText(ToolsUtil.getResString(this,R.string.text_xueyouquan));
        topRightTitle=(TextView) top.findViewById(R.id.tv_top_right);
        topRightTitle.setVisibility(View.GONE);
        (top.findViewById(R.id.bottomView)).setVisibility(View.VISIBLE);
        ImageView iv=(ImageView) top.findViewById(R.id.iv_top_left);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new OnClickListener() {

            // Behaves like onBackPressed. If the picker is open and categories exist, it closes
            // the picker, clears the preference that reopens it at startup, and titles the screen
            // with the front category. With no categories there is nothing to return to, so the
            // activity finishes.
            @Override
            public void onClick(View v) {
                //如果显示的是个列表
                int visibility = class_view.getVisibility();
                if (visibility==View.VISIBLE) {

                    if (localList!=null&&localList.size()>0) {

                        if (SharedUtil.isGroupClass(mContext)) {
                            SharedUtil.setGroupClass(mContext, false);
                        }
                        class_view.setVisibility(View.GONE);
                        setTitleGroupHide(localList.get(0).getName());
                    }else{
                        finish();
                        class_view.setVisibility(View.GONE);
                        setTitleGroupHide("");
                    }
                }else{
                    finish();
                }
            }
        });
        tabContainerLayout=(LinearLayout)findViewById(R.id.tab_container);

        moreLivingTab = (TextView) findViewById(R.id.more_living);
        // The extra tab opens the category picker over the list and switches the title to picker
        // mode.
        moreLivingTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                class_view.setVisibility(View.VISIBLE);
                setTitleGroupShow();
            }
        });
        pd = new MyProgressDialog(mContext);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        iv_cache_pic = (ImageView) findViewById(R.id.iv_cache_pic);
        class_view = findViewById(R.id.class_view);
        //初始化班级布局
        initClassView();
        initViews();
    }

    /**
     * Resets paging on each return to the screen; searchList also resets it before every
     * first-page load.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 1;
    }

    /**
     * Picker mode: fixed title, plus the right-hand label with the category count that endQuerry
     * fills in.
     */
    private void setTitleGroupShow() {
        topTitle.setText("学友群分类");
        topRightTitle.setVisibility(View.VISIBLE);
    }

    /**
     * List mode: the title is the given category name followed by the group suffix string; the
     * count label is hidden.
     */
    private void setTitleGroupHide(String value) {
        topTitle.setText(value+ToolsUtil.getResString(this,R.string.text_xueyouquan));
        topRightTitle.setVisibility(View.GONE);
    }

    /**
     * 初始化分类
     */
    public void initCategory() {

        // Builds a TabBean-backed tab per stored category, with the same layout addTabView uses.
        // With a null or empty stored list nothing is built.
        localList = SharedUtil.getGroupLocalClass(mContext, URL.GetGroupCategory);
        if (localList!=null&&localList.size()>0) {

            int size=localList.size();
            final String[] names=new String[size];
            final String[] ids=new String[size];
            if (localList!=null&&localList.size()>0) {
                for (int i = 0; i < localList.size(); i++) {
                    names[i]=localList.get(i).getName();
                    ids[i]=localList.get(i).getId();
                }
            }
            tabs=new ArrayList<TabBean>();
            for (int i = 0; i < size; i++) {
                final View view = inflater.inflate(R.layout.item_calss_tab, null);
                final TabBean tabBean = new TabBean();
                TextView tv_class_text = (TextView) view.findViewById(R.id.item_tv_class);
                TextView tv_bottom_text = (TextView) view.findViewById(R.id.item_tv_class_bottom);
                // Only the tab whose position equals index starts red with its underline shown,
                // and that tab sets the title.
                if (i==index) {
                    tv_class_text.setTextColor(getResources().getColor(R.color.red));
                    tv_bottom_text.setVisibility(View.VISIBLE);
                    topTitle.setText(names[i]+ToolsUtil.getResString(mContext,R.string.text_xueyouquan));
                }else{
                    tv_class_text.setTextColor(getResources().getColor(R.color.info_grey));
                    tv_bottom_text.setVisibility(View.INVISIBLE);
                }
                tv_class_text.setText(names[i]);
                tabBean.index=i;
                tabBean.textView=tv_class_text;
                tabBean.lineView=tv_bottom_text;
                tabBean.id=ids[i];
                tabBean.name=names[i];
                tabs.add(tabBean);
                view.setTag(tabBean);
                view.setOnClickListener(new OnClickListener() {

                    // Highlights tabs by comparing ids, so two categories with the same id would
                    // both light up. It then reloads page 1 of the tapped category, using index to
                    // read localList.
                    @Override
                    public void onClick(View v) {
                        TabBean tabBean=(TabBean) v.getTag();
                        index=tabBean.index;
                        if (tabs!=null&&tabs.size()>0) {
                            for (TabBean tabBean2 : tabs) {
                                if (tabBean2.id.equals(tabBean.id)) {
                                    tabBean2.textView.setTextColor(getResources().getColor(R.color.red));
                                    tabBean2.lineView.setVisibility(View.VISIBLE);
                                    topTitle.setText(tabBean2.name+ToolsUtil.getResString(mContext,R.string.text_xueyouquan));
                                }else{
                                    tabBean2.textView.setTextColor(getResources().getColor(R.color.info_grey));
                                    tabBean2.lineView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        pageIndex=1;
                        searchList(localList.get(index).getId());
                    }
                });
                // Views are attached through the main-looper handler. When this runs on the main
                // thread, they are added after initCategory returns, still in creation order.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        tabContainerLayout.addView(view);
                    }
                });

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initViews() {
        circles_edt_search = (EditText) findViewById(R.id.circles_edt_search);
        circles_edt_search.setOnClickListener(this);

        // The footer holds the spinner and text that updateList shows while a page loads.
        mListViewFooter = LayoutInflater.from(mContext).inflate(
                R.layout.listview_footer, null, false);

        // 加载动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.update_loading_progressbar_anim);
        // A linear interpolator keeps the footer spinner rotating at constant speed instead of
        // easing at each turn.
        LinearInterpolator lirp = new LinearInterpolator();
        rotateAnimation.setInterpolator(lirp);
        ll_loading = (LinearLayout) mListViewFooter
                .findViewById(R.id.ll_loading);
        tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
        iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
        iv_reflsh.setAnimation(rotateAnimation);

        lv_circle_list = (ListView) findViewById(R.id.collectlist_view);

        lv_circle_list.addFooterView(mListViewFooter);
        lv_circle_list.setOnItemClickListener(this);

        lv_circle_list.setOnScrollListener(new OnScrollListener() {
            private int tempItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
        sc_view.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        sc_view.setOnRefreshListener(new OnRefreshListener() {

            // Pull-to-refresh reloads page 1 of the selected category. If categories are missing
            // or index is past the end (for example index 3 with 3 categories), it just stops the
            // spinner.
            @Override
            public void onRefresh() {
                if (localList == null || localList.size() <= index) {
                    sc_view.setRefreshing(false);
                    return;
                }
                searchList(localList.get(index).getId());
            }
        });
        templist = new ArrayList<CircleBean>();
        circleAdapter = new CircleAdapter(mContext, templist);
        lv_circle_list.setAdapter(circleAdapter);
    }

    /**
     * Reads downloaded question banks from the provider. Without a user key, only rows with userID
     * "0" match. With a key, rows for "0" or the stored tk user id match. Any exception is printed
     * and whatever rows were read so far are returned, so the result is never null.
     */
    private ArrayList<OffLineTikuBean> queryTkDown() {
        ArrayList<OffLineTikuBean> rs = new ArrayList<OffLineTikuBean>();
        Cursor cursor = null;
        try {
            String selection = "userID=?";
            String[] selectionArgs = null;
            if (SharedUtil.getUserKey(mContext) == null) {
                String userId = "0";
                selectionArgs = new String[]{userId};
                selection = "userID=?";
            } else {
                String tkUserId = SharedUtil.getTkUserId(mContext);
                String userId = "0";
                selectionArgs = new String[]{userId, tkUserId};
                selection = "userID=?" + " or userID=?";
            }
            resolver = mContext.getContentResolver();
            cursor = resolver.query(OFFLINE_TIKU, null, selection,
                    selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    OffLineTikuBean bean = new OffLineTikuBean();
                    bean.setQuestionName(cursor.getString(cursor
                            .getColumnIndex("questionName")));
                    bean.setQuestionID(cursor.getString(cursor
                            .getColumnIndex("questionID")));

                    rs.add(bean);
                }
                // The cursor is closed after a normal read; the finally block closes it only if an
                // exception left it open.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rs;
    }

    @Override
    public void onClick(View v) {
        // Tapping the search field opens the group search screen instead of editing in place.
        if (v == circles_edt_search) {
            Intent intent = new Intent(mContext, CircleSearchActivity.class);
            putDataToIntent(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The clicked row is looked up in templist. A tap on the footer gives a position one past
        // the data, and the empty catch swallows the resulting exception. The chat opens only
        // after ToolsUtil.isLogin reports a logged-in user, with a prompt message given for the
        // other case.
        try {
            CircleBean circleBean = templist.get(position);
            if (circleBean == null) {
                return;
            }
            boolean isLogin = ToolsUtil.isLogin(mContext,
                    "您还没有登录，无法加入聊天，请先登录！", 0);
            if (isLogin)
                openSingleChat(circleBean);
        } catch (Exception e) {

        }

    }

    private void openSingleChat(CircleBean circleBean) {
    }

    /**
     * 把 templist 的元素追加到 list 后返回 list
     *
     * @param list
     * @param templist
     */
    private ArrayList<CircleBean> addList(ArrayList<CircleBean> list,
                                          ArrayList<CircleBean> templist) {
        for (int i = 0; i < templist.size(); i++) {
            list.add(templist.get(i));
        }
        return list;
    }

    /**
     * Opens the picker at startup when the stored preference asks for it, wires grid taps, and
     * starts the category request.
     */
    private void initClassView() {
        class_view.setOnClickListener(this);
        boolean groupClass = SharedUtil.isGroupClass(mContext);
        if (groupClass) {
            class_view.setVisibility(View.VISIBLE);
            setTitleGroupShow();
        } else {
            class_view.setVisibility(View.GONE);
        }
        gv_all_class = (GridView) class_view.findViewById(R.id.gv_all_class);
        gv_all_class.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Moves the tapped category to the front: tapping C in [A, B, C] gives [C, A, B].
                // The new order is saved, the tabs are rebuilt with it, index is reset to 0 and
                // page 1 of that category is loaded.
                try {
                    if (SharedUtil.isGroupClass(mContext)) {
                        SharedUtil.setGroupClass(mContext, false);
                    }
                    BookTypeBean bean = localList.get(position);
                    localList.remove(bean);
                    ArrayList<BookTypeBean> newList = new ArrayList<BookTypeBean>();
                    newList.add(bean);
                    newList.addAll(localList);
                    localList = newList;
                    allAdapter.setList(localList);
                    allAdapter.notifyDataSetChanged();
                    ll_gridtableLayout.removeAllViews();
                    SharedUtil.setGroupLocalClass(mContext,
                            URL.GetGroupCategory, localList);
                    addTabView(ll_gridtableLayout, localList);
                    tempClass = localList.get(0).getId();
                    index = 0;
                    searchList(tempClass);
                    iv_cache_pic.setVisibility(View.VISIBLE);
                    // After 100 ms the picker is copied into iv_cache_pic. The copy is taken
                    // before the picker is set GONE, because a GONE view draws nothing. The copy
                    // is then animated toward the tab strip so the picker appears to shrink into
                    // it.
                    iv_cache_pic.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            class_view.setDrawingCacheEnabled(true);
                            Bitmap bitmap = Bitmap.createBitmap(class_view.getDrawingCache());
                            class_view.destroyDrawingCache();
                            iv_cache_pic.setImageBitmap(bitmap);
                            class_view.setVisibility(View.GONE);
                            setTitleGroupHide(localList.get(0).getName());

                            int[] icondst = new int[2];
                            iv_cache_pic.getLocationOnScreen(icondst);
                            int[] linedst = new int[2];
                            ll_gridtableLayout.getLocationOnScreen(linedst);
                            // The snapshot's centre is moved to a point 50 px right of the tab
                            // strip's left edge, halfway down it. For example, a centre at (540,
                            // 900) and a strip at (0, 200) that is 80 px tall give a target of
                            // (50, 240), a shift of (-490, -660).
                            int xx = icondst[0] + iv_cache_pic.getWidth() / 2;
                            int yy = icondst[1] + iv_cache_pic.getHeight() / 2;
                            int x = linedst[0] + 50;
                            int y = linedst[1] + ll_gridtableLayout.getHeight() / 2;
                            Animation translateAnimation = new TranslateAnimation(0, x - xx, 0, y - yy);
                            // The snapshot scales to zero around its own centre and fades to half
                            // alpha over the same 1000 ms, while fillAfter holds the final frame
                            // until the end listener hides the image.
                            Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
                            translateAnimation.setDuration(1000);
                            scaleAnimation.setDuration(1000);
                            alphaAnimation.setDuration(1000);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(scaleAnimation);
                            animationSet.addAnimation(translateAnimation);
                            animationSet.addAnimation(alphaAnimation);
                            animationSet.setFillAfter(true);
                            animationSet.setAnimationListener(new AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    iv_cache_pic.setVisibility(View.GONE);
                                }
                            });
                            iv_cache_pic.setAnimation(animationSet);
                            animationSet.startNow();
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same container as tabContainerLayout, so addTabView and initCategory both place tabs in
        // this strip.
        ll_gridtableLayout = (LinearLayout) findViewById(R.id.tab_container);

        Map<String, String> parms = new HashMap<String, String>();
        PostResquest.LogURL("接口", URL.GetGroupCategory, parms, "获取学友群分类");
        // The category request sends no parameters. The total count is stored so endQuerry can
        // show it.
        SCApplication.mQueue.add(new PostResquest(parms,
                Method.POST, URL.GetGroupCategory,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        arg0 = NetUtil.JSONTokener(arg0);
                        allList = ParserJson.GetGroupCategory(arg0);
                        groupCount = ParserJson.getGroupCategoryCount(arg0);
                        SharedUtil.setGroupLocalClassCount(mContext,
                                URL.GetGroupCategory, groupCount);
                        endQuerry();
                    }

                }, new Response.ErrorListener() {

            // On failure, endQuerry still runs, so stored categories are shown and loaded without
            // the server list.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                endQuerry();
            }
        }));
    }

    /**
     * Total category count from the last successful category response, stored through SharedUtil
     * for the picker label.
     */
    private int groupCount;

    /**
     * Starts from the stored list and merges in the server list only when that list is non-empty.
     * When the result is empty, no grid, tabs or group load are set up.
     */
    private void endQuerry() {
        localList = SharedUtil.getGroupLocalClass(mContext, URL.GetGroupCategory);
        if (null != allList && 0 < allList.size()) {
            localList = SharedUtil.combineGroup(allList, localList);
        }
        if (null != localList && 0 < localList.size()) {
            allAdapter = new ClassAdapter(mContext, localList);// 全部班级adapter
            gv_all_class.setAdapter(allAdapter);
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) gv_all_class
                    .getLayoutParams();
            // Three grid columns, so rows are rounded up: 7 categories give (7 + 2) / 3 = 3 rows.
            // The height is then 3 × 45 dp of cells plus 4 × 2 dp of spacing, 143 dp in all.
            int gridRow = (localList.size() + 2) / 3;
            params.height = gridRow * DensityUtil.dip2px(mContext, 45) + (gridRow + 1) * DensityUtil.dip2px(mContext, 2);
            gv_all_class.setLayoutParams(params);
            topRightTitle.setText("(共"
                    + SharedUtil.getGroupLocalClassCount(mContext,
                    URL.GetGroupCategory) + "个)");

            SharedUtil.setGroupLocalClass(mContext, URL.GetGroupCategory,
                    localList);
            ll_gridtableLayout.removeAllViews();
            addTabView(ll_gridtableLayout, localList);
            // index keeps its previous value here, so the load fails if index is not smaller than
            // the merged list's size.
            searchList(localList.get(index).getId());
        }
    }



    /**
     * 班级
     *
     * @param gridtableLayout
     * @param classlist
     */
    private void addTabView(LinearLayout gridtableLayout,
                            ArrayList<BookTypeBean> classlist) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < classlist.size(); i++) {
            BookTypeBean bean = classlist.get(i);
            if (i == 0) {
                bean.setIscheck(1);
            } else {
                bean.setIscheck(0);
            }
            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.item_calss_tab, null);
            holder.item_tv_class_bottom = (TextView) view
                    .findViewById(R.id.item_tv_class_bottom);
            holder.item_tv_class = (TextView) view
                    .findViewById(R.id.item_tv_class);
            holder.bean = bean;
            holder.item_tv_class.setText(bean.getName());
            if (bean.getIscheck() == 1) {
                holder.item_tv_class.setTextColor(getResources().getColor(
                        R.color.red_class));
                // While the picker covers the screen, its own title stays; the front category's
                // title is shown only once the picker is hidden.
                if (class_view.getVisibility()==View.GONE) {
                    topTitle.setText(bean.getName()+ToolsUtil.getResString(this,R.string.text_xueyouquan));
                }
            } else {
                holder.item_tv_class_bottom.setVisibility(View.INVISIBLE);
                holder.item_tv_class.setTextColor(getResources().getColor(
                        R.color.info_grey_light));
            }
            view.setOnClickListener(new OnClickListener() {

                // A tap on the already checked tab does nothing. Otherwise every sibling tab is
                // restyled, checked flags move to the tapped bean, and index becomes the tapped
                // child's position. A failure on one child is skipped so the others still update.
                // Then page 1 of the tapped category loads.
                @Override
                public void onClick(View v) {
                    @SuppressWarnings({"rawtypes", "unchecked"})
                    ViewHolder holder = (ViewHolder) v.getTag();

                    if (holder.bean == null || holder.bean.getIscheck() == 1) {
                        return;
                    }
                    LinearLayout tabLayout = (LinearLayout) v.getParent();
                    for (int i = 0; i < tabLayout.getChildCount(); i++) {
                        try {
                            View child = tabLayout.getChildAt(i);
                            @SuppressWarnings({"rawtypes", "unchecked"})
                            ViewHolder holderItem = (ViewHolder) child.getTag();
                            if (child == v) {
                                holderItem.item_tv_class_bottom
                                        .setVisibility(View.VISIBLE);
                                holderItem.item_tv_class
                                        .setTextColor(getResources()
                                                .getColor(R.color.red_class));
                                holderItem.bean.setIscheck(1);
                                topTitle.setText(holderItem.bean.getName()+ToolsUtil.getResString(mContext,R.string.text_xueyouquan));
                                index=i;
                            } else {
                                holderItem.item_tv_class_bottom
                                        .setVisibility(View.INVISIBLE);
                                holderItem.item_tv_class
                                        .setTextColor(getResources().getColor(
                                                R.color.info_grey_light));
                                holderItem.bean.setIscheck(0);
                            }
                            child.setTag(holderItem);
                        } catch (Exception e) {
                        }
                    }
                    String id = holder.bean.getId();
                    tempClass = id;
                    searchList(tempClass);
                }
            });
            view.setTag(holder);
            gridtableLayout.addView(view);
        }

    }

    /**
     * 获取学友群
     *
     * @param rootId
     */
    private void searchList(final String rootId) {

        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mContext, "正在读取群信息...", true, null);
            pd.setCanceledOnTouchOutside(true);
        }

        // isLoading stays true until one second after the response, success or error, has been
        // handled.
        isLoading = true;
        pageIndex = 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", pageSize + "");
        params.put("pageindex", pageIndex + "");
        params.put("rootId", rootId);

        SCApplication.mQueue.add(new PostResquest(params, Method.POST,
                URL.GetGroupById, new Response.Listener<String>() {

            @Override
            public void onResponse(final String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                templist = ParserJson.getCirclesParser(jsonString);
                if (templist != null && templist.size() > 0) {
                    list = templist;
                    circleAdapter.setList(list);
                    circleAdapter.notifyDataSetChanged();
                    // The next page to fetch becomes 2, for updateList.
                    pageIndex++;
                } else {
                    list = new ArrayList<CircleBean>();
                    circleAdapter.setList(list);
                    circleAdapter.notifyDataSetChanged();
                    DialogUtil.showToast(mContext, "暂无群信息");
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                sc_view.setRefreshing(false);
                sc_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                PostResquest.showError(mContext);
                sc_view.setRefreshing(false);
                sc_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);
            }
        }));
    }

    /**
     * Fetches page pageIndex for a category and appends it to list. It shows the footer spinner
     * meanwhile and hides it 200 ms after the response. An empty page leaves pageIndex unchanged
     * and shows a bottom-reached notice.
     */
    private void updateList(final String rootId) {
        isLoading = true;
        ll_loading.setVisibility(View.VISIBLE);
        iv_reflsh.setVisibility(View.VISIBLE);
        tv_loading.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", pageSize + "");
        params.put("pageindex", pageIndex + "");
        params.put("rootId", rootId);
        SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.GetGroupById, new Response.Listener<String>() {

            @Override
            public void onResponse(final String arg0) {

                String jsonString = NetUtil.JSONTokener(arg0);
                templist.clear();
                templist = ParserJson.getCirclesParser(jsonString);
                if (templist != null && templist.size() > 0) {
                    list = CiecleActivity.this.addList(list, templist);
                    circleAdapter.setList(list);
                    circleAdapter.notifyDataSetChanged();
                    // Moves to the next page only when rows arrived, so a repeat after an empty
                    // page asks for the same page.
                    pageIndex++;
                } else {
                    DialogUtil.showToast(mContext, "已经到底了");
                }
                sc_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                        ll_loading.setVisibility(View.GONE);
                        iv_reflsh.setVisibility(View.GONE);
                        tv_loading.setVisibility(View.GONE);
                        if (list == null || list.size() == 0) {
                            int bottom = mListViewFooter.getBottom();
                            int bottom2 = sc_view.getBottom();
                            int h = DensityUtil.dip2px(mContext, 12);
                        }
                    }
                }, 200);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
                sc_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                        ll_loading.setVisibility(View.GONE);
                        iv_reflsh.setVisibility(View.GONE);
                        tv_loading.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }));
    }

    /**
     * Tag attached to each tab in addTabView, tying the category bean to its label and underline
     * views.
     */
    public class ViewHolder {
        BookTypeBean bean;
        TextView item_tv_class;
        TextView item_tv_class_bottom;
    }

    /**
     * Back closes an open picker instead of the activity when categories exist, and clears the
     * preference that reopens it at startup. Otherwise it finishes.
     */
    @Override
    public void onBackPressed() {
        int visibility = class_view.getVisibility();
        if (visibility==View.VISIBLE) {

            if (localList!=null&&localList.size()>0) {

                if (SharedUtil.isGroupClass(mContext)) {
                    SharedUtil.setGroupClass(mContext, false);
                }
                class_view.setVisibility(View.GONE);
                setTitleGroupHide(localList.get(0).getName());
            }else{
                finish();
                class_view.setVisibility(View.GONE);
                setTitleGroupHide("");
            }
        }else{
            finish();
        }

    }

    /**
     * Passes the selected tab position and the title text to the started screen, then starts it
     * from this activity.
     */
    public void putDataToIntent(Intent intent) {

        intent.putExtra("index", index);
        intent.putExtra("LEFT_TITLE", ToolsUtil.getResString(this,R.string.text_xueyouquan));
        mContext.startActivity(intent);

    }

    /**
     * Per-tab record built by initCategory: position, category id and name, plus the two views
     * restyled on selection.
     */
    public class TabBean{
        public int index;
        public TextView textView;
        public TextView lineView;
        public String id;
        public String name;

    }

}
