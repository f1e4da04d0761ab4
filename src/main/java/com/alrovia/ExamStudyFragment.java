/*
 * Builds a scrolling home screen of configurable content rows: a pull-to-refresh RecyclerView
 * whose row list initdata reads from a disk cache and querryBooks refreshes over Volley.
 * ModeTypeAdapter picks a layout from each row's numeric type id, and each setList call sends side
 * requests for ads, news, paper books, new books and videos; their results are patched into
 * placeholder rows found by getTypePosition. Book and live rows fetch the list for their selected
 * tab, cache it per adapter position and page it through grid ViewPagers that end in a "more" page
 * watched by MyPageChangeListener. Header buttons, an optional date-bound theme and a sliding help
 * panel are wired in onCreateView.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.BookPicAdapter;
import com.alrovia.adapter.LivePicAdapter;
import com.alrovia.adapter.VideoAdapter;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.LivingEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ModeTypeBean;
import com.alrovia.bean.PaperAdapter;
import com.alrovia.bean.PaperBookBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.bookeditor.GalleryViewPager;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.ClickCallback;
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
import com.alrovia.view.AutoScrollViewPager;
import com.alrovia.view.BounceBackViewPager;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.MyRecyclerView;
import com.alrovia.view.NoScrollGridView;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.ObservableHorizontalScrollView;
import com.alrovia.view.PullToRefreshView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// 新主页
public class ExamStudyFragment extends BaseFragment {
    /**
     * Pull-to-refresh container around the row list. Its refresh callback clears the adapter's
     * per-position tab caches and calls querryBooks(true). Every querryBooks outcome, whether
     * success, empty result or error, turns its spinner off.
     */
    private PullToRefreshView mRefreshViewReads;

    /**
     * Root view kept across onCreateView calls. It is inflated and its header widgets wired only
     * while it is null. initBookReads, initdata and the theme check still run on every call, so
     * each call builds a new ModeTypeAdapter on the same RecyclerView.
     */
    private View view;
    private TextView theme_tv_class;
    private ImageView iv_maintype;
    private EditText search_edt_search;
    private MyProgressDialog pd;
    /**
     * Screen width in pixels, read once in onCreate. ModeTypeAdapter's constructor divides by it
     * and derives every column count and cell width from it, so onCreate has to have run before
     * initBookReads creates the adapter. The fragment lifecycle calls onCreate before
     * onCreateView.
     */
    private int width;
    /**
     * Enter and exit animations for the news ViewFlipper of row type 90. They are loaded once in
     * onCreate and shared by every such row.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * True while the list is dragged or flung and false once it is idle. helpAction reads it on
     * every tick to decide whether to slide the help panel out to the right or back towards zero.
     */
    private boolean isHideHelp;//影藏帮助界面
    private ImageView free_consulation;
    private ImageView make_pa;
    private View ll_animal_info;
    // 切换和响应需要的Adapter
    private ModeTypeAdapter bookAdapter;
    private MyRecyclerView lv_modelist;
    /**
     * Set when querryBooks sends a request and cleared in both its success and error callbacks.
     * While it is set, further querryBooks calls return at once, so a pull-to-refresh during a
     * pending load waits for that load's callback to stop the spinner.
     */
    private boolean isLoading;
    /**
     * Hosting activity captured in onCreate; every inflation, intent and dp conversion in this
     * class goes through it. It stays null until onCreate runs, which is why initdata, a public
     * entry point, returns early when it is null.
     */
    private Activity mContext;
    /**
     * Result of the recommended-books request. The paper row is built only once both this list and
     * paperbooks2 (the newest-books list) are non-null. Neither field is reset on refresh, so
     * after the first load either response alone rebuilds the row together with the other list's
     * earlier result.
     */
    private ArrayList<PaperBookBean> paperbooks1;
    private ArrayList<PaperBookBean> paperbooks2;
    private LinearLayoutManager bookManager;
    /**
     * Universal Image Loader options shared by every image shown through mImageLoader: no memory
     * cache, disk cache on, a 300 ms fade-in, and no placeholder image for empty or failed URLs.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Slides ll_animal_info sideways by 3 dp every 10 ms, re-posting itself until the next step
     * would leave the range from 0 to the panel width. The step that would leave the range is not
     * applied, so the panel can stop up to 3 dp short of either end. Callers always remove pending
     * posts before posting, so only one chain runs.
     */
    private Runnable helpAction = new Runnable() {
        @Override
        public void run() {
            try {
                // Starting from the current translation lets a reversal in mid-slide continue from
                // where the panel is. Example at density 3, where 3 dp is 9 px: hiding from 0
                // moves to 9, 18, 27 and so on until the next value would pass the width; showing
                // from 300 moves to 291, 282 and so on, and stops once the next value would be 0
                // or less.
                float x = ll_animal_info.getTranslationX();
                if (isHideHelp) {
                    x = x + DensityUtil.dip2px(mContext, 3);
                    if (x <= ll_animal_info.getWidth()) {
                        ll_animal_info.setTranslationX(x);
                        ll_animal_info.postDelayed(this, 10);
                    }
                } else {
                    x = x - DensityUtil.dip2px(mContext, 3);
                    if (x > 0) {
                        ll_animal_info.setTranslationX(x);
                        ll_animal_info.postDelayed(this, 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 拖动时暂停轮播, 抬起后继续
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Meant for the carousel ViewPager: a move event stops its auto-scroll, and lifting or
        // cancelling the touch restarts it. Returning false leaves the event unconsumed, so the
        // view still scrolls normally. On views that are not an AutoScrollViewPager the listener
        // changes nothing.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (v instanceof AutoScrollViewPager) {
                        ((AutoScrollViewPager) v).stopAutoScroll();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v instanceof AutoScrollViewPager) {
                        ((AutoScrollViewPager) v).startAutoScroll();
                    }
                    break;
            }
            return false;
        }
    };

    // 横向滚动时显示或隐藏左右阴影
    ObservableHorizontalScrollView.HorizontalScrollViewListener scrollViewListener = new ObservableHorizontalScrollView.HorizontalScrollViewListener() {
        // Working copies of the current strip's two flags. They are loaded from shadowStates at
        // the start of each callback and written back before the shadows are updated, so their
        // values between calls carry no meaning.
        private boolean leftShow;
        private boolean rightShow;
        // Shadow state kept per scroll view, so each strip tracks its own shadows.
        private final WeakHashMap<View, boolean[]> shadowStates = new WeakHashMap<>();

        @Override
        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            try {
                // Each strip's flags live in a two-slot array, slot 0 for the left shadow and slot
                // 1 for the right. A strip seen for the first time starts with both shadows
                // hidden.
                boolean[] state = shadowStates.get(scrollView);
                if (state == null) {
                    state = new boolean[2];
                    shadowStates.put(scrollView, state);
                }
                leftShow = state[0];
                rightShow = state[1];
                int scrollX = scrollView.getScrollX();
                boolean leftChanged;
                // Hysteresis around 40 px: the left shadow turns on only when scrolled past 40
                // while hidden, and off only when back below 40 while shown; exactly 40 keeps the
                // current state. Example: hidden at scrollX 50 becomes shown, shown at scrollX 30
                // becomes hidden, and at 40 nothing changes.
                if (scrollX > 40 && !leftShow) {
                    leftShow = true;
                    leftChanged = true;
                } else if (leftShow && scrollX < 40) {
                    leftShow = false;
                    leftChanged = true;
                } else {
                    leftChanged = false;
                }
                // Width of content still hidden past the right edge, measured against the screen
                // width rather than the strip's own width. Example: content of 1500 px, scrollX
                // 200 and a 1080 px screen give 220, which exceeds 40 and shows the right shadow
                // if it was hidden.
                int rightSpace = scrollView.getChildAt(0).getWidth() - scrollX - width;
                boolean rightChanged = true;
                if (rightSpace > 40 && !rightShow) {
                    rightShow = true;
                } else if (rightShow && rightSpace < 40) {
                    rightShow = false;
                } else {
                    rightChanged = false;
                }
                state[0] = leftShow;
                state[1] = rightShow;
                if (leftChanged || rightChanged) {
                    // The strip's tag must hold its row's MyViewHolder, which the bind code for
                    // types 20, 99 and 22 sets. The strip id then picks the sub-tab shadows
                    // (hs_classbooks) or the top-tab shadows (hs_classtypes). A missing tag throws
                    // into the catch below, and the shadows stay as they were.
                    ModeTypeAdapter.MyViewHolder holder = (ModeTypeAdapter.MyViewHolder) scrollView.getTag();
                    int id = scrollView.getId();
                    if (id == R.id.hs_classbooks) {
                        holder.left_shadow2.setVisibility(leftShow ? View.VISIBLE : View.INVISIBLE);
                        holder.right_shadow2.setVisibility(rightShow ? View.VISIBLE : View.INVISIBLE);
                    } else if (id == R.id.hs_classtypes) {
                        holder.left_shadow3.setVisibility(leftShow ? View.VISIBLE : View.INVISIBLE);
                        holder.right_shadow3.setVisibility(rightShow ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs before onCreateView and prepares what the view code relies on: the activity reference,
     * a progress dialog, the screen width used by all layout math, image options and the news
     * flipper animations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        pd = new MyProgressDialog(mContext);
        // Only index 0 of the pair that ToolsUtil returns is kept; it is used as the screen width
        // everywhere below.
        width = ToolsUtil.getScreenPixels(mContext)[0];
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
                .showImageOnFail(null).cacheInMemory(false).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // The flipper animations are created once, so every news row of type 90 shares the same
        // two Animation objects.
        inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_text_bottom_in);
        outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_text_top_out);
    }

    //查看更多书籍的分类按钮事件集合
    private View.OnClickListener moreClick = new View.OnClickListener() {
        // Shared handler for "more" links whose view tag is a ModeBean. Link type "0" opens an
        // in-app screen through ToolsUtil.openClass with the bean's link and params. Link type "1"
        // opens BookWebActivity with the bean's name and URL. Any other type, a null type or a
        // null tag does nothing. Several listeners below repeat the same dispatch.
        @Override
        public void onClick(View v) {
            try {
                ModeBean tag = (ModeBean) v.getTag();
                if (tag != null) {
                    if (tag.getLinkType() != null
                            && tag.getLinkType().equals("0")) {
                        //应用内打开
                        ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                    } else if (tag.getLinkType() != null
                            && tag.getLinkType().equals("1")) {
                        Intent intentBook = new Intent(mContext, BookWebActivity.class);
                        intentBook.putExtra("title", tag.getModeName());
                        intentBook.putExtra("url", tag.getModeUrl());
                        intentBook.putExtra("LEFT_TITLE", "首页");
                        mContext.startActivity(intentBook);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wires the header only on the first call, while view is null. Later calls reuse the same
     * view, so those listeners are not added twice. The row list, data load and theme steps after
     * the if block run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_layout_examstudy, container, false);
            // 这里设置拦截，防止上边事件穿透
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.theme_ll_maintop), true);

            ToolsUtil.setStatusBarHeight(mContext, view.findViewById(R.id.iv_bg_top), false);
            iv_maintype = (ImageView) view.findViewById(R.id.theme_iv_booktype);
            iv_maintype.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Requests the camera permission group first. When it is granted and the scan
                    // plugin is recorded as installed (install tag 1), the plugin's activity is
                    // started by class name with request code 1. Otherwise a download dialog is
                    // shown, and clicking its install-complete view re-clicks this button, so the
                    // whole check runs again with the plugin present.
                    GPermisson.with(mContext)
                            .permisson(GPermisson.GROP_CAMERA.permissions)
                            .callback(new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    if (SharedUtil.getinstallTag(mContext, "com.alrovia.sweep") == 1) {
                                        Intent intent = new Intent();
                                        intent.setClassName(mContext.getApplicationContext(), "com.alrovia.sweep.SweepActivity");
                                        intent.putExtra("LEFT_TITLE", "首页");
                                        startActivityForResult(intent, 1);

                                    } else {
                                        // 去安装插件
                                        new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "示例扫码插件", "com.alrovia.sweep", new ZenlaViaDownloadDialog.InstallCompleteListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (v == ZenlaViaDownloadDialog.tv_install_complete) {
                                                    iv_maintype.performClick();
                                                }
                                            }
                                        }).show();
                                    }
                                }

                                @Override
                                public void onPermissionReject(ArrayList<String> noPermissions, ArrayList<String> mNeverAskAgainList) {
                                    // A non-empty list of refused permissions leads to a dialog
                                    // whose right button opens the app's settings page and whose
                                    // left button does nothing. An empty list only shows a toast
                                    // that names the camera group.
                                    if (noPermissions.size() > 0) {
                                        DialogUtil.showAlertWithCallback(mContext, "权限获取失败", "没有" + GPermisson.GROP_CAMERA.name + "该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消", new ClickCallback() {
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
            // Three cached totals decide the search hint. The layout's own hint stays only when
            // all three are zero; any non-zero count switches to the book, author and exam hint.
            int num[] = ParserJson.getTotalNum(StorageUtil.getDiskJson(mContext, URL.TotalNum));
            if (!(num[0] == 0 && num[1] == 0 && num[2] == 0)) {
                search_edt_search.setHint("输入书名、作者、考试");
            }
            search_edt_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SearchNewActivity.class);
                    intent.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(intent);
                }
            });

            theme_tv_class = (TextView) view.findViewById(R.id.theme_tv_class);
            theme_tv_class.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BookClassActivity.class);
                    intent.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(intent);
                }
            });

            ll_animal_info = view.findViewById(R.id.ll_animal_info);
            free_consulation = (ImageView) view.findViewById(R.id.free_consulation);
            // The frame animation starts 200 ms after inflation rather than at once, which gives
            // the view time to be attached. If the drawable is not an AnimationDrawable, the cast
            // throws and the catch leaves the image static. The album button below uses the same
            // pattern.
            free_consulation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AnimationDrawable) free_consulation.getDrawable()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
            free_consulation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenActivityUtils.openKefu(mContext);
                }
            });
            make_pa = (ImageView) view.findViewById(R.id.make_pa);
            make_pa.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AnimationDrawable) make_pa.getDrawable()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
            make_pa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToolsUtil.openWeb(mContext, URL.MakePhoto, "定制相册");
                }
            });

            // Closing hides both the album button and this close button with INVISIBLE, so they
            // keep their layout space and nothing beside them shifts.
            View close_make_pa = view.findViewById(R.id.iv_close_make_pa);
            close_make_pa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    make_pa.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.INVISIBLE);
                }
            });

            // The album entry shows only when the config flag isShowPhotoMake is on; otherwise
            // both views are hidden up front.
            if (!ParserJson.isConfigOpen(mContext, "isShowPhotoMake")) {
                make_pa.setVisibility(View.INVISIBLE);
                close_make_pa.setVisibility(View.INVISIBLE);
            }
        }

        // initBookReads has to run first because it creates bookAdapter, whose item count initdata
        // checks.
        initBookReads();
        initdata();
        // 换肤
        try {
            // Reskins the header only when all of these hold: a stored theme record has a URL, the
            // unpacked theme folder holds theme_config.txt, the config5 section names an existing
            // bg_pic file, and the current time lies strictly between startTime and endTime in
            // yyyy-MM-dd HH:mm:ss form. A missing or unparsable date throws into the catch, and
            // the default look stays.
            String json = SharedUtil.getLocalJson(mContext, (URL.checkTheme));
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(ParserJson.getTheme(json).getUrl())) {
                String zipName = "theme";
                String folder = StorageUtil.getDiskFileDir(zipName);
                // The theme config is read as text from the unpacked folder. An empty or missing
                // file skips setThemeView and leaves the default header.
                String jsonConfig = ToolsUtil.readingStringFromFile(mContext, folder, "theme_config.txt");
                if (!TextUtils.isEmpty(jsonConfig)) {
                    HashMap<String, String> config = ParserJson.getThemeConfig(jsonConfig, "config5");
                    File mFile = ToolsUtil.getConfigFile(config, "bg_pic", folder);
                    if (mFile != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date startDateTime = sdf.parse(config.get("startTime"));
                        Date endDateTime = sdf.parse(config.get("endTime"));
                        //切肤日期设置
                        if ((startDateTime.getTime() < System.currentTimeMillis())
                                && (endDateTime.getTime() > System.currentTimeMillis())) {
                            setThemeView(config, folder);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Applies a theme section to the header. Each image swap sits in its own try, so a missing
     * picture skips only that image. The three colour parses are not guarded, so a missing or
     * invalid colour string throws out of this method into the caller's catch and skips the search
     * background and help animation that follow.
     */
    private void setThemeView(HashMap<String, String> config, String folder) {
        try {
            // 1-顶部背景
            ImageView iv_bg_top = (ImageView) view.findViewById(R.id.iv_bg_top);
            // Each picture is resolved through ToolsUtil.getConfigFile and decoded at a fixed
            // size: 360 dp for the background, 48 dp for the scan icon, and 32 dp for the search
            // and voice icons. A null file makes getAbsolutePath throw, and the empty catch
            // swallows it.
            BitmapUtil.displayImage(iv_bg_top, ToolsUtil.getConfigFile(config, "bg_pic", folder).getAbsolutePath(), DensityUtil.dip2px(mContext, 360));
        } catch (Exception e) {
        }
        try {
            // 2-扫码图标
            BitmapUtil.displayImage(iv_maintype, ToolsUtil.getConfigFile(config, "pic_sweep", folder).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 48));
        } catch (Exception e) {
        }
        try {
            // 3-输入框前面放大镜
            ImageView search_img_search = (ImageView) view.findViewById(R.id.search_img_search);
            BitmapUtil.displayImage(search_img_search, ToolsUtil.getConfigFile(config, "pic_search", folder).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        try {
            // 3-输入框后面语音
            ImageView icon_iv_voice = (ImageView) view.findViewById(R.id.img_voice);
            BitmapUtil.displayImage(icon_iv_voice, ToolsUtil.getConfigFile(config, "pic_voice", folder).getAbsolutePath(),
                    DensityUtil.dip2px(mContext, 32));
        } catch (Exception e) {
        }
        // 4-科目选择文字
        int txt_color = Color.parseColor(config.get("txt_color"));
        theme_tv_class.setTextColor(txt_color);
        int hint_color = Color.parseColor(config.get("hint_color"));
        search_edt_search.setHintTextColor(hint_color);
        int bg_color = Color.parseColor(config.get("search_background_color"));
        try {
            // The search box background is cast to a GradientDrawable. A 99 dp corner radius,
            // larger than half of any ordinary box height, fully rounds its ends, and its fill
            // takes the theme colour. Any other drawable type makes the cast fail, and the default
            // background stays.
            GradientDrawable drawable = (GradientDrawable) search_edt_search.getBackground();
            drawable.setCornerRadius(DensityUtil.dip2px(mContext, 99));
            drawable.setColor(bg_color);
            search_edt_search.setBackground(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String pic_helps = config.get("pic_helps");
            if (!TextUtils.isEmpty(pic_helps)) {
                if (pic_helps.length() > 0) {
                    // The help button is resized from the theme: its width is help_width plus 16
                    // dp and its height is help_height, both in dp. Example: help_width 60 and
                    // help_height 80 give 76 dp by 80 dp, which DensityUtil converts to pixels.
                    int width = DensityUtil.dip2px(mContext, 16 + Integer.parseInt(config.get("help_width")));
                    int height = DensityUtil.dip2px(mContext, Integer.parseInt(config.get("help_height")));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    free_consulation.setLayoutParams(params);
                    // pic_helps lists frame file names separated by semicolons, relative to the
                    // theme folder. Each existing file becomes a 500 ms frame and missing ones are
                    // skipped, so "a.png;b.png" with only a.png present gives a one-frame looping
                    // animation. When this runs in the same onCreateView call that posted the
                    // delayed start, that start picks up this new drawable.
                    String datas[] = pic_helps.split(";");
                    if (datas.length > 0) {
                        // Frames are built at the help button's new pixel size, and the drawable
                        // loops without end once set.
                        AnimationDrawable _animationDrawable = new AnimationDrawable();
                        _animationDrawable.setBounds(0, 0, width, height);
                        for (int i = 0; i < datas.length; i++) {
                            File file = new File(folder, datas[i]);
                            if (file.exists()) {
                                Bitmap bitmap = BitmapUtil.getImage(file.getAbsolutePath());
                                _animationDrawable.addFrame(new BitmapDrawable(bitmap), 500);
                            }
                        }
                        _animationDrawable.setOneShot(false);
                        free_consulation.setImageDrawable(_animationDrawable);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the refresh callback, a vertical LinearLayoutManager, a fresh ModeTypeAdapter with an
     * empty list and a scroll listener. The adapter constructor reads width and mContext, so it
     * relies on onCreate having run.
     */
    private void initBookReads() {
        mRefreshViewReads = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mRefreshViewReads.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the per-position caches before reloading makes every book and live row
                // request its tab list again on its next bind, instead of reusing the earlier
                // answer.
                bookAdapter.clearCache();
                querryBooks(true);
            }
        });
        //列表
        lv_modelist = (MyRecyclerView) view.findViewById(R.id.lv_modelist);
        bookManager = new LinearLayoutManager(mContext);
        bookManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_modelist.setLayoutManager(bookManager);
        bookAdapter = new ModeTypeAdapter(new ArrayList<ModeTypeBean>());
        lv_modelist.setAdapter(bookAdapter);

        lv_modelist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll state drives both image loading and the help panel. Idle resumes loading
                // and slides the panel back. Dragging resumes loading and slides the panel out.
                // Settling after a fling pauses loading and slides the panel out. The isHideHelp
                // checks stop a state that is already in force from restarting the slide.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:// 停止
                        mImageLoader.resume();
                        if (isHideHelp) {
                            isHideHelp = false;
                            ll_animal_info.removeCallbacks(helpAction);
                            ll_animal_info.post(helpAction);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖动
                        //执行瀑布垂直滚动 加载图片
                        mImageLoader.resume();
                        if (!isHideHelp) {
                            isHideHelp = true;
                            ll_animal_info.removeCallbacks(helpAction);
                            ll_animal_info.post(helpAction);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滚动中   禁止加载图片
                        mImageLoader.pause();
                        // 开启帮助影藏动画
                        if (!isHideHelp) {
                            isHideHelp = true;
                            ll_animal_info.removeCallbacks(helpAction);
                            ll_animal_info.post(helpAction);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 查询首页模块配置
     *
     * @param isnotify 是否刷新本地图书列表
     */
    private void querryBooks(final boolean isnotify) {
        // Loads the home module configuration with an empty POST body. A call made while another
        // is pending returns at once. With isnotify true, the parsed rows, passed through
        // ParserJson.getShow, replace the adapter list; an empty result leaves the current rows.
        // Both callbacks clear isLoading and stop the refresh spinner.
        if (isLoading) {
            return;
        }
        isLoading = true;
        HashMap<String, String> map = new HashMap<>();
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.MainTypeUrlTest, new Response.Listener<String>() {

            @Override
            public void onResponse(String t) {
                isLoading = false;
                String json = NetUtil.JSONTokener(t);
                if (!TextUtils.isEmpty(json)) {
                    // The raw answer is written to the disk cache only when it contains a pageconf
                    // array, so a body without one never replaces the cache. The check reads the
                    // raw text t, while the cache stores the JSONTokener-cleaned text, which is
                    // also what is parsed below.
                    if (JsonUtil.getJsonArray(t, "pageconf") != null) {
                        StorageUtil.setDiskJson(mContext, URL.MainTypeUrlTest, NetUtil.JSONTokener(t));
                    }
                    // With isnotify false, cached rows are already on screen and the response only
                    // refreshes the disk cache. Changes then show on the next load from cache
                    // rather than now.
                    if (isnotify) {
                        ArrayList<ModeTypeBean> list = ParserJson.getModeTypeData(mContext, json);
                        list = ParserJson.getShow(list);
                        if (list != null && list.size() > 0) {
                            bookAdapter.setList(list);
                            if (mRefreshViewReads.isRefreshing()) {
                                mRefreshViewReads.setRefreshing(false);
                            }
                        }
                    }
                }
                // Runs on every success path, including an empty body or an empty parsed list, so
                // the spinner never stays on after a completed request.
                if (mRefreshViewReads.isRefreshing()) {
                    mRefreshViewReads.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError t) {
                PostResquest.showError(mContext);
                isLoading = false;
                if (mRefreshViewReads.isRefreshing()) {
                    mRefreshViewReads.setRefreshing(false);
                }
            }
        }));
    }

    /**
     * Loads rows only while the adapter is empty. With no cached configuration it fetches and
     * shows rows. With cached rows it shows them at once and fetches silently to refresh the
     * cache. With a cache that yields no rows it fetches and shows. It then opens
     * FollowClassActivity, without a transition, whenever the stored follow-class record holds a
     * list array; this check runs on every call.
     */
    public void initdata() {
        if (mContext == null) return;
        if (bookAdapter.getItemCount() == 0) {
            String json = StorageUtil.getDiskJson(mContext, URL.MainTypeUrlTest);
            if (TextUtils.isEmpty(json)) {
                querryBooks(true);
            } else {
                ArrayList<ModeTypeBean> list = ParserJson.getModeTypeData(mContext, json);
                list = ParserJson.getShow(list);
                if (list != null && list.size() > 0) {
                    bookAdapter.setList(list);
                    querryBooks(false);
                } else {
                    querryBooks(true);
                }
            }
        }
        String class_json = SharedUtil.getFollowClass(mContext);
        if (JsonUtil.getJsonArray(class_json, "list") != null) {
            Intent intent = new Intent(mContext, FollowClassActivity.class);
            mContext.startActivity(intent);
            mContext.overridePendingTransition(0, 0);
        }
    }

    /**
     * 新书列表适配器
     */
    private class NewProductAdapter extends BaseAdapter {
        /**
         * Adapter for the new-ebook list in row type -6. Each row shows the product name followed
         * by its time in smaller grey text, and opens the product on click. getView inflates a new
         * row on every call and never reuses the recycled view.
         */
        private ArrayList<ProductBean> mlist;

        private LayoutInflater inflater;

        public NewProductAdapter(ArrayList<ProductBean> mlist) {
            this.mlist = mlist;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = arg1;
            try {
                view = inflater.inflate(R.layout.item_data_info, null);
                // isLastIndex compares the position with getCount() - 1, so in a three-item list
                // only position 2 gets the selector background.
                if (isLastIndex(arg0)) {
                    view.setBackgroundResource(R.drawable.list_friend_selector);
                }
                ((ImageView) view.findViewById(R.id.iv_type)).setImageResource(R.drawable.color_point_cc0000);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                final ProductBean bean = mlist.get(arg0);

                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.getName())) {
                        // The grey suffix spans from the end of the name to the end of the string.
                        // Example: name "Algebra" and time "12" give "Algebra (12)"; the spans
                        // cover indices 7 to 12, which is " (12)", at a 12 dp size converted to
                        // pixels. A null bean or empty name leaves the row with the layout's text
                        // and no click handler.
                        String thumbString = bean.getName() + " (" + bean.getTime() + ")";
                        SpannableString spanString = new SpannableString(thumbString);
                        int start_index = bean.getName().length();
                        int maxL = thumbString.length();
                        spanString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 12)),
                                start_index, maxL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#999999")),
                                start_index, maxL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_name.setText(spanString);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToolsUtil.openProduct(mContext, bean.getPlat(), bean.getBookid() + "", bean.getName(), false, false, "返回");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        // 判断是否是最后的索引
        private boolean isLastIndex(int position) {
            return position == getCount() - 1;
        }
    }

    /**
     * Pager adapter over a fixed list of page views, used by the book, live, paper and video
     * pagers. Each page's key object is the view itself, which is what isViewFromObject compares.
     * Pages are added at child index 0 and removed by position from the same list.
     */
    class VBookAdapter extends PagerAdapter {
        List<View> views2;

        VBookAdapter(List<View> views2) {
            this.views2 = views2;
        }

        public void setPageViews(List<View> paramList) {
            this.views2 = paramList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(views2.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views2.get(position), 0);
            return views2.get(position);
        }

        @Override
        public int getCount() {
            return views2 == null ? 0 : views2.size();
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            return paramView == paramObject;
        }

    }

    /**
     * Endless carousel adapter. With two or more pages it reports Integer.MAX_VALUE pages and maps
     * each position onto the real list by modulo, so swiping never reaches an end. With fewer than
     * two pages it reports the real size. The same View objects serve many positions, which is why
     * pages are never destroyed and are re-parented on demand.
     */
    class GuideAdapter extends PagerAdapter {
        private ArrayList<View> views;

        GuideAdapter(ArrayList<View> views) {
            this.views = views;
        }

        /**
         * 页面在 instantiateItem 中复用, 这里不移除
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Example: with 4 views, position 1073741825 maps to index 1.
            int newPosition = position % views.size();
            if (newPosition < 0) {
                newPosition = newPosition + views.size();
            }
            View view = views.get(newPosition);
            // A view can still be attached at an earlier position because destroyItem never
            // removes it. Detaching it first avoids adding a child that already has a parent,
            // which ViewGroup.addView rejects with an exception.
            ViewParent vp = view.getParent();
            if (vp != null) {
                // 在添加到另一个view前把他从原容器中移除
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * 一共的页数, 设置成很大,这样可以开启首尾自动循环
         */

        @Override
        public int getCount() {
            // Example: no list gives 0, one ad gives 1 with no looping, and two or more ads give
            // Integer.MAX_VALUE, so the carousel can start near the middle and move either way.
            if (views == null) {
                return 0;
            } else if (views.size() < 2) {
                return views.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Builds an ad image sized to the given item's current width and height, loads the image
         * of the item's AdsBean tag into it and adds a click handler. An item without an AdsBean
         * tag yields a bare ImageView with no image or click. On click, link type "0" opens an
         * in-app screen; otherwise any non-empty URL opens in BookWebActivity, unlike moreClick,
         * which needs type "1".
         */
        private View setAdsView(View item) {
            ImageView iv_ads = new ImageView(mContext);
            try {
                if (item.getTag() instanceof AdsBean) {
                    final AdsBean tag = (AdsBean) item.getTag();
                    iv_ads.setLayoutParams(new LayoutParams(item.getWidth(), item
                            .getHeight()));
                    iv_ads.setScaleType(ScaleType.FIT_XY);
                    mImageLoader.displayImage(tag.getImgUrl(), iv_ads, options);
                    iv_ads.setTag(tag);
                    iv_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AdsBean tag = (AdsBean) v.getTag();
                                if (tag != null) {
                                    if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("0")) {
                                        //应用内打开
                                        ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                    } else if (!TextUtils.isEmpty(tag.getModeUrl())) {
                                        Intent intent = new Intent(mContext, BookWebActivity.class);
                                        intent.putExtra("title", tag.getTitle());
                                        intent.putExtra("url", tag.getModeUrl());
                                        intent.putExtra("LEFT_TITLE", "首页");
                                        mContext.startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return iv_ads;
        }
    }

    /**
     * Adapter for the news list in row type -2. Each row shows an AdsBean's title and, in the date
     * field, its content text, with empty strings for missing values. Rows are inflated fresh on
     * every call. A click opens the URL in BookWebActivity and, when analytics has been
     * initialised, records a web_news event carrying that URL.
     */
    private class NewsAdapter extends BaseAdapter {
        private final ArrayList<AdsBean> mlist;

        NewsAdapter(ArrayList<AdsBean> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            final AdsBean bean = mlist.get(arg0);
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_new_info, null);

            TextView tv_new_title = (TextView) view.findViewById(R.id.tv_new_title);
            TextView tv_new_date = (TextView) view.findViewById(R.id.tv_new_date);

            tv_new_title.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
            tv_new_date.setText(TextUtils.isEmpty(bean.getContent()) ? ""
                    : bean.getContent());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentBook = new Intent(mContext, BookWebActivity.class);
                    intentBook.putExtra("title", "" + bean.getTitle());
                    intentBook.putExtra("url", bean.getModeUrl());
                    intentBook.putExtra("LEFT_TITLE", "首页");
                    mContext.startActivity(intentBook);
                    if (SCApplication.JAnalyticsInterfaceinit) {
                        HashMap<String, String> d = new HashMap<>();
                        d.put("url", bean.getModeUrl());
                        ToolsUtil.addCountEvent(mContext, "web_news", d);
                    }
                }
            });
            return view;
        }

    }

    /**
     * Grid adapter for the help buttons in row type 50. A cell's icon is fetched with a Volley
     * ImageRequest only while its ImageView has no tag; a successful load stores the bitmap as
     * that tag. Once a cell's icon has loaded, later binds of that cell view, for any position,
     * leave the icon as it is. The name view is tagged with the ModeBean, which the row's
     * item-click handler reads back.
     */
    public class HelpAdapter extends BaseAdapter {
        private ArrayList<ModeBean> mlist;
        private LayoutInflater inflater;

        HelpAdapter(Activity activity, ArrayList<ModeBean> mlist) {
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view;
            ViewHolder holder;
            if (arg1 == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_helpbutton_info, null);
                holder.theme_iv_type = (ImageView) view
                        .findViewById(R.id.theme_iv_type);
                holder.theme_tv_type = (TextView) view
                        .findViewById(R.id.theme_tv_type);
                view.setTag(holder);
            } else {
                view = arg1;
                holder = (ViewHolder) view.getTag();
            }
            ModeBean bean = mlist.get(arg0);

            if (holder.theme_iv_type.getTag() == null) {
                holder.theme_iv_type.setVisibility(View.INVISIBLE);
                final ViewHolder holder2 = holder;

                // A maximum width and height of 0 mean the image is decoded at full size, and
                // RGB_565 uses half the memory per pixel of ARGB_8888. The null error listener
                // means a failed load leaves the icon invisible with no tag, so the next bind of
                // that cell tries again.
                ImageRequest request = new ImageRequest(bean.getModePic(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            holder2.theme_iv_type.setImageBitmap(bitmap);
                            holder2.theme_iv_type.setVisibility(View.VISIBLE);
                            holder2.theme_iv_type.setTag(bitmap);
                        }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, null);
                SCApplication.mQueue.add(request);
            }

            holder.theme_tv_type.setText(bean.getModeName());
            holder.theme_tv_type.setTag(bean);
            return view;
        }

        public class ViewHolder {
            ImageView theme_iv_type;
            TextView theme_tv_type;
        }
    }

    /**
     * Adapter for the "more categories" grid in row type 42. A null item hides both views. An item
     * flagged as selected, the synthetic last cell built in that row, shows only the more icon
     * with empty text. Any other item shows only its name.
     */
    public class ClassTypeAdapter extends BaseAdapter {
        private ArrayList<ModeBean> mlist;
        private LayoutInflater inflater;

        ClassTypeAdapter(Activity activity, ArrayList<ModeBean> mlist) {
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mlist = mlist;
        }

        public void setList(ArrayList<ModeBean> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view;
            ViewHolder holder;
            if (arg1 == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_moreclass_info, null);
                holder.iv_type_more = (ImageView) view
                        .findViewById(R.id.iv_type_more);
                holder.tv_type_name = (TextView) view
                        .findViewById(R.id.tv_type_name);
                view.setTag(holder);
            } else {
                view = arg1;
                holder = (ViewHolder) view.getTag();
            }
            ModeBean bean = mlist.get(arg0);
            if (bean == null) {
                holder.iv_type_more.setVisibility(View.GONE);
                holder.tv_type_name.setVisibility(View.GONE);
            } else if (bean.isSelect()) {
                holder.iv_type_more.setVisibility(View.VISIBLE);
                holder.tv_type_name.setVisibility(View.VISIBLE);
                holder.tv_type_name.setText("");
                holder.iv_type_more.setImageResource(R.drawable.iv_more_class);
            } else {
                holder.iv_type_more.setVisibility(View.GONE);
                holder.tv_type_name.setVisibility(View.VISIBLE);
                holder.tv_type_name.setText(bean.getModeName());
            }
            return view;
        }

        public class ViewHolder {
            ImageView iv_type_more;
            TextView tv_type_name;
        }
    }

    /**
     * Adapter for the navigation buttons in row type 40. It matches HelpAdapter, including the
     * rule that loads an icon once per cell view. Unlike HelpAdapter, it inflates cells against
     * the parent grid without attaching them, so the grid's layout params apply.
     */
    public class BookTypeAdapter extends BaseAdapter {
        private ArrayList<ModeBean> mlist;
        private LayoutInflater inflater;

        BookTypeAdapter(Activity activity, ArrayList<ModeBean> mlist) {
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view;
            ViewHolder holder;
            if (arg1 == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_booktype_info, arg2, false);
                holder.theme_iv_type = (ImageView) view
                        .findViewById(R.id.theme_iv_type);
                holder.theme_tv_type = (TextView) view
                        .findViewById(R.id.theme_tv_type);
                view.setTag(holder);
            } else {
                view = arg1;
                holder = (ViewHolder) view.getTag();
            }
            ModeBean bean = mlist.get(arg0);

            if (holder.theme_iv_type.getTag() == null) {
                holder.theme_iv_type.setVisibility(View.INVISIBLE);
                final ViewHolder holder2 = holder;

                ImageRequest request = new ImageRequest(bean.getModePic(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            holder2.theme_iv_type.setImageBitmap(bitmap);
                            holder2.theme_iv_type.setVisibility(View.VISIBLE);
                            holder2.theme_iv_type.setTag(bitmap);
                        }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, null);
                SCApplication.mQueue.add(request);
            }

            holder.theme_tv_type.setText(bean.getModeName());
            holder.theme_tv_type.setTag(bean);
            return view;
        }

        public class ViewHolder {
            ImageView theme_iv_type;
            TextView theme_tv_type;
        }
    }


    /**
     * Adapter for the home rows. Each row is a ModeTypeBean whose string typeId is parsed into the
     * view type and also selects the bind case. Changing a bean's id and notifying therefore swaps
     * its layout; for example, "80" has no layout of its own and falls back to the 1 px empty row.
     * The adapter owns the per-position caches of fetched book and live lists, and the pixel sizes
     * computed once from the screen width.
     */
    public class ModeTypeAdapter extends RecyclerView.Adapter {
        /**
         * Tab text colours: selectColor marks the chosen tab in every strip, unSelectColor the
         * other sub tabs and paper tabs, and unSelectColor2 the other top tabs of a type 22 row.
         */
        private int selectColor = Color.parseColor("#ff3e3e");
        private int unSelectColor = Color.parseColor("#555555");
        private int unSelectColor2 = Color.parseColor("#999999");
        /**
         * Fraction of the screen width given to one book page, leaving 70 dp for the neighbouring
         * pages. Example: at 1080 px and density 3, 70 dp is 210 px, so tranScale is 870/1080,
         * about 0.806. reSetViewPagerBook passes it to GalleryViewPager, and getGridChildView
         * sizes each page's grid with it.
         */
        private final float tranScale;
        private int bookWidth;
        private int paperWidth;
        private int livingWidth;
        /**
         * Books per grid row. Together with the row count it fixes how many covers one page shows.
         */
        private int bookNum;
        /**
         * Lists fetched for book rows and live rows, keyed by adapter position. A bind that finds
         * an entry renders it without a request. clearCache empties both on pull-to-refresh.
         */
        private SparseArray<ArrayList<BookBean>> cachBook = new SparseArray<>();
        private SparseArray<ArrayList<LivingEntity>> cachLive = new SparseArray<>();

        private ArrayList<ModeTypeBean> mList;

        ModeTypeAdapter(ArrayList<ModeTypeBean> mList) {
            this.mList = mList;
            tranScale = (float) (width - DensityUtil.dip2px(mContext, 70)) / (float) width;
            // Columns are the number of 135 dp slots that fit in the page. The cell width is what
            // remains after 24 dp per column (the grid spacing set later) plus 6 dp, divided
            // evenly. Example at 1080 px and density 3: the 870 px page holds 870/405 = 2 columns,
            // so bookWidth = (870 - 162) / 2 = 354 px.
            bookNum = (int) (tranScale * width) / DensityUtil.dip2px(mContext, 135);
            bookWidth = ((int) (tranScale * width) - DensityUtil.dip2px(mContext, bookNum * (50 - 26) + 6)) / bookNum;

            // Live and paper grids use the full width, with 140 dp and 150 dp slots. Example at
            // 1080 px and density 3: 1080/420 gives 2 live columns and 1080/450 gives 2 paper
            // columns, and each cell is (1080 - 162) / 2 = 459 px.
            int livingNum = width / DensityUtil.dip2px(mContext, 140);
            livingWidth = (width - DensityUtil.dip2px(mContext, livingNum * (50 - 26) + 6)) / livingNum;

            int paperNum = width / DensityUtil.dip2px(mContext, 150);
            paperWidth = (width - DensityUtil.dip2px(mContext, paperNum * (50 - 26) + 6)) / paperNum;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every type starts with a 1 px-high empty row, which is what types with no branch
            // below (such as 80) show. Known types replace it with their own layout; 11, -4 and -5
            // share the carousel layout.
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, parent, false);
            item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            if (viewType == 100) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_top_info, parent, false);
            } else if (viewType == -1) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_cover_image, parent, false);
            } else if (viewType == -6) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_books_info, parent, false);
            } else if (viewType == -7) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_videos_info, parent, false);
            } else if (viewType == -4 || viewType == -5) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_carousel_info, parent, false);
            } else if (viewType == -2) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_news_info, parent, false);
            } else if (viewType == -3) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_papers_info, parent, false);
            } else if (viewType == 11) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_carousel_info, parent, false);
            } else if (viewType == 20) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_modetype_info, parent, false);
            } else if (viewType == 22) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_info, parent, false);
            } else if (viewType == 40) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_daohang_info, parent, false);
            } else if (viewType == 42) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_class_info, parent, false);
            } else if (viewType == 50) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_help_info, parent, false);
            } else if (viewType == 90) {//快讯
                item = LayoutInflater.from(mContext).inflate(R.layout.item_hot_info, parent, false);
            } else if (viewType == 99) {
                item = LayoutInflater.from(mContext).inflate(R.layout.item_lives_info, parent, false);
            }
            // The view type is passed on so MyViewHolder looks up only the ids that this type's
            // layout contains.
            return new MyViewHolder(item, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // A typeId that is not an integer makes this throw. setList and the patch methods
            // below only assign numeric ids.
            return Integer.parseInt(mList.get(position).getTypeId());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            final ModeTypeBean bean = mList.get(position);
            try {
                holder1.item.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, bean.getMarginBottom()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (bean.getTypeId()) {
                case "-1"://显示结束尾巴
                    // The footer row that setList appends. Its image's parent becomes a full-width
                    // 70 dp row, and the end logo sits with 40 dp of bottom padding.
                    try {
                        ((View) holder1.loading.getParent()).setLayoutParams(new LinearLayout.LayoutParams(width, DensityUtil.dip2px(mContext, 70)));
                        holder1.loading.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
                        holder1.loading.setImageResource(R.drawable.end_logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "100"://右边说明
                    // Colours and text come from the bean's ext fields, and the picture from its
                    // first ad. A missing colour or an empty ad list throws into the catch and
                    // leaves the rest of the row unbound. The right link repeats moreClick's
                    // dispatch inline.
                    try {
                        // 自定义背景
                        String ext_bg_color = bean.getExt_bg_color();
                        holder1.item.setBackgroundColor(Color.parseColor(ext_bg_color));
                        //图片
                        mImageLoader.displayImage(bean.getAds().get(0).getImgUrl(), holder1.loading, options);
                        //文字
                        holder1.tv_typemode_more.setTextColor(Color.parseColor(bean.getExt_text_color()));
                        holder1.tv_typemode_more.setText(bean.getExt_text());

                        // The link's tag holds the row's more bean, and the handler reads that tag
                        // when clicked.
                        holder1.tv_typemode_more.setTag(bean.getMoreBean());
                        holder1.tv_typemode_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ModeBean tag = (ModeBean) view.getTag();
                                if (tag != null) {
                                    if (tag.getLinkType() != null && tag.getLinkType().equals("0")) {
                                        //应用内打开
                                        ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                    } else if (tag.getLinkType() != null && tag.getLinkType().equals("1")) {
                                        Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                        intentBook.putExtra("title", tag.getModeName());
                                        intentBook.putExtra("url", tag.getModeUrl());
                                        intentBook.putExtra("LEFT_TITLE", "首页");
                                        mContext.startActivity(intentBook);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "90"://快讯说明
                    mImageLoader.displayImage(bean.getAds().get(0).getImgUrl(), holder1.loading, options);
                    // The flipper's tag records that it has been filled, so rebinding a recycled
                    // type 90 holder neither adds the news children again nor restarts the
                    // flipper. The list becomes the tag only after the flipper is filled and
                    // started on a 5 s cycle.
                    if (holder1.vf_list.getTag() == null) {
                        if (bean.getListbean() != null && bean.getListbean().size() > 0) {
                            ArrayList<ModeBean> list = bean.getListbean();
                            creatFlipperArticleNew(holder1.vf_list, list);
                            holder1.vf_list.setInAnimation(inAnimation);
                            holder1.vf_list.setOutAnimation(outAnimation);
                            holder1.vf_list.setAutoStart(true);
                            holder1.vf_list.setFlipInterval(5000);
                            holder1.vf_list.startFlipping();
                            holder1.vf_list.setTag(list);
                        }
                    }
                    break;
                case "99"://直播列表
                case "20"://多书籍说明
                    try {
                        // The tab strip is tagged with its holder so scrollViewListener can reach
                        // the shadows. The pager gets a page listener bound to this holder, which
                        // handles the dots and the trailing more page.
                        holder1.hs_classbooks.setTag(holder1);
                        holder1.hs_classbooks.setOnTouchListener(touchListener);
                        holder1.hs_classbooks.setScrollViewListener(scrollViewListener);
                        holder1.theme_vp_books.setOnTouchListener(touchListener);
                        holder1.theme_vp_books.setOnPageChangeListener(new MyPageChangeListener(holder1));
                        holder1.tv_typemode_more.setTag(bean.getMoreBean());
                        holder1.tv_typemode_more.setOnClickListener(moreClick);
                        //标题
                        if (bean.getListbean() != null) {
                            holder1.ll_tab_top.setVisibility(View.VISIBLE);
                            addTextView(bean, holder1, true, position);
                        }
                        //图书列表
                        if (bean.getListbean() != null && bean.getListbean().size() >= 0) {
                            // The last sub tab flagged as selected wins. When none is flagged, the
                            // bean's main entry is used, and the fetch below uses that entry.
                            ModeBean select = null;
                            for (int j = 0; j < bean.getListbean().size(); j++) {
                                if (bean.getListbean().get(j).isSelect()) {
                                    select = bean.getListbean().get(j);
                                }
                            }
                            if (select == null) {
                                select = bean.getMainBean();
                            }
                            // Category 2 marks a live row. Its more link becomes an icon-only
                            // button of 52 by 42 dp, and its pages are built from LivingEntity
                            // lists with live cell proportions instead of book covers.
                            if (bean.getCategory_type() == 2) {//-----直播
                                holder1.tv_typemode_more.setVisibility(View.VISIBLE);
                                holder1.tv_typemode_more.setText("");
                                Drawable nav_update = mContext.getResources().getDrawable(R.drawable.btn_all_ebook_white);
                                nav_update.setBounds(0, 0, DensityUtil.dip2px(mContext, 52),
                                        DensityUtil.dip2px(mContext, 42));
                                holder1.tv_typemode_more.setCompoundDrawables(null, null, nav_update, null);
                                holder1.tv_typemode_more.setPadding(0, 0, 0, 0);
                                // Cache entries are keyed by position, not by bean. The first bind
                                // of a position shows the spinner, hides the pager and dots, and
                                // sends a request; later binds render the cached list straight
                                // away.
                                if (cachLive.get(position) == null) {
                                    if (bean.getRownum() > 0) {
                                        // Placeholder height while loading: each row is
                                        // livingWidth*102/136, plus 50 dp when names show, times
                                        // the row count, plus 15 dp per row and two more. Example
                                        // with livingWidth 459, names shown, rownum 2 and density
                                        // 3: (344 + 150) * 2 + 4 * 45 = 1168 px. A rownum of 0 or
                                        // less is treated as one row.
                                        int h = (livingWidth * 102 / 136 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) * bean.getRownum() + (bean.getRownum() + 2) * DensityUtil.dip2px(mContext, 15);
                                        ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                    } else {
                                        int h = (livingWidth * 102 / 136 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) + 3 * DensityUtil.dip2px(mContext, 15);
                                        ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                    }
                                    ((AnimationDrawable) holder1.loading.getDrawable()).start();
                                    holder1.theme_vp_books.setVisibility(View.INVISIBLE);
                                    holder1.theme_ll_dots.setVisibility(View.INVISIBLE);
                                    SearchLives(holder1, select, bean.getRownum(), bean.getIsShowName(), position);
                                } else {
                                    reSetViewPagerLive(cachLive.get(position), holder1, bean.getRownum(), bean.getIsShowName(), position);
                                }
                            } else {
                                if (cachBook.get(position) == null) {
                                    if (bean.getRownum() > 0) {
                                        // Book covers use a height-to-width ratio of 297:210.
                                        // Example: bookWidth 354 gives 500 px per cover, so with
                                        // names shown, rownum 2 and density 3 the placeholder is
                                        // (500 + 150) * 2 + 4 * 45 = 1480 px.
                                        int h = (bookWidth * 297 / 210 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) * bean.getRownum()
                                                + (bean.getRownum() + 2) * DensityUtil.dip2px(mContext, 15);
                                        ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                    } else {
                                        int h = (bookWidth * 297 / 210 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) + 3 * DensityUtil.dip2px(mContext, 15);
                                        ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                    }
                                    ((AnimationDrawable) holder1.loading.getDrawable()).start();
                                    holder1.theme_vp_books.setVisibility(View.INVISIBLE);
                                    holder1.theme_ll_dots.setVisibility(View.INVISIBLE);
                                    SearchBooks(holder1, select, bean.getRownum(), bean.getIsShowName(), position);
                                } else {
                                    reSetViewPagerBook(cachBook.get(position), holder1, bean.getRownum(), bean.getIsShowName(), position);
                                }

                                try {
                                    // Relies on addTextView having already filled
                                    // ll_gridtableLayout above. With a single sub tab, the more
                                    // link stays visible and that tab's text is forced to dark
                                    // grey instead of the selected red. With several tabs, the
                                    // more link is hidden.
                                    if (bean.getListbean().size() == 1) {
                                        holder1.tv_typemode_more.setVisibility(View.VISIBLE);
                                        ((TextView) holder1.ll_gridtableLayout.getChildAt(0).findViewById(R.id.tab_name)).setTextColor(Color.parseColor("#333333"));
                                    } else {
                                        holder1.tv_typemode_more.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //直播内容列表
                        if (bean.getListbean() != null && bean.getListbean().size() > 0) {
                            ModeBean selected = null;
                            for (int j = 0; j < bean.getListbean().size(); j++) {
                                if (bean.getListbean().get(j).isSelect()) {
                                    selected = bean.getListbean().get(j);
                                }
                            }
                            if (selected != null && selected.getLifes() != null && selected.getLifes().size() > 0) {
                                setLivingViews(holder1.ll_list_main, selected.getLifes());
                            } else {
                                holder1.ll_list_main.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A two-level row: calendarList holds the top tabs (ModeTypeBean), and each top
                // tab holds its own sub tabs (ModeBean). Both strips are tagged with the holder,
                // so each drives its own shadow pair through scrollViewListener.
                case "22"://日历
                    try {
                        holder1.hs_classtypes.setOnTouchListener(touchListener);
                        holder1.hs_classbooks.setOnTouchListener(touchListener);
                        holder1.hs_classbooks.setScrollViewListener(scrollViewListener);
                        holder1.hs_classtypes.setScrollViewListener(scrollViewListener);
                        holder1.hs_classbooks.setTag(holder1);
                        holder1.hs_classtypes.setTag(holder1);
                        holder1.theme_vp_books.setOnTouchListener(touchListener);
                        holder1.theme_vp_books.setOnPageChangeListener(new MyPageChangeListener(holder1));
                        // The top strip is filled only when calendarList has entries. The lookup
                        // below then falls back to index 0 as the default top tab.
                        if (bean.calendarList != null && bean.calendarList.size() > 0) {
                            //标题
                            holder1.ll_tab_top.setVisibility(View.VISIBLE);
                            addCalendarTextView(holder1, bean.calendarList, position);
                            holder1.ll_gridtableLayout_top.setTag(bean.calendarList);
                        }
                        // The last top tab flagged as selected wins, and the first is the default.
                        // The same rule then picks the sub tab inside it, falling back to that top
                        // tab's main entry.
                        ModeTypeBean lastBaby = null;
                        for (int j = 0; j < bean.calendarList.size(); j++) {
                            if (bean.calendarList.get(j).isSelect()) {
                                lastBaby = bean.calendarList.get(j);
                            }
                        }
                        if (lastBaby == null) {
                            lastBaby = bean.calendarList.get(0);
                        }

                        ModeBean select = null;
                        for (int j = 0; j < lastBaby.getListbean().size(); j++) {
                            if (lastBaby.getListbean().get(j).isSelect()) {
                                select = lastBaby.getListbean().get(j);
                            }
                        }
                        if (select == null) {
                            select = lastBaby.getMainBean();
                        }

                        holder1.tv_typemode_more.setText("");
                        // The more link is blanked and pointed at the selected top tab's own more
                        // bean. setCalendarView re-points it on each top-tab switch.
                        holder1.tv_typemode_more.setTag(lastBaby.getMoreBean());
                        holder1.tv_typemode_more.setOnClickListener(moreClick);
                        //标题
                        if (lastBaby.getListbean() != null) {
                            // Sub tabs are built with iscalendar false, which leaves the selected
                            // tab's point indicator as the layout defines it. Rows of type 20 and
                            // 99 pass true, which hides it.
                            addTextView(lastBaby, holder1, false, position);
                        }
                        //图书列表
                        if (lastBaby.getListbean() != null) {
                            if (lastBaby.getListbean().size() >= 0) {
                                // The choice between live and book content, and the placeholder
                                // height, read the outer row bean. The request and the final page
                                // layout use the selected top tab's rownum and isShowName.
                                if (bean.getCategory_type() == 2) {//-----直播
                                    holder1.tv_typemode_more.setVisibility(View.VISIBLE);
                                    holder1.tv_typemode_more.setText("");
                                    Drawable nav_update = mContext.getResources().getDrawable(R.drawable.btn_all_ebook_white);
                                    nav_update.setBounds(0, 0, DensityUtil.dip2px(mContext, 52),
                                            DensityUtil.dip2px(mContext, 42));
                                    holder1.tv_typemode_more.setCompoundDrawables(null, null, nav_update, null);
                                    holder1.tv_typemode_more.setPadding(0, 0, 0, 0);
                                    if (cachLive.get(position) == null) {
                                        if (bean.getRownum() > 0) {
                                            int h = (livingWidth * 102 / 136 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) * bean.getRownum() + (bean.getRownum() + 2) * DensityUtil.dip2px(mContext, 15);
                                            ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                        } else {
                                            int h = (livingWidth * 102 / 136 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) + 3 * DensityUtil.dip2px(mContext, 15);
                                            ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                        }
                                        ((AnimationDrawable) holder1.loading.getDrawable()).start();
                                        holder1.theme_vp_books.setVisibility(View.INVISIBLE);
                                        holder1.theme_ll_dots.setVisibility(View.INVISIBLE);
                                        SearchLives(holder1, select, lastBaby.getRownum(), lastBaby.getIsShowName(), position);
                                    } else {
                                        reSetViewPagerLive(cachLive.get(position), holder1, lastBaby.getRownum(), lastBaby.getIsShowName(), position);
                                    }
                                } else {
                                    if (cachBook.get(position) == null) {
                                        if (bean.getRownum() > 0) {
                                            int h = (bookWidth * 297 / 210 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) * bean.getRownum()
                                                    + (bean.getRownum() + 2) * DensityUtil.dip2px(mContext, 15);
                                            ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                        } else {
                                            int h = (bookWidth * 297 / 210 + bean.getIsShowName() * DensityUtil.dip2px(mContext, 50)) + 3 * DensityUtil.dip2px(mContext, 15);
                                            ((View) holder1.theme_vp_books.getParent()).setMinimumHeight(h);
                                        }
                                        ((AnimationDrawable) holder1.loading.getDrawable()).start();
                                        holder1.theme_vp_books.setVisibility(View.INVISIBLE);
                                        holder1.theme_ll_dots.setVisibility(View.INVISIBLE);
                                        SearchBooks(holder1, select, lastBaby.getRownum(), lastBaby.getIsShowName(), position);
                                    } else {
                                        reSetViewPagerBook(cachBook.get(position), holder1, lastBaby.getRownum(), lastBaby.getIsShowName(), position);
                                    }

                                    try {
                                        if (lastBaby.getListbean().size() == 1) {
                                            holder1.tv_typemode_more.setVisibility(View.VISIBLE);
                                            ((TextView) holder1.ll_gridtableLayout.getChildAt(0).findViewById(R.id.tab_name)).setTextColor(Color.parseColor("#333333"));
                                        } else {
                                            holder1.tv_typemode_more.setVisibility(View.GONE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        //直播内容列表
                        if (lastBaby.getListbean() != null) {
                            if (lastBaby.getListbean().size() > 0) {
                                if (select != null && select.getLifes() != null && select.getLifes().size() > 0) {
                                    setLivingViews(holder1.ll_list_main, select.getLifes());
                                } else {
                                    holder1.ll_list_main.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Types 11 and -4 (top banner) and -5 (middle banner) bind the same way: the pager
                // is shown, set to advance every 5000 ms, filled by setAdsView and started. A bean
                // without ads leaves the pager as the layout defines it.
                case "11":
                case "-4"://顶部轮播图
                    try {
                        //--轮播图----
                        holder1.theme_vp_carousel.setOnTouchListener(touchListener);
                        if (bean.getAds() != null) {
                            holder1.theme_vp_carousel.setVisibility(View.VISIBLE);
                            holder1.theme_vp_carousel.setInterval(5000);
                            setAdsView(bean, holder1);
                            holder1.theme_vp_carousel.startAutoScroll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "-5"://腰部轮播图
                    try {
                        //--轮播图----
                        holder1.theme_vp_carousel.setOnTouchListener(touchListener);
                        if (bean.getAds() != null) {
                            holder1.theme_vp_carousel.setVisibility(View.VISIBLE);
                            holder1.theme_vp_carousel.setInterval(5000);
                            setAdsView(bean, holder1);
                            holder1.theme_vp_carousel.startAutoScroll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //--快讯----
                case "-2":
                    try {
                        holder1.tv_typemode_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, examNewsListActivity.class);
                                intent.putExtra("title", "快讯");
                                intent.putExtra("LEFT_TITLE", "首页");
                                mContext.startActivity(intent);
                            }
                        });
                        // The news ListView gets 40 dp of height per item, so every row shows
                        // inside the RecyclerView without nested scrolling. Example: 5 news items
                        // give 200 dp. Its more link opens the full news list screen.
                        holder1.lv_article.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, bean.getAds().size() * 40)));
                        holder1.lv_article.setAdapter(new NewsAdapter(bean.getAds()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "-6"://电子书
                    try {
                        holder1.item_tv_title.setText(bean.getTypeName());
                        holder1.lv_item_list.setAdapter(new NewProductAdapter(bean.getBooks()));
                        holder1.tv_typemode_more.setTag(bean.getMoreBean());
                        holder1.tv_typemode_more.setOnClickListener(moreClick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "-7"://视频
                    try {
                        // The pager's tag holds the more link, so the trailing "more" cell and the
                        // overscroll check in MyPageChangeListener can open it. Videos are laid
                        // out in at most 2 rows per page.
                        holder1.theme_vp_books.setOnTouchListener(touchListener);
                        holder1.theme_vp_books.setOnPageChangeListener(new MyPageChangeListener(holder1));
                        holder1.tv_typemode_more.setTag(bean.getMoreBean());
                        holder1.theme_vp_books.setTag(bean.getMoreBean());
                        holder1.tv_typemode_more.setOnClickListener(moreClick);
                        if (bean.getBooks() != null) {
                            if (bean.getBooks().size() >= 0) {
                                setViewPagerVideo(bean.getBooks(), holder1, 2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "-3"://图书
                    try {
                        holder1.theme_vp_books.setOnTouchListener(touchListener);
                        holder1.theme_vp_books.setOnPageChangeListener(new MyPageChangeListener(holder1));
                        holder1.tv_typemode_more.setTag(bean.getMoreBean());
                        holder1.tv_typemode_more.setOnClickListener(moreClick);
                        //----标题----------
                        if (bean.getListbean() != null) {
                            addPaperTextView(bean, holder1);
                        }
                        // The paper tabs come from calendarList, which setPaperInfo builds from
                        // the two book requests. The last selected tab is shown, or the first by
                        // default, in at most 2 rows.
                        ModeTypeBean lastBaby = null;
                        if (bean.calendarList != null) {
                            if (bean.calendarList.size() >= 0) {
                                for (int j = 0; j < bean.calendarList.size(); j++) {
                                    if (bean.calendarList.get(j).isSelect()) {
                                        lastBaby = bean.calendarList.get(j);
                                    }
                                }
                                if (lastBaby == null) {
                                    lastBaby = bean.calendarList.get(0);
                                }
                                setViewPagerPaper(lastBaby, holder1, 2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "40"://导航
                    try {
                        if (bean.isIshide()) {
                            holder1.item_tv_title.setVisibility(View.GONE);
                        } else {
                            holder1.item_tv_title.setVisibility(View.VISIBLE);
                        }
                        holder1.item_tv_title.setText(bean.getTypeName());
                        ArrayList<ModeBean> modelist = bean.getListbean();
                        if (modelist != null && modelist.size() > 0) {
                            holder1.item_gv_buttons.setVisibility(View.VISIBLE);
                            // Each button gets an equal share of the screen width. Example: 4
                            // buttons on 1080 px give 4 columns of 270 px. The click reads the
                            // ModeBean that BookTypeAdapter stored on the cell's name view and
                            // uses moreClick's link dispatch.
                            int singWidth = width / modelist.size();
                            holder1.item_gv_buttons.setNumColumns(modelist.size());
                            holder1.item_gv_buttons.setColumnWidth(singWidth);
                            BookTypeAdapter adapter = new BookTypeAdapter(mContext, modelist);
                            holder1.item_gv_buttons.setAdapter(adapter);
                            holder1.item_gv_buttons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    try {
                                        BookTypeAdapter.ViewHolder holder = (BookTypeAdapter.ViewHolder) view.getTag();
                                        ModeBean tag = (ModeBean) holder.theme_tv_type.getTag();
                                        if (tag.getLinkType() != null
                                                && tag.getLinkType().equals("0")) {
                                            //应用内打开
                                            ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                        } else if (tag.getLinkType() != null
                                                && tag.getLinkType().equals("1")) {
                                            Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                            intentBook.putExtra("title", tag.getModeName());
                                            intentBook.putExtra("url", tag.getModeUrl());
                                            intentBook.putExtra("LEFT_TITLE", "首页");
                                            mContext.startActivity(intentBook);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            holder1.item_gv_buttons.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 更多分类
                case "42":
                    if (bean.getListbean() != null) {
                        if (bean.getListbean().size() > 0) {
                            // Columns are the number of 90 dp slots that fit across the screen. At
                            // most three full rows of cells are shown, and the last cell is a
                            // synthetic selected bean that opens BookClassActivity.
                            int clum = width / DensityUtil.dip2px(mContext, 90);
                            holder1.theme_gv_moreclass.setNumColumns(clum);
                            ArrayList<ModeBean> modelist = bean.getListbean();
                            if (modelist != null) {
                                holder1.theme_gv_moreclass
                                        .setVisibility(View.VISIBLE);
                                int len = modelist.size();
                                // Row count for the trimmed grid, shown with 4 columns. 10 items:
                                // row is 3, then (11 % 4) > 0 drops it to 2, so nLen is 8 and the
                                // grid shows 7 items plus the more cell. 3 items: row is 1 and 4 %
                                // 4 is 0, so nLen is 4, capped to 3, giving 2 items plus the more
                                // cell. 1 item: nLen becomes 2, then 1, leaving only the more
                                // cell.
                                int row = len / clum + 1;
                                if ((len + 1) % clum > 0) {
                                    row = row - 1;
                                }
                                int nLen;
                                if (row <= 3) {
                                    nLen = clum * row;
                                } else {
                                    nLen = clum * 3;
                                }
                                if (nLen < 2) {
                                    nLen = 2;
                                }
                                if (nLen > len) {
                                    nLen = len;
                                }
                                // Taking nLen - 1 real items and appending the more bean keeps the
                                // total at nLen cells.
                                ArrayList<ModeBean> list = new ArrayList<ModeBean>();
                                list.addAll(modelist.subList(0, nLen - 1));
                                ModeBean mode = new ModeBean();
                                mode.setSelect(true);
                                list.add(mode);

                                final ClassTypeAdapter adapter = new ClassTypeAdapter(mContext, list);
                                holder1.theme_gv_moreclass.setAdapter(adapter);
                                holder1.theme_gv_moreclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0,
                                                            View arg1, int arg2, long arg3) {
                                        ModeBean item = (ModeBean) adapter
                                                .getItem(arg2);
                                        if (item != null) {
                                            if (item.isSelect()) {
                                                Intent intent = new Intent(mContext,
                                                        BookClassActivity.class);
                                                intent.putExtra("LEFT_TITLE", "首页");
                                                mContext.startActivity(intent);
                                            } else {
                                                if (item.getLinkType() != null
                                                        && item.getLinkType().equals("0")) {
                                                    //应用内打开
                                                    ToolsUtil.openClass(mContext, "首页", item.getModeLink(), item.getParams());
                                                } else if (item.getLinkType() != null
                                                        && item.getLinkType().equals("1")) {
                                                    Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                                    intentBook.putExtra("title", item.getModeName());
                                                    intentBook.putExtra("url", item.getModeUrl());
                                                    intentBook.putExtra("LEFT_TITLE", "首页");
                                                    mContext.startActivity(intentBook);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                case "50":
                    try {
                        ArrayList<ModeBean> modelist = bean.getListbean();
                        if (modelist != null && modelist.size() > 0) {
                            holder1.item_gv_helps.setVisibility(View.VISIBLE);
                            // Columns share the width left after a 2 dp gap between buttons and at
                            // both edges. Example: 4 buttons on 1080 px at density 3 leave 1080 -
                            // 30 = 1050 px, so each is 262 px.
                            int singWidth = (width - DensityUtil.dip2px(mContext, (modelist.size() + 1) * 2)) / modelist.size();
                            holder1.item_gv_helps.setNumColumns(modelist.size());
                            holder1.item_gv_helps.setColumnWidth(singWidth);
                            HelpAdapter adapter = new HelpAdapter(mContext, modelist);
                            holder1.item_gv_helps.setAdapter(adapter);
                            holder1.item_gv_helps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    HelpAdapter.ViewHolder holder = (HelpAdapter.ViewHolder) view.getTag();
                                    ModeBean tag = (ModeBean) holder.theme_tv_type.getTag();
                                    // Link type "2" passes the item's URL string unchanged to
                                    // Uri.parse and opens the dialer with it in a new task,
                                    // started through the fragment rather than the activity. Type
                                    // "1" opens BookWebActivity. Other types do nothing.
                                    if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("2")) {
                                        String phone_number = tag.getModeUrl();
                                        Intent intent = new Intent("android.intent.action.DIAL", Uri
                                                .parse(phone_number));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("LEFT_TITLE", "首页");
                                        startActivity(intent);
                                    } else if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("1")) {
                                        Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                        intentBook.putExtra("title", tag.getModeName());
                                        intentBook.putExtra("url", tag.getModeUrl());
                                        intentBook.putExtra("LEFT_TITLE", "首页");
                                        mContext.startActivity(intentBook);
                                    }
                                }
                            });
                        } else {
                            holder1.item_gv_helps.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Installs a new row list and starts its follow-up loads. The footer is appended to the
         * caller's list in place before the list is adopted. Ad rows are filled from the disk
         * caches, or after 3 s from SharedUtil's copies when a disk cache is empty. One notify
         * follows, then five requests patch the news, paper, new-book and video rows. The whole
         * sequence repeats on every call, including each refresh.
         */
        public void setList(ArrayList<ModeTypeBean> mList) {
            ModeTypeBean modeTypeBean = new ModeTypeBean();
            modeTypeBean.setTypeId("-1");
            mList.add(modeTypeBean);
            this.mList = mList;

            HashMap<String, String> map = new HashMap<>();

            //顶部广告处理
            String localJson = StorageUtil.getDiskJson(mContext, URL.FirstPageTop);
            if (TextUtils.isEmpty(localJson)) {
                // The delayed task goes through bookAdapter.setAdsList, which hides the row as
                // "80" when nothing was parsed and notifies the list. It reads the adapter field
                // when it runs, so after 3 s it acts on whichever adapter is current.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String s = SharedUtil.getLocalJson(mContext, URL.FirstPageTop);
                            ArrayList<AdsBean> adsBean = ParserJson.getAdsBean(s);
                            bookAdapter.setAdsList(adsBean, "-4", "顶部轮播广告");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
            } else {
                // With a non-empty cache, the top banner row is patched in place without its own
                // notify; an empty parse leaves the row as configured. getTypePosition also finds
                // a row already hidden as "80" under the name used here.
                ArrayList<AdsBean> adsBean = ParserJson.getAdsBean(localJson);
                if (adsBean != null && adsBean.size() > 0) {
                    int position = getTypePosition("-4", "顶部轮播广告");
                    if (position >= 0) {
                        if (adsBean != null && adsBean.size() > 0) {
                            mList.get(position).setTypeId("-4");
                            mList.get(position).setMarginBottom(14);
                            mList.get(position).setAds(adsBean);
                        } else {
                            mList.get(position).setTypeId("80");
                        }
                    }
                }
            }

            //腰部广告处理
            String localJson2 = StorageUtil.getDiskJson(mContext, URL.FirstPageMiddle);
            if (TextUtils.isEmpty(localJson2)) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String s = SharedUtil.getLocalJson(mContext, URL.FirstPageMiddle);
                            ArrayList<AdsBean> adsBean = ParserJson.getAdsBean(s);
                            bookAdapter.setAdsList(adsBean, "-5", "腰部轮播广告");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
            } else {
                ArrayList<AdsBean> adsBean = ParserJson.getAdsBean(localJson2);
                if (adsBean != null && adsBean.size() > 0) {
                    int position = getTypePosition("-5", "腰部轮播广告");
                    if (position >= 0) {
                        if (adsBean != null && adsBean.size() > 0) {
                            mList.get(position).setTypeId("-5");
                            mList.get(position).setMarginBottom(14);
                            mList.get(position).setAds(adsBean);
                        } else {
                            mList.get(position).setTypeId("80");
                        }
                    }
                }
            }
            // One notify after both ad blocks redraws the list with the cached banners before any
            // of the network answers below arrive.
            notifyDataSetChanged();
            //------------NewsLIst------------------------------
            // 1
            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetInformation2,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                ArrayList<AdsBean> adsBean = ParserJson.GetInformation(NetUtil.JSONTokener(response));
                                bookAdapter.setAdsList(adsBean, "-2", "快讯");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));
            //--------书籍-----------------------------------
            // 2
            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.BookRecommand,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String t) {

                            try {
                                ArrayList<PaperBookBean> list = ParserJson.GetBookRecommand(NetUtil
                                        .JSONTokener(t));
                                if (list != null && list.size() > 0) {
                                    // The paper row needs both lists. Whichever response arrives
                                    // second with a non-empty list calls setPaperInfo. On a first
                                    // load, an empty or failed response means the row is never
                                    // built.
                                    paperbooks1 = list;
                                    if (paperbooks1 != null && paperbooks2 != null) {
                                        bookAdapter.setPaperInfo(paperbooks1, paperbooks2);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));
            // 3
            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.BookNewest,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String t) {

                            try {
                                ArrayList<PaperBookBean> list = ParserJson.GetBookRecommand(NetUtil
                                        .JSONTokener(t));
                                if (list != null && list.size() > 0) {
                                    paperbooks2 = list;
                                    if (paperbooks1 != null && paperbooks2 != null) {
                                        bookAdapter.setPaperInfo(paperbooks1, paperbooks2);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));

            //4
            String bookUrl = URL.AppEbookQuery + "order=ZuiXinBook&pageSize=5&pageIndex=1";
            // The new-ebook query asks for the first page of five items, newest first. setNewBooks
            // hides the row when the parsed list is empty.
            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, bookUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String t) {

                            try {
                                ArrayList<ProductBean> list = ParserJson.getNewList(NetUtil.JSONTokener(t));
                                bookAdapter.setNewBooks(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));
            //5
            int leg = Math.max(1, width * 4 / DensityUtil.dip2px(mContext, 150) - 1);
            String videoUrl = URL.AppEbookQuery + "order=ZuiXinVideoForApp&pageSize=" + leg + "&pageIndex=1";
            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, videoUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String t) {

                            try {
                                ArrayList<ProductBean> list = ParserJson.getNewList(NetUtil.JSONTokener(t));
                                bookAdapter.setNewVideos(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null));

        }

        /**
         * Fills the row found by getTypePosition with the ads and a 14 dp bottom gap. When the
         * list is null or empty it hides the row as "80" instead. When no row matches, nothing
         * changes and no notify happens.
         */
        private void setAdsList(ArrayList<AdsBean> adsBean, String typeId, String type_name) {
            int position = getTypePosition(typeId, type_name);
            if (position >= 0) {
                if (adsBean != null && adsBean.size() > 0) {
                    mList.get(position).setTypeId(typeId);
                    mList.get(position).setMarginBottom(14);
                    mList.get(position).setAds(adsBean);
                } else {
                    mList.get(position).setTypeId("80");
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the first index whose typeId equals the requested one, or whose typeId is "80"
         * and whose typeName equals type_name; otherwise -1. The name branch lets a row hidden by
         * an earlier empty answer be revived by a later non-empty one.
         */
        private int getTypePosition(String typeId, String type_name) {
            int position = -1;
            try {
                for (int i = 0; i < mList.size(); i++) {
                    if (typeId.equals(mList.get(i).getTypeId())) {
                        position = i;
                        break;
                    } else if ("80".equals(mList.get(i).getTypeId())
                            && type_name.equals(mList.get(i).getTypeName())) {
                        position = i;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return position;
        }

        /**
         * Hides the row when both lists are empty. Otherwise it builds one tab per non-empty list,
         * recommended first and then newest, each with its own web more link. It then selects the
         * first tab and stores the tabs as the row's calendarList. The tabs are new objects on
         * each call, so an earlier tab choice in that row resets to the first.
         */
        void setPaperInfo(ArrayList<PaperBookBean> list1, ArrayList<PaperBookBean> list2) {
            int position = getTypePosition("-3", "圣才图书");
            if (position >= 0) {
                if (list1.size() <= 0 && list2.size() <= 0) {
                    mList.get(position).setTypeId("80");
                } else {
                    mList.get(position).setTypeId("-3");
                    mList.get(position).setMarginBottom(14);
                    ModeBean moreBean = new ModeBean();
                    moreBean.setModeName("全部图书");
                    moreBean.setLinkType("1");
                    moreBean.setModeUrl(URL.BaseInterface_Book + "");
                    mList.get(position).setMoreBean(moreBean);
                    ArrayList<ModeTypeBean> list = new ArrayList<ModeTypeBean>();
                    ModeTypeBean bean = null;
                    //第一层数据
                    if (list1.size() > 0) {
                        bean = new ModeTypeBean();
                        bean.setTypeName("重磅推荐");
                        bean.setPapers(list1);
                        ModeBean moreBean0 = new ModeBean();
                        moreBean0.setModeName("重磅推荐");
                        moreBean0.setLinkType("1");
                        moreBean0.setModeUrl(URL.BaseInterface_Book + "/book/recommendBooks.aspx");
                        bean.setMoreBean(moreBean0);
                        list.add(bean);
                    }
                    if (list2.size() > 0) {
                        bean = new ModeTypeBean();
                        bean.setTypeName("最新上架");
                        bean.setPapers(list2);
                        ModeBean moreBean2 = new ModeBean();
                        moreBean2.setModeName("最新上架");
                        moreBean2.setLinkType("1");
                        moreBean2.setModeUrl(URL.BaseInterface_Book + "/Book/SCNewBooks.aspx");
                        bean.setMoreBean(moreBean2);
                        list.add(bean);
                    }
                    // The first tab starts selected. The "-3" bind looks for a selected tab and
                    // would otherwise fall back to index 0.
                    list.get(0).setSelect(true);
                    mList.get(position).calendarList = list;
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Fills the new-ebook row with the list and an in-app more link carrying type 3, or hides
         * it as "80" when the list is null or empty. No matching row means no change. setNewVideos
         * follows the same rule for the video row.
         */
        void setNewBooks(ArrayList<ProductBean> list) {
            int position = getTypePosition("-6", "最新软件产品视频");
            if (position >= 0) {
                if (list != null && list.size() > 0) {
                    mList.get(position).setTypeId("-6");
                    mList.get(position).setMarginBottom(14);
                    ModeBean mode = new ModeBean();
                    mode.setModeName("更多");
                    mode.setLinkType("0");
                    mode.setModeLink("com.alrovia.NewProductListActivity");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "3");
                    mode.setParams(params);
                    mList.get(position).setMoreBean(mode);
                    mList.get(position).setBooks(list);
                } else {
                    mList.get(position).setTypeId("80");
                }
                notifyDataSetChanged();
            }
        }

        void setNewVideos(ArrayList<ProductBean> list) {
            int position = getTypePosition("-7", "视频课程");
            if (position >= 0) {
                if (list != null && list.size() > 0) {
                    mList.get(position).setTypeId("-7");
                    mList.get(position).setMarginBottom(14);
                    ModeBean mode = new ModeBean();
                    mode.setModeName("更多");
                    mode.setLinkType("0");
                    mode.setModeLink("com.alrovia.VideoFragment");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "3");
                    mode.setParams(params);
                    mList.get(position).setMoreBean(mode);
                    mList.get(position).setBooks(list);
                } else {
                    mList.get(position).setTypeId("80");
                }
                notifyDataSetChanged();
            }
        }


        /**
         * Only empties the per-position lists. Rows on screen keep their pages until rebound, and
         * the next bind of each book or live row requests its list again.
         */
        void clearCache() {
            cachBook.clear();
            cachLive.clear();
        }


        /**
         * Holds the child views of one row. Which fields are looked up depends on the view type,
         * and the rest stay null, so bind code may only use the fields of its own type. Types 20
         * and 99 share one set of ids, and type 22 adds the top strip and its shadows.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private View item;
            private TextView item_tv_title;
            private GridView item_gv_buttons;
            private GridView item_gv_helps;
            private TextView tv_typemode_more;
            private RelativeLayout ll_tab_top;
            private LinearLayout ll_gridtableLayout_top;
            private LinearLayout ll_gridtableLayout;
            private ObservableHorizontalScrollView hs_classtypes;
            private ObservableHorizontalScrollView hs_classbooks;
            private View left_shadow2;
            private View right_shadow2;
            private View left_shadow3;
            private View right_shadow3;
            private LinearLayout theme_ll_dots;
            private LinearLayout ll_list_main;
            private BounceBackViewPager theme_vp_books;
            private NoScrollGridView theme_gv_moreclass;
            private AutoScrollViewPager theme_vp_carousel;
            private ImageView loading;
            private NoScrollListView lv_item_list;
            private ListView lv_article;
            private ViewFlipper vf_list;

            MyViewHolder(View item, int viewType) {
                super(item);
                this.item = item;
                switch (viewType) {
                    case 11:
                        theme_vp_carousel = (AutoScrollViewPager) item.findViewById(R.id.theme_vp_carousel);
                        theme_ll_dots = (LinearLayout) item.findViewById(R.id.theme_ll_dots);
                        break;
                    case -1:
                        loading = (ImageView) item.findViewById(R.id.image);
                        break;
                    case 100:
                        loading = (ImageView) item.findViewById(R.id.iv_left_pic);
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_right_link);
                        break;
                    case -6:
                        item_tv_title = (TextView) item.findViewById(R.id.tv_item_name);
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_books_more);
                        lv_item_list = (NoScrollListView) item.findViewById(R.id.lv_item_list);
                        ToolsUtil.setYearVipName(mContext, item);
                        break;
                    case -5:
                    case -4:
                        theme_vp_carousel = (AutoScrollViewPager) item.findViewById(R.id.theme_vp_carousel);
                        theme_ll_dots = (LinearLayout) item.findViewById(R.id.theme_ll_dots);
                        break;
                    case -2:
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_news_more);
                        lv_article = (ListView) item.findViewById(R.id.lv_news);
                        break;
                    case -3:
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_papers_more);
                        ll_gridtableLayout = (LinearLayout) item.findViewById(R.id.ll_gridtableLayout_main);
                        theme_vp_books = (BounceBackViewPager) item.findViewById(R.id.theme_vp_books);
                        theme_ll_dots = (LinearLayout) item.findViewById(R.id.theme_ll_dots);
                        break;
                    case -7:
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_videos_more);
                        theme_vp_books = (BounceBackViewPager) item.findViewById(R.id.theme_vp_videos);
                        theme_ll_dots = (LinearLayout) item.findViewById(R.id.theme_ll_dots);
                        break;
                    case 40:
                        item_tv_title = (TextView) item.findViewById(R.id.item_tv_title);
                        item_gv_buttons = (GridView) item.findViewById(R.id.item_gv_buttons);
                        break;
                    case 42:
                        theme_gv_moreclass = (NoScrollGridView) item.findViewById(R.id.theme_gv_moreclass);
                        break;
                    case 50:
                        item_gv_helps = (GridView) item.findViewById(R.id.item_gv_helps);
                        break;
                    case 99:
                    case 20:
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_typemode_more);
                        ll_gridtableLayout = (LinearLayout) item.findViewById(R.id.ll_gridtableLayout_main);
                        theme_vp_books = (BounceBackViewPager) item.findViewById(R.id.theme_vp_books);
                        ll_list_main = (LinearLayout) item.findViewById(R.id.ll_list_main);
                        ll_tab_top = (RelativeLayout) item.findViewById(R.id.ll_tab_top);
                        hs_classbooks = (ObservableHorizontalScrollView) item.findViewById(R.id.hs_classbooks);
                        loading = (ImageView) item.findViewById(R.id.spinnerImageView);
                        left_shadow2 = item.findViewById(R.id.left_shadow2);
                        right_shadow2 = item.findViewById(R.id.right_shadow2);
                        theme_ll_dots = (LinearLayout) item.findViewById(R.id.theme_ll_dots);
                        break;
                    case 22:
                        tv_typemode_more = (TextView) item.findViewById(R.id.tv_typemode_more);
                        ll_gridtableLayout = (LinearLayout) item.findViewById(R.id.ll_gridtableLayout_main);
                        ll_gridtableLayout_top = (LinearLayout) item.findViewById(R.id.ll_gridtableLayout_top);
                        theme_vp_books = (BounceBackViewPager) item.findViewById(R.id.theme_vp_books);
                        loading = (ImageView) item.findViewById(R.id.spinnerImageView);
                        ll_list_main = (LinearLayout) item.findViewById(R.id.ll_list_main);
                        ll_tab_top = (RelativeLayout) item.findViewById(R.id.ll_tab_top);
                        hs_classbooks = (ObservableHorizontalScrollView) item.findViewById(R.id.hs_classbooks);
                        hs_classtypes = (ObservableHorizontalScrollView) item.findViewById(R.id.hs_classtypes);
                        left_shadow2 = item.findViewById(R.id.left_shadow2);
                        right_shadow2 = item.findViewById(R.id.right_shadow2);
                        left_shadow3 = item.findViewById(R.id.left_shadow3);
                        theme_ll_dots = (LinearLayout) item.findViewById(R.id.theme_ll_dots);
                        right_shadow3 = item.findViewById(R.id.right_shadow3);
                        break;
                    case 90:
                        loading = (ImageView) item.findViewById(R.id.iv_left_pic);
                        lv_article = (ListView) item.findViewById(R.id.lv_article);
                        vf_list = (ViewFlipper) item.findViewById(R.id.vf_list_hot);
                        break;
                    default:

                        break;
                }
            }
        }

        // 轮播广告
        private void setAdsView(ModeTypeBean bean, MyViewHolder holder2) {
            // Builds the carousel pages for an ad row. It sizes the pager, creates one
            // click-through image per ad (twice over when there are exactly two), adds one dot per
            // real ad, and starts the pager deep inside GuideAdapter's huge position range.
            ArrayList<AdsBean> list = bean.getAds();
            if (list != null && list.size() > 0) {
                int width = ExamStudyFragment.this.width;
                // The pager height is 32% of the width left after 16 dp margins on each side.
                // Example: 1080 px at density 3 gives (1080 - 96) * 0.32 = 314 px.
                width = (int) ((width - DensityUtil.dip2px(mContext, 32)) * 0.32f);
                View fl_parent = holder2.itemView.findViewById(R.id.vp_parent);
                fl_parent.setBackgroundColor(Color.WHITE);
                int mar = DensityUtil.dip2px(mContext, 16);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
                params.leftMargin = mar;
                params.rightMargin = mar;
                params.topMargin = mar / 2;
                params.bottomMargin = mar / 2;
                holder2.theme_vp_carousel.setLayoutParams(params);
                holder2.theme_vp_carousel.invalidate();

                LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                parms2.bottomMargin = mar / 2;
                // 只有两张时复制一份, 保证循环滑动
                boolean tag = true;
                if (list.size() == 2) {
                    tag = false;
                }
                ArrayList<View> views = new ArrayList<>();
                holder2.theme_ll_dots.removeAllViews();
                for (int i = 0; i < (tag ? 1 : 2); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        ImageView iv_ads = new ImageView(mContext);
                        iv_ads.setScaleType(ScaleType.FIT_XY);
                        mImageLoader.displayImage(list.get(j).getImgUrl(), iv_ads, options);
                        iv_ads.setTag(list.get(j));
                        iv_ads.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    AdsBean tag = (AdsBean) v.getTag();
                                    if (tag != null) {
                                        if (tag.getLinkType() != null
                                                && tag.getLinkType().equals("0")) {
                                            //应用内打开
                                            ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                        } else if (!TextUtils.isEmpty(tag.getModeUrl())) {
                                            Intent intent = new Intent(mContext, BookWebActivity.class);
                                            intent.putExtra("title", tag.getTitle());
                                            intent.putExtra("url", tag.getModeUrl());
                                            intent.putExtra("LEFT_TITLE", "首页");
                                            mContext.startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        views.add(iv_ads);
                    }
                }
                // Dots follow the real ad count, not the duplicated pages, and the first dot
                // starts enabled.
                for (int i = 0; i < list.size(); i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(parms2);
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                    iv.setImageResource(R.drawable.guide_dot);
                    if (i == 0) {
                        iv.setEnabled(true);
                    } else {
                        iv.setEnabled(false);
                    }
                    holder2.theme_ll_dots.addView(iv);
                }
                GuideAdapter adapter = new GuideAdapter(views);
                holder2.theme_vp_carousel.setAdapter(adapter);
                // A single ad hides the dots and keeps page 0, since GuideAdapter then reports
                // only one page.
                if (list.size() <= 1) {
                    holder2.theme_ll_dots.setVisibility(View.GONE);
                } else {
                    holder2.theme_vp_carousel.setIndicator(holder2.theme_ll_dots);
                    // The start page is a multiple of the page count near the middle of the range,
                    // so it maps to index 0 and leaves room to swipe both ways. Example: 3 pages
                    // give temp = 2147483647 / 6 = 357913941 and pos = 1073741823, which is 0
                    // modulo 3.
                    int temp = Integer.MAX_VALUE / (views.size() * 2);
                    int pos = views.size() * temp;
                    holder2.theme_vp_carousel.setCurrentItem(pos);
                }
            } else {
                // With no ads the pager gets a height of 120 px (raw pixels, not dp), and no
                // adapter is set.
                holder2.theme_vp_carousel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120));
            }
        }

        /**
         * Builds the paper row's tabs, each an equal share of the screen width and 42 dp high; for
         * example, two tabs on 1080 px are 540 px each. Clicking an unselected tab recolours all
         * siblings from their tags, moves the selected flag onto the clicked tab's bean, points
         * the pager tag at its more link and rebuilds the pager with up to 2 rows. Clicking the
         * selected tab does nothing.
         */
        private void addPaperTextView(ModeTypeBean list, final MyViewHolder holder) {
            holder.ll_gridtableLayout.removeAllViews();
            int singWidth = width / list.calendarList.size();
            for (int index = 0; index < list.calendarList.size(); index++) {
                final ModeTypeBean bean = list.calendarList.get(index);
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_tab_info, holder.ll_gridtableLayout, false);
                view.setLayoutParams(new LayoutParams(singWidth, DensityUtil.dip2px(mContext, 42)));
                TextView tv = (TextView) view.findViewById(R.id.tab_name);
                tv.setText(bean.getTypeName());
                if (bean.isSelect()) {
                    tv.setTextColor(selectColor);
                    holder.theme_vp_books.setTag(bean.getMoreBean());
                } else {
                    tv.setTextColor(unSelectColor);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModeTypeBean tag = (ModeTypeBean) v.getTag();

                        if (tag != null && !tag.isSelect()) {
                            holder.theme_vp_books.setTag(tag.getMoreBean());
                            // Siblings are walked through the tab's parent. Every sibling is
                            // recoloured and its bean's selected flag rewritten, so exactly one
                            // bean ends up flagged.
                            LinearLayout ll = (LinearLayout) v.getParent();
                            for (int k = 0; k < ll.getChildCount(); k++) {
                                try {
                                    View view1 = ll.getChildAt(k);
                                    ModeTypeBean tempbean = (ModeTypeBean) view1.getTag();
                                    if (view1 == v) {
                                        TextView tv1 = (TextView) view1.findViewById(R.id.tab_name);
                                        tv1.setTextColor(selectColor);
                                        tempbean.setSelect(true);
                                    } else {
                                        TextView tv1 = (TextView) view1.findViewById(R.id.tab_name);
                                        tv1.setTextColor(unSelectColor);
                                        tempbean.setSelect(false);
                                    }
                                    view1.setTag(tempbean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            setViewPagerPaper(tag, holder, 2);
                        }
                    }
                });
                view.setTag(bean);
                holder.ll_gridtableLayout.addView(view);
            }
        }

        //--文本的事件------
        private void addTextView(final ModeTypeBean list, final MyViewHolder holder, final boolean iscalendar, final int position) {
            // Builds the sub-tab strip. Clicking an unselected tab moves the selection flag,
            // re-points both more-link tags, refetches that tab's list as live or book content,
            // and shows the spinner until the list arrives. Tabs are wrap-width, so a strip wider
            // than the screen scrolls.
            holder.ll_gridtableLayout.removeAllViews();
            for (int index = 0; index < list.getListbean().size(); index++) {
                final ModeBean bean = list.getListbean().get(index);
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_tab_info, holder.ll_gridtableLayout, false);
                TextView tv = (TextView) view.findViewById(R.id.tab_name);

                View point = view.findViewById(R.id.tab_point);
                tv.setText(bean.getModeName());
                // The point indicator can stay visible only on a selected tab built with
                // iscalendar false. Every unselected tab hides it, and so does a selected tab when
                // iscalendar is true.
                if (bean.isSelect()) {
                    holder.theme_vp_books.setTag(bean.getMoreBean());
                    tv.setTextColor(selectColor);
                    if (iscalendar) {
                        point.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tv.setTextColor(unSelectColor);
                    point.setVisibility(View.INVISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModeBean tag = (ModeBean) v.getTag();
                        if (tag != null && !tag.isSelect()) {
                            //设置复书的更多控件
                            holder.tv_typemode_more.setTag(tag.getMoreBean());
                            holder.theme_vp_books.setTag(tag.getMoreBean());
                            LinearLayout ll = (LinearLayout) v.getParent();
                            for (int k = 0; k < ll.getChildCount(); k++) {
                                try {
                                    View view1 = ll.getChildAt(k);
                                    ModeBean tempbean = (ModeBean) view1.getTag();
                                    if (view1 == v) {
                                        TextView tv1 = (TextView) view1.findViewById(R.id.tab_name);
                                        tv1.setTextColor(selectColor);
                                        if (iscalendar) {
                                            view1.findViewById(R.id.tab_point).setVisibility(View.INVISIBLE);
                                        }
                                        tempbean.setSelect(true);
                                    } else {
                                        TextView tv1 = (TextView) view1.findViewById(R.id.tab_name);
                                        tv1.setTextColor(unSelectColor);
                                        view1.findViewById(R.id.tab_point).setVisibility(View.INVISIBLE);
                                        tempbean.setSelect(false);
                                    }
                                    view1.setTag(tempbean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The choice between live and book requests follows the row bean's
                            // category, the same test the bind uses. The fetched list is cached
                            // under the row position, replacing the previous tab's entry.
                            if (list.getCategory_type() == 2) {//直播
                                SearchLives(holder, tag, list.getRownum(), list.getIsShowName(), position);
                            } else {
                                SearchBooks(holder, tag, list.getRownum(), list.getIsShowName(), position);
                            }
                            // The pager and dots stay hidden and the spinner runs until
                            // reSetViewPagerLive or reSetViewPagerBook shows them again. If both
                            // the fetch and the fallback come up empty, the pager's parent
                            // collapses instead.
                            holder.theme_vp_books.setVisibility(View.INVISIBLE);
                            holder.theme_ll_dots.setVisibility(View.INVISIBLE);
                            ((AnimationDrawable) holder.loading.getDrawable()).start();
                        }
                    }
                });
                view.setTag(bean);
                holder.ll_gridtableLayout.addView(view);
            }

            // Scroll callbacks fire only on scrolling, so this one-shot layout check shows the
            // right shadow up front when the strip is at least as wide as the screen. Removing the
            // listener first stops it from running on every later layout.
            holder.ll_gridtableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    holder.ll_gridtableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (holder.ll_gridtableLayout.getWidth() >= width) {
                        holder.right_shadow2.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Switches a type 22 row to a new top tab. It picks the tab's selected sub tab or main
         * entry, re-points both more-link tags and rebuilds the sub tabs. It always refetches
         * without looking at the cache, shows the spinner, and shows or hides the live text links
         * for the chosen sub tab.
         */
        private void setCalendarView(ModeTypeBean list, MyViewHolder holder, int position) {
            ModeBean select = null;
            for (int i = 0; i < list.getListbean().size(); i++) {
                if (list.getListbean().get(i).isSelect()) {
                    select = list.getListbean().get(i);
                }
            }
            if (select == null) {
                select = list.getMainBean();
            }
            // 添加两个链接
            holder.theme_vp_books.setTag(list.getMoreBean());
            holder.tv_typemode_more.setTag(list.getMoreBean());

            holder.ll_gridtableLayout.removeAllViews();
            if (list.getListbean() != null && list.getListbean().size() > 0) {
                addTextView(list, holder, false, position);
            }

            if (list.getCategory_type() == 2) {//直播
                SearchLives(holder, select, list.getRownum(), list.getIsShowName(), position);
            } else {
                SearchBooks(holder, select, list.getRownum(), list.getIsShowName(), position);
            }
            holder.theme_vp_books.setVisibility(View.INVISIBLE);
            holder.theme_ll_dots.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) holder.loading.getDrawable()).start();
            if (select.getLifes() != null && select.getLifes().size() > 0) {
                setLivingViews(holder.ll_list_main, select.getLifes());
            } else {
                holder.ll_list_main.setVisibility(View.GONE);
            }
        }

        //-----日历表-----------------------------------
        private void addCalendarTextView(final MyViewHolder holder, final ArrayList<ModeTypeBean> list, final int position) {
            // Builds the top strip. At most five tabs share the width, so a sixth tab makes the
            // strip scroll. Example: 7 tabs on 1080 px are 216 px each, 1512 px in all. Clicking
            // an unselected tab moves the selection flag and the underline bar, then rebuilds the
            // lower part of the row through setCalendarView.
            if (list.size() > 0) {
                holder.ll_gridtableLayout_top.removeAllViews();
            }
            int weight = list.size() <= 5 ? list.size() : 5;
            int singWidth = width / weight;
            for (int index = 0; index < list.size(); index++) {
                final ModeTypeBean bean = list.get(index);
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_tab_top_info, holder.ll_gridtableLayout_top, false);
                view.setLayoutParams(new LayoutParams(singWidth, DensityUtil.dip2px(mContext, 42)));
                TextView tv = (TextView) view.findViewById(R.id.tab_name);

                View point = view.findViewById(R.id.tab_bar);
                tv.setText(bean.getTypeName());
                if (bean.isSelect()) {
                    //设置复书的更多控件
                    holder.theme_vp_books.setTag(bean.getMoreBean());
                    tv.setTextColor(selectColor);
                    point.setVisibility(View.VISIBLE);
                } else {
                    tv.setTextColor(unSelectColor2);
                    point.setVisibility(View.INVISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModeTypeBean tag = (ModeTypeBean) v.getTag();
                        if (tag != null && !tag.isSelect()) {
                            LinearLayout ll = (LinearLayout) v.getParent();
                            for (int k = 0; k < ll.getChildCount(); k++) {
                                try {
                                    View view1 = ll.getChildAt(k);
                                    ModeTypeBean tempbean = (ModeTypeBean) view1.getTag();
                                    if (view1 == v) {
                                        TextView tv1 = (TextView) view1.findViewById(R.id.tab_name);
                                        tv1.setTextColor(selectColor);
                                        view1.findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
                                        tempbean.setSelect(true);
                                    } else {
                                        TextView tv1 = (TextView) view1.findViewById(R.id.tab_name);
                                        tv1.setTextColor(unSelectColor2);
                                        view1.findViewById(R.id.tab_bar).setVisibility(View.INVISIBLE);
                                        tempbean.setSelect(false);
                                    }
                                    view1.setTag(tempbean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            setCalendarView(tag, holder, position);
                        }
                    }
                });
                view.setTag(bean);
                holder.ll_gridtableLayout_top.addView(view);
            }
        }

        /**
         * Fetches a live tab's list. Requests are tagged with the pager's identity hash, and
         * earlier requests with that tag are cancelled first, so after quick tab switches only the
         * latest answer reaches the pager. An empty answer or an error falls back to the tab's
         * bundled lives; with none, the pager's parent collapses to zero height.
         */
        private void SearchLives(MyViewHolder holder, ModeBean select, final int rownum, final int isShowName, final int position) {
            SCApplication.mQueue.cancelAll(holder.theme_vp_books.hashCode());
            HashMap<String, String> map = new HashMap<String, String>();
            PostResquest.LogURL("", select.getModel_bookList_Url(), map, "重置直播列表");
            PostResquest postResquest = new PostResquest(map, Request.Method.POST, select.getModel_bookList_Url(), new Response.Listener<String>() {
                @Override
                public void onResponse(String t) {
                    final String json = NetUtil.JSONTokener(t);
                    final ArrayList<LivingEntity> list = ParserJson.getSearchLives(json);
                    if (list != null && list.size() > 0) {
                        reSetViewPagerLive(list, holder, rownum, isShowName, position);
                    } else {
                        if (select.getLives() != null && select.getLives().size() > 0) {
                            reSetViewPagerLive(select.getLives(), holder, rownum, isShowName, position);
                        } else {
                            ((View) holder.theme_vp_books.getParent()).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (select.getLives() != null && select.getLives().size() > 0) {
                        reSetViewPagerLive(select.getLives(), holder, rownum, isShowName, position);
                    } else {
                        ((View) holder.theme_vp_books.getParent()).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                    }
                }
            });
            // The tag set here is the value that cancelAll uses above, so the next fetch for this
            // pager can cancel this one.
            postResquest.setTag(holder.theme_vp_books.hashCode());
            SCApplication.mQueue.add(postResquest);
        }

        /**
         * Works like SearchLives, but for book tabs, falling back to the tab's bundled books.
         */
        private void SearchBooks(final MyViewHolder holder, ModeBean select, final int rownum, final int isShowName, final int position) {
            SCApplication.mQueue.cancelAll(holder.theme_vp_books.hashCode());
            HashMap<String, String> map = new HashMap<String, String>();
            PostResquest.LogURL("", select.getModel_bookList_Url(), map, "搜索书籍列表");
            PostResquest postResquest = new PostResquest(map, Request.Method.POST, select.getModel_bookList_Url(), new Response.Listener<String>() {

                @Override
                public void onResponse(String t) {
                    final String json = NetUtil.JSONTokener(t);
                    final ArrayList<BookBean> list = ParserJson.getSearchBooks(json);
                    if (list != null && list.size() > 0) {
                        reSetViewPagerBook(list, holder, rownum, isShowName, position);
                    } else {
                        if (select.getBooks() != null && select.getBooks().size() > 0) {
                            reSetViewPagerBook(select.getBooks(), holder, rownum, isShowName, position);
                        } else {
                            ((View) holder.theme_vp_books.getParent()).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (select.getBooks() != null && select.getBooks().size() > 0) {
                        reSetViewPagerBook(select.getBooks(), holder, rownum, isShowName, position);
                    } else {
                        ((View) holder.theme_vp_books.getParent()).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                    }
                }
            });
            postResquest.setTag(holder.theme_vp_books.hashCode());
            SCApplication.mQueue.add(postResquest);
        }

        /**
         * Caches the list under the row position, shows the pager and dots, and sizes the pager's
         * parent for the rows needed, capped at rownum. Example: 5 lives in 2 columns need (5 - 1)
         * / 2 + 1 = 3 rows, capped to 2 when rownum is 2. The height then uses the same per-row
         * formula as the bind placeholder.
         */
        private void reSetViewPagerLive(final ArrayList<LivingEntity> list, final MyViewHolder holder, final int rownum, final int isShowName, final int position) {
            cachLive.put(position, list);
            int wi = width / DensityUtil.dip2px(mContext, 140);
            holder.theme_vp_books.setVisibility(View.VISIBLE);
            holder.theme_ll_dots.setVisibility(View.VISIBLE);
            int row = (list.size() - 1) / wi + 1;
            if (row > rownum) {
                row = rownum;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((View) holder.theme_vp_books.getParent()).getLayoutParams();
            params.height = (livingWidth * 102 / 136 + DensityUtil.dip2px(mContext, 50) * isShowName) * row
                    + (row + 2) * DensityUtil.dip2px(mContext, 15);
            ((View) holder.theme_vp_books.getParent()).setLayoutParams(params);
            holder.theme_vp_books.invalidate();
            List<View> views3 = getGridChildViewLive(list, row, isShowName, holder);
            final VBookAdapter adapter4 = new VBookAdapter(views3);
            holder.theme_vp_books.setAdapter(adapter4);
        }

        /**
         * Sizes and fills the paper pager; unlike books and lives, nothing is cached. Cells are
         * square at paperWidth, plus 50 dp for text. Example: 7 papers in 2 columns need 4 rows,
         * capped at rownum 2, giving (459 + 150) * 2 + 4 * 45 = 1398 px at density 3.
         */
        private void setViewPagerPaper(ModeTypeBean list, final MyViewHolder holder, int rownum) {
            int wi = width / DensityUtil.dip2px(mContext, 150);
            int row = (list.getPapers().size() - 1) / wi + 1;
            if (row > rownum) {
                row = rownum;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((View) holder.theme_vp_books.getParent()).getLayoutParams();
            params.height = (paperWidth + DensityUtil.dip2px(mContext, 50)) * row
                    + (row + 2) * DensityUtil.dip2px(mContext, 15);
            ((View) holder.theme_vp_books.getParent()).setLayoutParams(params);

            List<View> views3 = getGridChildViewPaper(list.getPapers(), row, holder);
            final VBookAdapter adapter4 = new VBookAdapter(views3);
            holder.theme_vp_books.setAdapter(adapter4);
        }

        /**
         * Works like setViewPagerPaper, but for videos with 16:9 thumbnails: paperWidth 459 gives
         * 258 px per picture before the 50 dp text area.
         */
        private void setViewPagerVideo(ArrayList<ProductBean> list, final MyViewHolder holder, int rownum) {
            int wi = width / DensityUtil.dip2px(mContext, 150);
            int row = (list.size() - 1) / wi + 1;
            if (row > rownum) {
                row = rownum;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((View) holder.theme_vp_books.getParent()).getLayoutParams();
            params.height = (paperWidth * 9 / 16 + DensityUtil.dip2px(mContext, 50)) * row
                    + (row + 2) * DensityUtil.dip2px(mContext, 15);
            ((View) holder.theme_vp_books.getParent()).setLayoutParams(params);

            List<View> views3 = getGridChildViewVideo(list, row, holder);
            final VBookAdapter adapter4 = new VBookAdapter(views3);
            holder.theme_vp_books.setAdapter(adapter4);
        }

        /**
         * Keeps two pages on each side alive and applies tranScale when the pager is a
         * GalleryViewPager. Rows are capped as in the other pagers, using bookNum columns.
         */
        private void reSetViewPagerBook(final ArrayList<BookBean> list, final MyViewHolder holder, final int rownum, final int isShowName, final int position) {
            holder.theme_vp_books.setOffscreenPageLimit(2);
            if (holder.theme_vp_books instanceof GalleryViewPager) {
                ((GalleryViewPager) holder.theme_vp_books).setScale(tranScale);
            }
            ((View) holder.theme_vp_books.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the pager's parent are forwarded into the pager, so swipes in the
                    // margin beside the narrower page still move it.
                    return holder.theme_vp_books.dispatchTouchEvent(event);
                }
            });
            cachBook.put(position, list);
            holder.theme_vp_books.setVisibility(View.VISIBLE);
            holder.theme_ll_dots.setVisibility(View.VISIBLE);
            int row = (list.size() - 1) / bookNum + 1;
            if (row > rownum) {
                row = rownum;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((View) holder.theme_vp_books.getParent()).getLayoutParams();
            params.height = (bookWidth * 297 / 210 + DensityUtil.dip2px(mContext, 50) * isShowName) * row
                    + (row + 2) * DensityUtil.dip2px(mContext, 15);
            ((View) holder.theme_vp_books.getParent()).setLayoutParams(params);

            List<View> views3 = getGridChildView(list, row, isShowName, holder);
            final VBookAdapter adapter4 = new VBookAdapter(views3);
            holder.theme_vp_books.setAdapter(adapter4);

        }


        /**
         * Splits the list into pages of columns times rows items and adds a ShowMoreButton marker
         * cell to the last page. It adds one dot per grid page when there are at least two pages,
         * then a trailing "more" page with no dot. Example with 4 per page: 7 items give pages of
         * 4 and of 3 plus the marker; 8 items give 4, 4 and a page holding only the marker.
         */
        private List<View> getGridChildViewLive(final ArrayList<LivingEntity> list, final int row, final int isShowName, final MyViewHolder holder) {
            int wi = width / DensityUtil.dip2px(mContext, 140);
            List<View> views = new ArrayList<>();
            final int len = list.size();
            // Old dots are cleared only when there is content. With an empty list, one page
            // results and the old dots are hidden below.
            if (len > 0) holder.theme_ll_dots.removeAllViews();
            int num2 = wi * row;
            int rowlen2 = len / num2 + 1;
            // The grid is one 15 dp gap shorter than its container, row + 1 gaps against row + 2,
            // which leaves room inside the pager's parent.
            int h = (livingWidth * 102 / 136 + DensityUtil.dip2px(mContext, 50) * isShowName) * row + (row + 1) * DensityUtil.dip2px(mContext, 15);
            for (int i = 0; i < rowlen2; i++) {
                final ArrayList<LivingEntity> pagelives = getPageLives(list, i, num2);
                if (i == rowlen2 - 1) {
                    LivingEntity babyBean = new LivingEntity();
                    babyBean.Name = "ShowMoreButton";
                    pagelives.add(babyBean);
                }
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_info, holder.theme_vp_books, false);
                GridView gv_pagebooks = (GridView) v1.findViewById(R.id.item_gv_pagebooks);
                gv_pagebooks.setHorizontalSpacing(DensityUtil.dip2px(mContext, 24));
                gv_pagebooks.setLayoutParams(new LinearLayout.LayoutParams(width, h));
                gv_pagebooks.setNumColumns(wi);
                gv_pagebooks.setColumnWidth(livingWidth);
                LivePicAdapter gvPicAdapter = new LivePicAdapter(mContext, pagelives, livingWidth, isShowName);
                gv_pagebooks.setAdapter(gvPicAdapter);
                gv_pagebooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            LivingEntity bean = pagelives.get(position);
                            // The marker's name acts as a sentinel: clicking that cell presses the
                            // row's more link, and any other cell opens the live detail screen
                            // with its id.
                            if ("ShowMoreButton".equals(bean.Name)) {
                                //查看更多点击事件
                                holder.tv_typemode_more.performClick();
                            } else {
                                //直播详情
                                Intent intent = new Intent(mContext, LivingDetailActivity.class);
                                intent.putExtra("courseID", bean.Id + "");
                                intent.putExtra("LEFT_TITLE", "返回");
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                views.add(v1);
            }
            if (views.size() > 1) {
                holder.theme_ll_dots.setVisibility(View.VISIBLE);
                for (int i = 0; i < (views.size()); i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                    iv.setImageResource(R.drawable.gift_dot);
                    if (i == 0) iv.setEnabled(true);
                    else iv.setEnabled(false);
                    holder.theme_ll_dots.addView(iv);
                }

            } else {
                holder.theme_ll_dots.setVisibility(View.INVISIBLE);
            }
            if (views.size() > 0) {// 末尾追加“更多”页
                // MyPageChangeListener treats the last page as this extra one: selecting it snaps
                // back to the page before, and dragging towards it opens the more link.
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_more_info, holder.theme_vp_books, false);
                views.add(v1);
            }
            return views;
        }

        /**
         * Pages videos the same way as getGridChildViewLive. The marker cell opens the link stored
         * in the pager's tag instead of pressing the more link, and other cells open the ebook
         * detail by book id.
         */
        private List<View> getGridChildViewVideo(final ArrayList<ProductBean> list, final int row, final MyViewHolder holder) {
            int wi = width / DensityUtil.dip2px(mContext, 150);
            List<View> views = new ArrayList<>();
            final int len = list.size();
            if (len > 0) holder.theme_ll_dots.removeAllViews();
            int num2 = wi * row;
            int rowlen2 = len / num2 + 1;
            int h = (paperWidth * 9 / 16 + DensityUtil.dip2px(mContext, 50)) * row + (row + 1) * DensityUtil.dip2px(mContext, 15);
            for (int i = 0; i < rowlen2; i++) {
                final ArrayList<ProductBean> pagevideos = getPageVideos(list, i, num2);
                if (i == rowlen2 - 1) {
                    ProductBean babyBean = new ProductBean();
                    babyBean.setName("ShowMoreButton");
                    pagevideos.add(babyBean);
                }
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_info, holder.theme_vp_books, false);
                GridView gv_pagebooks = (GridView) v1.findViewById(R.id.item_gv_pagebooks);
                gv_pagebooks.setHorizontalSpacing(DensityUtil.dip2px(mContext, 24));
                gv_pagebooks.setLayoutParams(new LinearLayout.LayoutParams(width, h));
                gv_pagebooks.setNumColumns(wi);
                gv_pagebooks.setColumnWidth(paperWidth);
                VideoAdapter adapter = new VideoAdapter(mContext, pagevideos, paperWidth);
                gv_pagebooks.setAdapter(adapter);
                gv_pagebooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            ProductBean bean = pagevideos.get(position);
                            if ("ShowMoreButton".equals(bean.getName())) {
                                ModeBean tag = (ModeBean) holder.theme_vp_books.getTag();
                                if (tag != null) {
                                    if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("0")) {
                                        //应用内打开
                                        ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                    } else if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("1")) {
                                        Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                        intentBook.putExtra("title", tag.getModeName());
                                        intentBook.putExtra("url", tag.getModeUrl());
                                        intentBook.putExtra("LEFT_TITLE", "首页");
                                        mContext.startActivity(intentBook);
                                    }
                                }
                            } else {
                                OpenActivityUtils.openEbookDetail(mContext, bean.getBookid() + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                views.add(v1);
            }
            if (views.size() > 1) {
                holder.theme_ll_dots.setVisibility(View.VISIBLE);
                for (int i = 0; i < (views.size()); i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                    iv.setImageResource(R.drawable.gift_dot);
                    if (i == 0) iv.setEnabled(true);
                    else iv.setEnabled(false);
                    holder.theme_ll_dots.addView(iv);
                }
            } else {
                holder.theme_ll_dots.setVisibility(View.INVISIBLE);
            }
            if (views.size() > 0) {// 末尾追加“更多”页
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_more_info, holder.theme_vp_books, false);
                views.add(v1);
            }
            return views;
        }

        /**
         * Pages books the same way, using bookNum columns across the narrower tranScale page.
         * Cells of package type 9 open the question-bank detail with a TikuBean built by
         * getTkBean; others open the ebook detail.
         */
        private List<View> getGridChildView(final ArrayList<BookBean> list, final int row, final int isShowName, final MyViewHolder holder) {
            List<View> views = new ArrayList<>();
            final int len = list.size();
            if (len > 0) holder.theme_ll_dots.removeAllViews();
            int num2 = bookNum * row;
            int rowlen2 = len / num2 + 1;
            int h = (bookWidth * 297 / 210 + DensityUtil.dip2px(mContext, 50) * isShowName) * row + (row + 1) * DensityUtil.dip2px(mContext, 15);
            for (int i = 0; i < rowlen2; i++) {
                final ArrayList<BookBean> pagebooks = getPageBooks(list, i, num2);
                if (i == rowlen2 - 1) {
                    BookBean babyBean = new BookBean();
                    babyBean.setName("ShowMoreButton");
                    pagebooks.add(babyBean);
                }
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_info, holder.theme_vp_books, false);
                GridView gv_pagebooks = (GridView) v1.findViewById(R.id.item_gv_pagebooks);
                gv_pagebooks.setHorizontalSpacing(DensityUtil.dip2px(mContext, 24));
                // The grid takes the scaled page width rather than the full screen; at 1080 px and
                // density 3 that is 870 px.
                gv_pagebooks.setLayoutParams(new LinearLayout.LayoutParams((int) (tranScale * width), h));
                gv_pagebooks.setNumColumns(bookNum);
                gv_pagebooks.setColumnWidth(bookWidth);
                BookPicAdapter gvPicAdapter = new BookPicAdapter(mContext, pagebooks, bookWidth, isShowName);
                gv_pagebooks.setAdapter(gvPicAdapter);
                gv_pagebooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            BookBean bean = pagebooks.get(position);
                            if ("ShowMoreButton".equals(bean.getName())) {
                                //查看更多点击事件
                                holder.tv_typemode_more.performClick();
                            } else {
                                if (bean.getPackageType() == 9) {
                                    //题库详情
                                    TikuBean tkBean = getTkBean(bean);
                                    OpenActivityUtils.openTkDetail(mContext, tkBean);
                                } else {
                                    OpenActivityUtils.openEbookDetail(mContext, bean.getId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                views.add(v1);
            }
            if (views.size() > 1) {
                holder.theme_ll_dots.setVisibility(View.VISIBLE);
                for (int i = 0; i < (views.size()); i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                    iv.setImageResource(R.drawable.gift_dot);
                    if (i == 0) iv.setEnabled(true);
                    else iv.setEnabled(false);
                    holder.theme_ll_dots.addView(iv);
                }
            } else {
                holder.theme_ll_dots.setVisibility(View.INVISIBLE);
            }
            if (views.size() > 0) {// 末尾追加“更多”页
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_more_info, holder.theme_vp_books, false);
                views.add(v1);
            }
            return views;
        }

        /**
         * Pages paper books the same way. The marker cell follows the pager's tagged more link,
         * and other cells open their URL in BookWebActivity, started through the fragment.
         */
        private List<View> getGridChildViewPaper(final ArrayList<PaperBookBean> list, final int row, final MyViewHolder holder) {
            int wi = width / DensityUtil.dip2px(mContext, 150);
            List<View> views = new ArrayList<>();
            int len = list.size();
            if (len > 0) holder.theme_ll_dots.removeAllViews();
            int num2 = wi * row;
            int rowlen2 = len / num2 + 1;
            int h = (paperWidth + DensityUtil.dip2px(mContext, 50)) * row + (row + 1) * DensityUtil.dip2px(mContext, 15);
            for (int i = 0; i < rowlen2; i++) {
                final ArrayList<PaperBookBean> pagepapers = getPagePapers(list, i, num2);
                if (i == rowlen2 - 1) {
                    PaperBookBean babyBean = new PaperBookBean();
                    babyBean.name = "ShowMoreButton";
                    pagepapers.add(babyBean);
                }
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_info, holder.theme_vp_books, false);
                GridView gv_pagebooks = (GridView) v1.findViewById(R.id.item_gv_pagebooks);
                gv_pagebooks.setHorizontalSpacing(DensityUtil.dip2px(mContext, 24));
                gv_pagebooks.setLayoutParams(new LinearLayout.LayoutParams(width, h));
                gv_pagebooks.setNumColumns(wi);
                gv_pagebooks.setColumnWidth(paperWidth);
                PaperAdapter adapter = new PaperAdapter(mContext, pagepapers, paperWidth);
                gv_pagebooks.setAdapter(adapter);
                gv_pagebooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            PaperBookBean bean = pagepapers.get(position);
                            if ("ShowMoreButton".equals(bean.name)) {
                                ModeBean tag = (ModeBean) holder.theme_vp_books.getTag();
                                if (tag != null) {
                                    if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("0")) {
                                        //应用内打开
                                        ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                    } else if (tag.getLinkType() != null
                                            && tag.getLinkType().equals("1")) {
                                        Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                        intentBook.putExtra("title", tag.getModeName());
                                        intentBook.putExtra("url", tag.getModeUrl());
                                        intentBook.putExtra("LEFT_TITLE", "首页");
                                        mContext.startActivity(intentBook);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(mContext, BookWebActivity.class);
                                intent.putExtra("url", bean.url);
                                intent.putExtra("title", bean.name);
                                intent.putExtra("LEFT_TITLE", "首页");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                views.add(v1);
            }
            if (views.size() > 1) {
                holder.theme_ll_dots.setVisibility(View.VISIBLE);
                for (int i = 0; i < (views.size()); i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    iv.setScaleType(ScaleType.CENTER);
                    iv.setPadding(DensityUtil.dip2px(mContext, 4), 0, DensityUtil.dip2px(mContext, 4), 0);
                    iv.setImageResource(R.drawable.gift_dot);
                    if (i == 0) iv.setEnabled(true);
                    else iv.setEnabled(false);
                    holder.theme_ll_dots.addView(iv);
                }
            } else {
                holder.theme_ll_dots.setVisibility(View.INVISIBLE);
            }
            if (views.size() > 0) {// 末尾追加“更多”页
                View v1 = LayoutInflater.from(mContext).inflate(
                        R.layout.item_bookpage_more_info, holder.theme_vp_books, false);
                views.add(v1);
            }
            return views;
        }

        /**
         * Returns the items from page*nn up to (page+1)*nn, cut at the end of the list. Example: 7
         * items with nn 4 give items 0-3 on page 0, items 4-6 on page 1, and an empty list on page
         * 2. The three methods below work the same way for their own types.
         */
        private ArrayList<ProductBean> getPageVideos(ArrayList<ProductBean> list, int page, int nn) {
            ArrayList<ProductBean> list2 = new ArrayList<>();
            int e = (page + 1) * nn;
            if (e > list.size()) e = list.size();
            for (int i = page * nn; i < e; i++) {
                list2.add(list.get(i));
            }
            return list2;
        }

        private ArrayList<PaperBookBean> getPagePapers(ArrayList<PaperBookBean> list, int page, int nn) {
            ArrayList<PaperBookBean> list2 = new ArrayList<>();
            int e = (page + 1) * nn;
            if (e > list.size()) e = list.size();
            for (int i = page * nn; i < e; i++) {
                list2.add(list.get(i));
            }
            return list2;
        }

        private ArrayList<BookBean> getPageBooks(ArrayList<BookBean> list, int page, int nn) {
            ArrayList<BookBean> list2 = new ArrayList<>();
            int e = (page + 1) * nn;
            if (e > list.size()) e = list.size();
            for (int i = page * nn; i < e; i++) {
                list2.add(list.get(i));
            }
            return list2;
        }

        private ArrayList<LivingEntity> getPageLives(ArrayList<LivingEntity> list, int page, int nn) {
            ArrayList<LivingEntity> list2 = new ArrayList<>();
            int e = (page + 1) * nn;
            if (e > list.size()) e = list.size();
            for (int i = page * nn; i < e; i++) {
                list2.add(list.get(i));
            }
            return list2;
        }

        /**
         * Keeps the container's first child and replaces all others with one 42 dp text row per
         * ModeBean. Each row uses the same link dispatch as moreClick through its own tag.
         */
        private void setLivingViews(LinearLayout ll_gridtableLayout, final ArrayList<ModeBean> list) {
            ll_gridtableLayout.setVisibility(View.VISIBLE);
            if (ll_gridtableLayout.getChildCount() > 1) {
                ll_gridtableLayout.removeViews(1, ll_gridtableLayout.getChildCount() - 1);
            }
            for (int i = 0; i < list.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_textflipper_info, null);
                //直播列表
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(mContext, 42));
                view.setLayoutParams(params);
                TextView tv = (TextView) view.findViewById(R.id.item_tv_flipper);
                tv.setText(list.get(i).getModeName());
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModeBean tag = (ModeBean) v.getTag();
                        if (tag != null) {
                            if (tag.getLinkType() != null
                                    && tag.getLinkType().equals("0")) {
                                //应用内打开
                                ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                            } else if (tag.getLinkType() != null
                                    && tag.getLinkType().equals("1")) {
                                Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                intentBook.putExtra("title", tag.getModeName());
                                intentBook.putExtra("url", tag.getModeUrl());
                                intentBook.putExtra("LEFT_TITLE", "首页");
                                mContext.startActivity(intentBook);
                            }
                        }
                    }
                });
                view.setTag(list.get(index));
                ll_gridtableLayout.addView(view);
            }

        }

        /**
         * Adds one flipper child per ModeBean, with the icon hidden and a click that opens the
         * bean's URL. It only appends, so callers fill a flipper once, as the type 90 bind does by
         * checking the flipper's tag.
         */
        private void creatFlipperArticleNew(ViewFlipper vf, ArrayList<ModeBean> list) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    final ModeBean bean = list.get(i);
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.item_article_info, null);
                    final LinearLayout rl_item_stiky = (LinearLayout) view.findViewById(R.id.rl_item_stiky);
                    view.findViewById(R.id.theme_iv_type).setVisibility(View.GONE);
                    TextView theme_tv_type = (TextView) view.findViewById(R.id.theme_tv_type);
                    theme_tv_type.setText(bean.getModeName());
                    rl_item_stiky.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentBook = new Intent(mContext, BookWebActivity.class);
                            intentBook.putExtra("title", bean.getModeName());
                            intentBook.putExtra("url", bean.getModeUrl());
                            intentBook.putExtra("LEFT_TITLE", "首页");
                            mContext.startActivity(intentBook);
                        }
                    });
                    vf.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Page listener for the grid pagers. It keeps their dots in step and handles the trailing
     * extra page that the grid builders append, assuming that page is last and that the grid page
     * before it is at count - 2.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        // 滑动状态: 1 拖动, 2 惯性滑动
        private int tempState;
        private ModeTypeAdapter.MyViewHolder holder;

        MyPageChangeListener(ModeTypeAdapter.MyViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Fires the more link once per drag. While dragging from the last grid page more than 20%
         * towards the extra page, it opens the link and resets tempState, so the rest of that drag
         * does not fire again. Example: 3 grid pages plus the extra page give a count of 4, so the
         * check applies on page 2.
         */
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            if (tempState == 1) {
                if (i == holder.theme_vp_books.getAdapter().getCount() - 2) {
                    if (v > 0.20) {
                        tempState = 0;
                        try {
                            ModeBean tag = (ModeBean) holder.theme_vp_books.getTag();
                            if (tag != null) {
                                if (tag.getLinkType() != null
                                        && tag.getLinkType().equals("0")) {
                                    //应用内打开
                                    ToolsUtil.openClass(mContext, "首页", tag.getModeLink(), tag.getParams());
                                } else if (tag.getLinkType() != null
                                        && tag.getLinkType().equals("1")) {
                                    Intent intentBook = new Intent(mContext, BookWebActivity.class);
                                    intentBook.putExtra("title", tag.getModeName());
                                    intentBook.putExtra("url", tag.getModeUrl());
                                    intentBook.putExtra("LEFT_TITLE", "首页");
                                    mContext.startActivity(intentBook);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Landing on the extra page jumps back to the page before it. Dots follow the selected
         * index, and an index equal to the dot count (the extra page) lights the last dot while
         * the jump back runs.
         */
        @Override
        public void onPageSelected(int i) {
            try {
                if (i == holder.theme_vp_books.getAdapter().getCount() - 1) {
                    holder.theme_vp_books.setCurrentItem(i - 1);
                }
                for (int index = 0; index < holder.theme_ll_dots.getChildCount(); index++) {
                    if (index == i) {
                        holder.theme_ll_dots.getChildAt(index).setEnabled(true);
                    } else {
                        holder.theme_ll_dots.getChildAt(index).setEnabled(false);
                    }
                }
                if (i == holder.theme_ll_dots.getChildCount()) {
                    holder.theme_ll_dots.getChildAt(i - 1).setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Records the pager's scroll state (ViewPager uses 0 for idle, 1 for dragging and 2 for
         * settling). onPageScrolled acts only while the state is 1.
         */
        @Override
        public void onPageScrollStateChanged(int i) {
            tempState = i;
        }
    }

    /**
     * Copies a book's fields into a TikuBean for package type 9, converting price and size to
     * strings, and returns null for any other type. The only caller here checks for type 9 first.
     */
    public TikuBean getTkBean(BookBean bean) {
        TikuBean tk = new TikuBean();
        if (bean.getPackageType() == 9) {
            tk.setDate(bean.getDate());
            tk.setDownum(bean.getDownum());
            tk.setId(bean.getId());
            tk.setName(bean.getName());
            tk.setPic(bean.getPic());
            tk.setPrice(bean.getPrice() + "");
            tk.setSize(bean.getSize() + "");
            tk.setUser(bean.getUser());
        } else {
            tk = null;
        }
        return tk;
    }
}
