/*
 * Shows books grouped by category in a horizontal pager with one page per category, plus a panel
 * that slides up from the bottom and lists every category. Categories are read from the cache
 * first and then requested from the server, and both paths go through initData, which fills the
 * category grid and builds or rebuilds the pager. Each pager page borrows one of three shared
 * inflated views, and setItemView binds a fresh ViewHolder that carries that page's paging state.
 * A page fills from its cached first page or through searchList, and scrolling to the bottom asks
 * for further pages through LoadMoreHandler and updateList. Every request goes through the shared
 * Volley queue, tagged with either this activity or a view's hash code so that later calls can
 * cancel it.
 */
package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SearchNewActivity;
import com.alrovia.adapter.AllEbookClassAdapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.LatestBookPagerTabStrip;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;
import com.alrovia.view.ToggleScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBookEditActivity extends BasePermissionActivity
{
    /**
     * Screen metrics read once in onCreate; they give the category grid's column count and the
     * distance for the panel's slide animations.
     */
    private DisplayMetrics dMetrics;

    private TextView topTitle;

    private ImageView iv_top_left;

    private TextView top_right;

    private ImageView iv_close_class;

    private View class_view;

    private View floating_btn;

    private ImageView circle_tv_moreclasses;

    private ToggleScrollViewPager viewpager;

    private LatestBookPagerTabStrip pagertab;

    public static final int DELAY_MESSAGE = 1;

    protected static final int LOAD_MORE = 0;

    protected static boolean msgLock;

    private AllEbookClassAdapter allAdapter;

    private NoScrollGridView gv_all_class;

    /**
     * Static so the static helpers and LoadMoreHandler can reach a Context; onDestroy clears it
     * only while it still refers to the instance being destroyed.
     */
    private static Activity mContext;

    /**
     * Category id from the "id" intent extra, 0 when absent; setViewPage uses it once to choose
     * the page shown first.
     */
    private int id = 0;

    private MyProgressDialog pd;

    private int index = 0;
    
    /**
     * Stays true until setViewPage has handled a non-empty category list, so the initial page is
     * chosen only once even when the pager is rebuilt.
     */
    private Boolean firstLoad = true;

    private BookPagerAdapter bookAdapter;

    private TextView tv_class_num;

    /**
     * Shared by every page and request; setItemView overwrites the default of 10 with five rows'
     * worth of columns each time it binds a page.
     */
    private static int pageSize = 10;

    /**
     * Starts as "-1" and is rewritten to the first category on each initData, then to the current
     * page's category whenever the pager's scroll state changes.
     */
    private String tempClass = "-1";

    private ArrayList<BookTypeBean> allList; // 从网络获取的全部分类

    /**
     * The categories from localList minus any whose id is "0"; this list backs the all-categories
     * grid, so grid positions index into it, not into localList.
     */
    private List<BookTypeBean> allClassList;

    private ArrayList<BookTypeBean> localList; // 如果没有网络，设置为本地获取的分类

    /**
     * Static copy of the screen width in pixels, set in onCreate before any page is bound, and
     * used by setItemView to size book columns.
     */
    private static int screenWidth;

    private static float W_H = 0.71428573F;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_book_edit);
        // Assigned first because the progress dialog, the metrics lookup and every click handler
        // below read mContext.
        mContext = this;
        id = getIntent().getIntExtra("id", 0);
        pd = new MyProgressDialog(mContext);
        dMetrics = mContext.getResources().getDisplayMetrics();
        screenWidth = dMetrics.widthPixels;

        //分割
        View divider = findViewById(R.id.view_divider);
        divider.setVisibility(View.GONE);

        View friend_top = findViewById(R.id.top_view);
        topTitle = (TextView)friend_top.findViewById(R.id.top_title);
        topTitle.setText("最新出书");

        iv_top_left = (ImageView)friend_top.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ImageView top_right = (ImageView)friend_top.findViewById(R.id.iv_top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SearchNewActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(intent);
            }
        });
        friend_top.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

        floating_btn = findViewById(R.id.floating_btn);
        floating_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the editor only when ToolsUtil.isLogin returns true for this context.
                if (ToolsUtil.isLogin(mContext, null, 0))
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MyEditBookActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    mContext.startActivity(intent);
                }
            }
        });
        // 点击顶部栏时当前页滚回顶部
        friend_top.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // getPrimaryItem returns whatever view was last passed to setPrimaryItem;
                    // before the pager has done that it is null, and the resulting exception is
                    // caught below.
                    BookPagerAdapter adapter = (BookPagerAdapter)viewpager.getAdapter();
                    View view = adapter.getPrimaryItem();

                    ObservableScrollView classview = (ObservableScrollView)view.findViewById(R.id.sc_class_view);
                    if (classview != null)
                    {
                        classview.smoothScrollTo(0, 0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        class_view = findViewById(R.id.class_view);

        // Order matters: initData needs gv_all_class from initClassView and viewpager/pagertab
        // from initViews. It first runs on cached categories, then again from requestData's
        // callbacks.
        initViews();
        initClassView();
        initData();
        requestData();
    }

    /**
     * Only requests tagged with the activity itself, that is the category request, are dropped
     * here; page requests carry view hash codes as tags.
     */
    @Override
    protected void onDestroy()
    {
        SCApplication.mQueue.cancelAll(this);
        // Another instance may already have replaced the static reference, and that one must be
        // left in place.
        if (mContext == this)
        {
            mContext = null;
        }
        super.onDestroy();
    }

    /**
     * 获取课程分类
     */
    private void requestData()
    {

        Map<String, String> param = new HashMap<String, String>();

        // Posts an empty parameter map; the top-level category list is the only data asked for.
        PostResquest.LogURL("接口", URL.bookGetTopCategory, param, "获取软件产品制作分类");
        PostResquest resquest = new PostResquest(param, Request.Method.POST, URL.bookGetTopCategory,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String arg0)
                    {
                        // A successful parse stores the list in allList, and the initData call
                        // that follows then prefers it over the cache.
                        String json = NetUtil.JSONTokener(arg0);
                        allList = ParserJson.GetBookTopCategory(json);
                        initData();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        PostResquest.showError(mContext);
                        // On failure allList stays as it was, so initData works from the cached
                        // list again and, once a pager exists, does not rebuild it.
                        initData();

                    }
                });

        // Tagging with the activity lets onDestroy cancel this request if the screen closes before
        // it answers.
        resquest.setTag(this);
        SCApplication.mQueue.add(resquest);
    }

    private void initViews()
    {

        circle_tv_moreclasses = (ImageView)findViewById(R.id.circle_tv_moreclasses);
        circle_tv_moreclasses.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Made visible before animating, then moved from one screen height below its place
                // (fromY = heightPixels) up to its resting position over 500 ms.
                class_view.setVisibility(View.VISIBLE);
                try
                {
                    int height = dMetrics.heightPixels;
                    Animation shuru_mAnimation = new TranslateAnimation(0, 0, height, 0);
                    shuru_mAnimation.setDuration(500);
                    class_view.startAnimation(shuru_mAnimation);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        viewpager = (ToggleScrollViewPager)findViewById(R.id.viewpager);
        viewpager.setScrollable(false);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int arg0)
            {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {}

            @Override
            public void onPageScrollStateChanged(int position)
            {
                // Reads the category for the current page from localList, so it assumes the pager
                // was built from that same list.
                tempClass = localList.get(viewpager.getCurrentItem()).getId();

            }
        });
        pagertab = (LatestBookPagerTabStrip)findViewById(R.id.pagertab);

    }

    /**
     * 初始化全部类别面板
     */
    private void initClassView()
    {
        try
        {
            // A click listener makes the panel clickable, so taps on its blank areas are consumed
            // there instead of reaching the pager beneath.
            class_view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {}
            });
            TextView title = (TextView)class_view.findViewById(R.id.tv_hot_class);
            title.setText("全部类别");

            class_view.findViewById(R.id.ll_class_bottom).setVisibility(View.GONE);
            iv_close_class = (ImageView)class_view.findViewById(R.id.iv_close_class);
            iv_close_class.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        int height = dMetrics.heightPixels;
                        // The reverse slide, from the resting position down by one screen height;
                        // the listener hides the panel only after the animation ends, so it stays
                        // visible while moving.
                        Animation shuru_mAnimation = new TranslateAnimation(0, 0, 0, height);
                        shuru_mAnimation.setDuration(500);
                        shuru_mAnimation.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {}

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {}

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                class_view.setVisibility(View.GONE);
                            }
                        });
                        class_view.startAnimation(shuru_mAnimation);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            gv_all_class = (NoScrollGridView)class_view.findViewById(R.id.gv_all_class);
            gv_all_class.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    try
                    {
                        int height = dMetrics.heightPixels;
                        Animation shuru_mAnimation = new TranslateAnimation(0, 0, 0, height);
                        shuru_mAnimation.setDuration(500);
                        shuru_mAnimation.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {}

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {}

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                class_view.setVisibility(View.GONE);
                            }
                        });
                        // The panel starts sliding away while the chosen category is handled in
                        // the same call below.
                        class_view.setAnimation(shuru_mAnimation);
                        class_view.startAnimation(shuru_mAnimation);
                        // A category with children opens SubEBookClassActivity with its id and
                        // name; other categories switch this screen's pager instead.
                        if (allClassList.get(arg2).getHaveChild())
                        {
                            Intent intent = new Intent();
                            intent.setClass(mContext, SubEBookClassActivity.class);
                            intent.putExtra("id", allClassList.get(arg2).getId());
                            intent.putExtra("name", allClassList.get(arg2).getName());
                            mContext.startActivity(intent);

                        }
                        else
                        {
                            // The pager page is one past the grid position: picking the third grid
                            // item (arg2 = 2) shows page 3 and scrolls the tab strip by 2 ×
                            // dip2px(60).
                            viewpager.setCurrentItem(arg2 + 1, false);
                            pagertab.scrollTo(arg2 * DensityUtil.dip2px(mContext, 60), 0);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initData()
    {
        try
        {
            // The cached list is always loaded, and a non-empty network result in allList replaces
            // it; when both are empty nothing below runs.
            localList = SharedUtil.getBookTopCategory(mContext, URL.bookGetTopCategory);
            if (allList != null && allList.size() > 0)
            {
                localList = allList;
            }
            if (localList != null && localList.size() > 0)
            {
                allClassList = new ArrayList<BookTypeBean>();
                for (BookTypeBean item : localList)
                {
                    // Entries with id "0" are left out of the all-categories grid but stay in
                    // localList and therefore in the pager.
                    if (!"0".equals(item.getId()))
                    {
                        allClassList.add(item);
                    }
                }
                allAdapter = new AllEbookClassAdapter(mContext, allClassList);
                // The column count is the screen width divided by the pixel width of 170 dp; a
                // 1080-pixel screen where dip2px(170) gives 510 gets 2 columns.
                int num = dMetrics.widthPixels / DensityUtil.dip2px(mContext, 170);
                gv_all_class.setNumColumns(num);
                gv_all_class.setAdapter(allAdapter);

                // 刷新缓存
                SharedUtil.setBookTopCategory(mContext, URL.bookGetTopCategory, localList);
                // The first call creates the pager. Categories arriving later from the network
                // rebuild it, keeping the current category, because getCount is fixed when the
                // adapter is built.
                tempClass = localList.get(0).getId();
                // True on the first successful call, and on any later call that chose the network
                // list; a cache-only call after the pager exists leaves it alone.
                if (bookAdapter == null || localList == allList)
                {
                    // The id of the page currently shown is read from the old adapter before
                    // setViewPage replaces it.
                    String currentId = bookAdapter == null ? null
                            : bookAdapter.list.get(viewpager.getCurrentItem()).getId();
                    setViewPage();
                    // After rebuilding, moves to the page whose id matches the previously shown
                    // category; when nothing matches, the page chosen by setViewPage stays.
                    for (int i = 0; currentId != null && i < localList.size(); i++)
                    {
                        if (currentId.equals(localList.get(i).getId()))
                        {
                            viewpager.setCurrentItem(i, false);
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加ViewPage
     */
    private void setViewPage()
    {
        try
        {
            List<View> viewList = new ArrayList<View>();
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only three page views are inflated; BookPagerAdapter reuses them in turn for every
            // category.
            for (int i = 0; i < 3; i++)
            {
                View view = null;
                view = inflater.inflate(R.layout.item_calss_view_grid, null);
                viewList.add(view);
            }
            // The adapter takes its page count from localList's size at this moment, which is why
            // a changed list needs a new adapter.
            bookAdapter = new BookPagerAdapter(viewList, localList);
            viewpager.setAdapter(bookAdapter);
            pagertab.setViewPager(viewpager);

            if (firstLoad)//只有第一次加载滚到选中的页面
            {
                if (localList != null && localList.size() > 0)
                {
                    for (int i = 0; i < localList.size(); i++)
                    {
                        // Parses each category id as an int; a non-numeric id throws, the outer
                        // catch ends the method, and firstLoad stays true. When several ids match,
                        // the last one wins.
                        if (Integer.parseInt(localList.get(i).getId()) == id)
                        {
                            index = i;
                        }
                    }
                    // A category that has children is not opened directly, so the pager stays on
                    // its default first page.
                    if (!localList.get(index).getHaveChild())
                    {
                        viewpager.setCurrentItem(index, false);
                    }
                    firstLoad = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Linear search by id; any exception while scanning is caught and the method answers false.
     */
    private static boolean isExsist(ArrayList<EditBookBean> original, int id)
    {
        boolean has = false;
        try
        {
            for (int index = 0; index < original.size(); index++)
            {
                if (original.get(index).id == id)
                {
                    has = true;
                    break;
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return has;
    }

    /**
     * Appends nowList onto original in place and returns that same list; with no original list it
     * returns nowList itself.
     */
    private static ArrayList<EditBookBean> addList(ArrayList<EditBookBean> original,
            ArrayList<EditBookBean> nowList)
    {
        ArrayList<EditBookBean> backList = null;
        backList = original;
        if (original == null)
        {
            return nowList;
        }

        try
        {
            boolean add = false;
            // Items are skipped while they already exist; once one is new, it and every later item
            // are appended without checking. Original ids [1,2,3] with now [3,4,5] give
            // [1,2,3,4,5].
            for (int i = 0; i < nowList.size(); i++)
            {
                if (add)
                {
                    backList.add(nowList.get(i));
                }
                else
                {

                    if (!isExsist(original, nowList.get(i).id))
                    {
                        backList.add(nowList.get(i));
                        add = true;
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return backList;
    }

    /**
     * Requests page holder.pageIndex of the holder's category and merges it into the grid;
     * LoadMoreHandler calls it with the holder's grid view as v.
     */
    private static void updateList(final View v, final BookPagerAdapter.ViewHolder holder)
    {
        try
        {
            // Requests are tagged with the hashCode of the view passed in, and cancelAll only
            // drops queued requests carrying an equal tag. This call passes the grid view while
            // searchList passes the page view; searchList cancels both kinds.
            SCApplication.mQueue.cancelAll(v.hashCode());
            Logger.e("取消接口", v.hashCode() + "");
            // Set before the request so LoadMoreHandler and the scroll listener ignore further
            // load-more triggers until a callback clears it.
            holder.isLoading = true;
            Map<String, String> param = new HashMap<String, String>();
            // pageIndex is the next page to fetch: 1 after the first page came from the cache or
            // from searchList.
            param.put("pageIndex", holder.pageIndex + "");
            param.put("pageSize", pageSize + "");
            String id = holder.bookTypeBean.getId();
            // The id "-1" sends no category parameter, so the request covers all categories.
            if (!id.equals("-1"))
            {
                param.put("ebookToolCategoryId", id);
            }
            PostResquest.LogURL("", URL.GetEBookDetail, param, "电子书加载第" + (holder.pageIndex + 1) + "页");
            PostResquest ar = new PostResquest(param, Request.Method.POST, URL.GetEBookDetail,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String arg0)
                        {
                            String json = NetUtil.JSONTokener(arg0);
                            ArrayList<EditBookBean> nowList = ParserJson.getEditBookList(json);
                            try
                            {

                                if (nowList != null && nowList.size() > 0) // 本次有请求结果
                                {
                                    // Advances only when items came back, so a failed or empty
                                    // response asks for the same page next time.
                                    holder.pageIndex++;
                                    ArrayList<EditBookBean> list = addList(holder.adapter.getList(), nowList);
                                    holder.adapter.setList(list);
                                    holder.adapter.notifyDataSetChanged();

                                }
                                else
                                {
                                    // An empty page marks the category as finished; only
                                    // searchList resets this flag.
                                    holder.isend = true;
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Cleared even when parsing or merging threw, so a failure does not
                            // block later load-more attempts.
                            holder.isLoading = false;

                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError arg0)
                        {
                            try
                            {
                                PostResquest.showError(mContext);
                                holder.isLoading = false;

                            }
                            catch (Exception e)
                            {}
                        }
                    });
            // Tagged with the grid view's hash code, the same value cancelled at the top of this
            // method and by searchList.
            ar.setTag(v.hashCode());
            SCApplication.mQueue.add(ar);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Throttles load-more requests with two messages: LOAD_MORE starts a request and schedules
     * DELAY_MESSAGE 300 ms later to release the static msgLock. While the lock is held, LOAD_MORE
     * from any page is ignored.
     */
    public static class LoadMoreHandler extends Handler
    {
        private BookPagerAdapter.ViewHolder holder;

        public LoadMoreHandler(BookPagerAdapter.ViewHolder holder)
        {
            super();
            this.holder = holder;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == LOAD_MORE)
            {
                // Also ignored when this category already hit its end or a request is still in
                // flight.
                if (msgLock || holder.isend || holder.isLoading)
                {
                    return;
                }
                if (!msgLock)
                {
                    msgLock = true;
                    updateList(holder.classlist_view, holder);
                }
                // Sent through the holder's own handler, which is this instance, so the lock is
                // released by this handleMessage after 300 ms.
                holder.loadMoreHandler.sendEmptyMessageDelayed(DELAY_MESSAGE, 300);
            }
            else if (msg.what == DELAY_MESSAGE)
            {
                // The lock is static, so releasing it here reopens load-more for every page, not
                // just this holder's.
                msgLock = false;
            }
        }
    };

    /**
     * Supplies one page per category in the list given at construction, spreading them over three
     * shared views; each instantiation rebinds the view through setItemView.
     */
    public class BookPagerAdapter extends PagerAdapter
    {
        private List<View> viewList;

        private ArrayList<BookTypeBean> list;

        private int size;
        private View mCurrentView;
        /**
         * size is fixed here; later list changes through setList do not change the page count.
         */
        public BookPagerAdapter(List<View> viewList, ArrayList<BookTypeBean> list) // 构造方法，参数是我们的页卡，以及一个容器
        {
            this.viewList = viewList;
            this.list = list;
            this.size = list.size();
        }

        /**
         * Replaces the list used for titles and binding without changing the fixed page count.
         */
        public void setList(ArrayList<BookTypeBean> list)
        {
            this.list = list;
        }

        /**
         * Returns the activity's current localList, not this adapter's own list field.
         */
        public ArrayList<BookTypeBean> getList()
        {
            return localList;
        }

        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount()
        {
            return size; // 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Remembers the page view the pager reports as primary so the top-bar click can scroll it
         * back to the top.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {  
            mCurrentView = (View)object;  
        }  

        public View getPrimaryItem() {  
            return mCurrentView;  
        }  
        /**
         * Page n uses view n % 3: page 4 takes view 1, which page 1 was using. Because destroyItem
         * keeps views attached, the view is first detached from its parent and then bound afresh.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) // 这个方法用来实例化页卡
        {
            try
            {
                if (viewList.get(position % viewList.size()).getParent() != null)
                {
                    container.removeView((viewList.get(position % viewList.size())));
                }
                container.addView(viewList.get(position % viewList.size()));
                setItemView(viewList.get(position % viewList.size()), list.get(position));
                return viewList.get(position % viewList.size());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Binds one page view to a category: builds a new ViewHolder with its own LoadMoreHandler,
         * sizes the grid, loads cached or fresh data, and wires pull-to-refresh and bottom-scroll
         * load-more. Each rebind replaces the listeners set on that shared view.
         */
        @SuppressLint("InlinedApi")
        private void setItemView(final View view, final BookTypeBean bookTypeBean)
        {
            try
            {
                // A new holder per bind means paging state starts over whenever a view is reused
                // for a page.
                final ViewHolder holder = new ViewHolder();
                holder.loadMoreHandler = new LoadMoreHandler(holder);
                holder.bookTypeBean = bookTypeBean;

                holder.sc_view = (SwipeRefreshLayout)view.findViewById(R.id.sc_view);

                holder.isend = false;

                holder.classlist_view = (NoScrollGridView)view.findViewById(R.id.classgrid_view);
                holder.sc_class_view = (ObservableScrollView)view.findViewById(R.id.sc_class_view);

                holder.sc_class_view.scrollTo(0, 0);

                // With screenWidth 1080 and dip2px giving 360, 32 and 10 for 120, 32 and 10 dp:
                // numColumn = 3 and itemWidth = (1080 − 32 − 10 × 2) / 3 = 342, leaving one gap
                // between each pair of columns.
                int numColumn = screenWidth / DensityUtil.dip2px(mContext, 120);
                int itemWidth =
                        (screenWidth - DensityUtil.dip2px(mContext, 32) - DensityUtil.dip2px(mContext, 10)
                                * (numColumn - 1))
                                / numColumn;

                holder.classlist_view.setColumnWidth(itemWidth);
                holder.classlist_view.setNumColumns(numColumn);
                holder.classlist_view.setGravity(Gravity.CENTER);
                holder.classlist_view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                ArrayList<EditBookBean> originalList =
                        SharedUtil.getBookClassList(mContext, bookTypeBean.getId());
                // Five rows per page; three columns give pageSize 15, and that value also feeds
                // every later request because the field is static.
                pageSize = numColumn * 5;
                // 缓存恰好是一整页时直接使用缓存，否则重新请求
                if (originalList.size() == pageSize && originalList.size() != 0)
                {
                    // The cache holds exactly one full page, so the next page to request is 1 and
                    // no request is made now.
                    holder.pageIndex = 1;
                }
                else
                {
                    // A short, empty or overfull cache triggers a fresh first-page request
                    // instead; the cached items still fill the grid until it returns.
                    searchList(view, holder);
                }
                
                holder.sc_view.setColorSchemeResources(android.R.color.holo_green_dark,
                        android.R.color.holo_green_light, android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);

                holder.sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        searchList(view, holder);
                    }
                });
                
                holder.sc_class_view.setScrollViewListener(new ScrollViewListener()
                {

                    // Fires load-more only when the bottom edge equals the content height exactly,
                    // that is when scrolled fully to the bottom.
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                            int oldy)
                    {
                        // 滚动到底部时加载更多
                        if (y + scrollView.getHeight() == scrollView.getChildAt(0).getMeasuredHeight())
                        {
                            if (holder.loadMoreHandler != null)
                            {
                                holder.loadMoreHandler.sendEmptyMessage(LOAD_MORE);
                            }
                        }
                    }
                });
                
                holder.classlist_view.setOnScrollListener(new AbsListView.OnScrollListener()
                {
                    int tempItem = 0;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        switch (scrollState)
                        {
                        // The image loader pauses while the grid is touched or flinging and
                        // resumes when it comes to rest.
                        case SCROLL_STATE_IDLE:
                            mImageLoader.resume();
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            mImageLoader.pause();
                            break;
                        case SCROLL_STATE_FLING:
                            mImageLoader.pause();
                            break;
                        default:
                            break;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount)
                    {

                        // total is one past the last visible item position; tempItem keeps the
                        // previous total between calls.
                        int total = firstVisibleItem + visibleItemCount;
                        if (!holder.isend && !holder.isLoading)
                        {
                            if (total > 0 && total - tempItem >= 0)
                            {
                                int i = holder.classlist_view.getAdapter().getCount();
                            }
                        }

                        tempItem = total;

                    }
                });
                // The adapter starts with the cached list, which may be empty, and is replaced or
                // extended as requests return.
                holder.adapter = new BookEditAdapter(mContext, originalList, mImageLoader, itemWidth);
                holder.classlist_view.setAdapter(holder.adapter);
                view.postInvalidate();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /**
         * A refresh restarts from page 0 and cancels requests still queued under this page view's
         * or its grid's tag. The result replaces the adapter list and, when not empty, is written
         * to the per-category cache that setItemView reads.
         */
        private void searchList(final View view, final ViewHolder holder)
        {
            try
            {
            	// Both tags are cancelled because searchList tags with the page view and
            	// updateList with the grid view.
            	SCApplication.mQueue.cancelAll(view.hashCode());
            	SCApplication.mQueue.cancelAll(holder.classlist_view.hashCode());
                // Paging starts over at page 0 and the end flag is cleared, so load-more works
                // again after a refresh.
                holder.pageIndex = 0;
                holder.isend = false;

                Map<String, String> param = new HashMap<String, String>();
                param.put("pageIndex", "0");
                param.put("pageSize", pageSize + "");
                String id = holder.bookTypeBean.getId();
                // Set before the request goes out, which blocks load-more until the delayed reset
                // in a callback.
                holder.isLoading = true;
                if (!id.equals("-1"))
                {
                    param.put("ebookToolCategoryId", id);
                }

                PostResquest.LogURL("接口", URL.GetEBookDetail, param, "按分类查询软件产品");
                PostResquest ar = new PostResquest(param, Request.Method.POST, URL.GetEBookDetail,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String arg0)
                            {

                                try
                                {

                                    String json = NetUtil.JSONTokener(arg0);
                                    ArrayList<EditBookBean> list = ParserJson.getEditBookList(json);

                                    if (list != null && list.size() > 0)
                                    {
                                        // After a non-empty first page, pageIndex becomes 1 and
                                        // the grid shows this list in place of the old one.
                                        holder.pageIndex++;
                                        holder.adapter.setList(list);
                                        holder.adapter.notifyDataSetChanged();
                                        // The raw JSON is stored per category id, and setItemView
                                        // later reads it back through getBookClassList.
                                        SharedUtil.setBookClassList(mContext, holder.bookTypeBean.getId(), json);

                                    }
                                    holder.sc_view.setRefreshing(false);
                                    // isLoading stays true for 500 ms after the spinner stops, so
                                    // LoadMoreHandler ignores LOAD_MORE messages during that time.
                                    holder.sc_view.postDelayed(new Runnable()
                                    {
                                        
                                        @Override
                                        public void run()
                                        {
                                            holder.isLoading = false;
                                        }
                                    }, 500);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError arg0)
                            {
                                // 请求错误
                                try
                                {
                                    PostResquest.showError(mContext);
                                    holder.sc_view.setRefreshing(false);
                                    holder.sc_view.postDelayed(new Runnable()
                                    {
                                        
                                        @Override
                                        public void run()
                                        {
                                            holder.isLoading = false;
                                        }
                                    }, 500);
                                }
                                catch (Exception e)
                                {}
                            }
                        });

                ar.setTag(view.hashCode());

                SCApplication.mQueue.add(ar);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Tab titles come from the category names; any failure, such as a position past the list's
         * end, yields an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            try
            {
                return "" + list.get(position).getName();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Pages are never removed from the container; instantiateItem detaches a shared view
         * itself before reusing it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}

        private ImageLoader mImageLoader = ImageLoader.getInstance();

        /**
         * Per-page state shared between the bound listeners, the request callbacks and
         * LoadMoreHandler for one category.
         */
        public class ViewHolder
        {
            public ObservableScrollView sc_class_view;

            public NoScrollGridView classlist_view;

            public BookEditAdapter adapter;

            /**
             * Next page number to request; 0 until a first page arrives or the cache supplies one.
             */
            public int pageIndex;

            public BookTypeBean bookTypeBean;

            /**
             * True while a request for this page is in flight, and for 500 ms after a searchList
             * response.
             */
            public boolean isLoading;

            LoadMoreHandler loadMoreHandler;

            /**
             * Set when a load-more returns no items; LoadMoreHandler then stops requesting until
             * searchList clears it.
             */
            protected boolean isend;
            
            public SwipeRefreshLayout sc_view;

        }

    }
}
