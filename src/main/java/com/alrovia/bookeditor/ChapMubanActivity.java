/*
 * Shows a paged list of chapter-title templates for one category and returns the template the user
 * picks to the caller. onCreate posts the first page request to URL.bookGetChapModeNew behind a
 * progress dialog. The scroll listener calls updateList for later pages, and both share pageIndex,
 * isLoading and isEnd. Tapping a row stores it in tempBean and opens BottomSaveActivity with
 * request code 96. onActivityResult then either returns tempBean at once or first runs
 * ToolsUtil.changeMubanForAllBook, depending on the "save" extra.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapMubanActivity extends BasePermissionActivity {
    private Activity mContext;
    private ListView lv_section_mode;
    private SectionModeAdapter mSectionModeAdapter;
    private MyProgressDialog pd;
    private String categoryId;
    private View mListViewFooter;
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private ImageView iv_reflsh;
    /**
     * True while a page request is in flight and for one second after its reply; the scroll
     * listener starts no request while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set once a later-page request returns no templates, which stops further paging for the life
     * of the screen; failed requests leave it unchanged.
     */
    private boolean isEnd = false;
    /**
     * Zero-based page to request next; it grows by one only after a page comes back non-empty, so
     * onCreate loads page 0 and the first updateList asks for page 1.
     */
    private int pageIndex = 0;
    /**
     * Sent as the page size, kept as a string because the request parameters are string pairs.
     */
    private String pageSize = "10";
    /**
     * Filled from ToolsUtil.getScreenPixels; screen[0] is the width each thumbnail's height is
     * scaled to.
     */
    private int[] screen;
    /**
     * Template chosen by the last tap, read back in onActivityResult and written to the saved
     * state so it is still set if the activity is recreated while BottomSaveActivity is open.
     */
    private ChapModeEntity tempBean;
    /**
     * Book id from the launching intent, passed on to ToolsUtil.changeMubanForAllBook.
     */
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mode_section);
        mContext = this;

        pd = new MyProgressDialog(mContext);
        screen = ToolsUtil.getScreenPixels(this);
        bookId = getIntent().getStringExtra("bookId");
        // Restores the pending choice after recreation; on a fresh start tempBean stays null until
        // a row is tapped.
        if (savedInstanceState != null) {
            tempBean = (ChapModeEntity) savedInstanceState.getSerializable("tempBean");
        }
        View header = findViewById(R.id.top_view);

        TextView top_title = (TextView) header.findViewById(R.id.top_title);

        top_title.setText("章标题模板");
        // Optional back-button label from the caller; the view keeps its layout text when this is
        // empty or absent.
        String LEFT_TITLE = getIntent().getStringExtra("LEFT_TITLE");
        TextView tv_top_left = (TextView) header.findViewById(R.id.tv_top_left);
        tv_top_left.setVisibility(View.VISIBLE);
        tv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(LEFT_TITLE)) {
            tv_top_left.setText(LEFT_TITLE);
        }
        header.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        // --初始化底部加载对象变量
        mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
        // A linear interpolator keeps the footer spinner turning at an even speed instead of
        // easing in and out.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
        anim.setInterpolator(new LinearInterpolator());
        ll_loading = (LinearLayout) mListViewFooter.findViewById(R.id.ll_loading);
        tv_loading = (TextView) mListViewFooter.findViewById(R.id.tv_loading);
        iv_reflsh = (ImageView) mListViewFooter.findViewById(R.id.iv_reflsh);
        iv_reflsh.setAnimation(anim);


        lv_section_mode = (ListView) findViewById(R.id.lv_section_mode);
        // Adding the footer makes the list's adapter a wrapper whose count includes the footer
        // row, which the scroll check below relies on.
        lv_section_mode.addFooterView(mListViewFooter);
        lv_section_mode.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last-visible position from the previous scroll callback, used to fire only when the
            // list has moved further down.
            int tempItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                // lastItem equals the adapter count only when the footer row is on screen: with 10
                // templates plus the footer the count is 11, and first visible 6 with 5 visible
                // gives 11, so the next page loads; requiring lastItem to exceed tempItem stops
                // repeat callbacks at the same spot from firing again.
                if (!isEnd && !isLoading && lastItem > 0 && lastItem - tempItem > 0 && lastItem == lv_section_mode.getAdapter().getCount()) {
                    updateList();
                }
                tempItem = lastItem;
            }
        });
        // Starts empty; the first page replaces this list through setList.
        ArrayList<ChapModeEntity> chapters = new ArrayList<ChapModeEntity>();
        mSectionModeAdapter = new SectionModeAdapter(mContext, chapters);
        lv_section_mode.setAdapter(mSectionModeAdapter);
        categoryId = getIntent().getStringExtra("categoryId");
        // Set before the request so the scroll listener cannot start updateList while the first
        // page is loading.
        isLoading = true;
        // show returns the dialog on screen, and keeping it in pd lets the response handlers
        // dismiss that instance.
        pd = pd.show(mContext, "正在加载模板...", true, null);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("categoryId", categoryId);
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", pageSize);
        PostResquest.LogURL("接口", URL.bookGetChapModeNew, map, "获取章标题模板");
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.bookGetChapModeNew,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        pd.dismiss();
                        String str = NetUtil.JSONTokener(arg0);
                        ArrayList<ChapModeEntity> chapters = ParserJson.getSectionModes(str);
                        // A null or empty first page leaves the list empty and pageIndex at 0.
                        if (chapters != null && chapters.size() > 0) {
                            mSectionModeAdapter.setList(chapters);
                            mSectionModeAdapter.notifyDataSetChanged();
                            pageIndex += 1;
                        }
                        Logger.e("", str);
                        // isLoading is cleared a second later rather than at once, which holds off
                        // the scroll listener while the new rows settle.
                        lv_section_mode.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isLoading = false;
                            }
                        }, 1000);
                    }
                }, new Response.ErrorListener() {

            // 在网络请求失败后调用
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // pageIndex and isEnd are left unchanged on failure.
                PostResquest.showError(mContext);
                pd.dismiss();
                lv_section_mode.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);
            }
        }));
    }


    /**
     * Rows showing one template thumbnail each, stretched to the full screen width; tapping a row
     * opens the apply-choice screen.
     */
    public class SectionModeAdapter extends BaseAdapter {
        private final Activity mContext;
        private ArrayList<ChapModeEntity> iList;
        private DisplayImageOptions options;
        private ImageLoader mImageLoader;

        public SectionModeAdapter(Activity context, ArrayList<ChapModeEntity> mlist) {
            mContext = context;
            iList = mlist;
            mImageLoader = ImageLoader.getInstance();
            // Thumbnails are cached on disk but not in memory and decoded with power-of-two
            // downsampling, which lowers the memory each decoded bitmap takes.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public int getCount() {
            return iList == null ? 0 : iList.size();
        }

        @Override
        public Object getItem(int position) {
            return iList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_info, parent, false);
                holder.iv_mode_image = (ImageView) convertView.findViewById(R.id.iv_mode_image);
                // New rows start with a wrap-content height until the image loads and sets an
                // exact one.
                holder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                convertView.setPadding(0, 0, 0, 0);
                holder.iv_mode_image.setBackgroundResource(0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Outer edges get 16dp and inner edges 8dp, so neighbouring rows sit 16dp apart; with
            // a single template the first branch wins and its bottom gets only 8dp.
            if (position == 0) {
                convertView.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16),
                        DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8));
            } else if (position == iList.size() - 1) {
                convertView.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8),
                        DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
            } else {
                convertView.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8),
                        DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8));
            }


            final ChapModeEntity bean = iList.get(position);
            // Clears the bitmap left by a recycled row so the old thumbnail is not shown while the
            // new one loads.
            holder.iv_mode_image.setImageBitmap(null);
            mImageLoader.displayImage(bean.thumbnail, holder.iv_mode_image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    int w = loadedImage.getWidth();
                    int h = loadedImage.getHeight();
                    // Scales the height by screen[0] over the bitmap width to keep the aspect
                    // ratio: a 540 by 300 image with screen[0] of 1080 gives a factor of 2.0 and a
                    // height of 600 pixels.
                    float per = (float) screen[0] / w;

                    int height = (int) (per * h);
                    holder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
                    holder.iv_mode_image.setImageBitmap(loadedImage);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is kept in the activity field because the answer arrives later,
                    // in onActivityResult.
                    tempBean = bean;
                    Intent intent = new Intent(mContext, BottomSaveActivity.class);
                    intent.putExtra("buttonName1", "应用到所有章节");
                    intent.putExtra("buttonName2", "应用到当前章节");
                    // Request code 96 is the one onActivityResult checks; the two extras set the
                    // labels BottomSaveActivity shows.
                    mContext.startActivityForResult(intent, 96);
                    mContext.overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);

                }
            });
            return convertView;
        }

        /**
         * Replaces the backing list without notifying; callers follow with notifyDataSetChanged.
         */
        public void setList(ArrayList<ChapModeEntity> mlist) {
            this.iList = mlist;
        }

        /**
         * Returns the live list, which updateList appends to in place.
         */
        public ArrayList<ChapModeEntity> getList() {
            return this.iList;
        }

        class ViewHolder {
            ImageView iv_mode_image;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 96 acts; other codes and a cancelled choice fall
        // through to the superclass with the screen left open.
        if (requestCode == 96) {
            if (resultCode == Activity.RESULT_OK) {
                // With "save" true, the template is first applied through
                // ToolsUtil.changeMubanForAllBook for bookId and the result is returned only in
                // serverComplete; otherwise tempBean is returned straight away.
                boolean isCurrent = data.getBooleanExtra("save", false);
                if (isCurrent) {
                    // Shows the blocking dialog only if it is not already up, and keeps an outside
                    // touch from dismissing it while the change runs.
                    if (pd != null && !pd.isShowing()) {
                        pd = pd.show(mContext, "正在应用模板...", true, null);
                        pd.setCanceledOnTouchOutside(false);
                    }

                    ToolsUtil.changeMubanForAllBook(mContext, bookId, tempBean.chapClassId, tempBean
                            .sectClassId, new ToolsUtil.MubanCallBack() {
                        @Override
                        public void serverComplete(boolean hasCover) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Intent intent = new Intent();
                            // The caller receives the chosen template under "chapMode".
                            intent.putExtra("chapMode", tempBean);
                            mContext.setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void localComplete() {

                        }
                    });
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("chapMode", tempBean);
                    mContext.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempBean", tempBean);
    }

    /**
     * 更新列表
     */
    private void updateList() {
        // Shows the footer's loading row, marks a request in flight and asks for page pageIndex
        // with the same parameters as the first load.
        ll_loading.setVisibility(View.VISIBLE);
        iv_reflsh.setVisibility(View.VISIBLE);
        tv_loading.setVisibility(View.VISIBLE);
        isLoading = true;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("categoryId", categoryId);
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", pageSize);
        PostResquest.LogURL("接口", URL.bookGetChapModeNew, map, "获取更多章标题模板" + pageIndex);
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.bookGetChapModeNew,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        // The progress dialog is normally gone by now, so it is dismissed only if
                        // still showing.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        String str = NetUtil.JSONTokener(arg0);
                        ArrayList<ChapModeEntity> chapters = ParserJson.getSectionModes(str);
                        if (chapters != null && chapters.size() > 0) {
                            ArrayList<ChapModeEntity> sections = mSectionModeAdapter.getList();
                            // addList appends to the adapter's own list and returns it, so setList
                            // receives the list it already holds.
                            sections = addList(sections, chapters);
                            mSectionModeAdapter.setList(sections);
                            mSectionModeAdapter.notifyDataSetChanged();
                            pageIndex += 1;
                        } else {
                            // A null or empty page marks the end, and the scroll listener asks for
                            // no more.
                            isEnd = true;
                        }
                        Logger.e("", str);
                        lv_section_mode.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isLoading = false;
                                // The loading row is hidden a second after the reply, at the same
                                // moment isLoading is cleared.
                                ll_loading.setVisibility(View.GONE);
                                iv_reflsh.setVisibility(View.VISIBLE);
                                tv_loading.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    }
                }, new Response.ErrorListener() {

            // 在网络请求失败后调用
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed page leaves isEnd unset and pageIndex unchanged, so the same page can
                // be requested again.
                PostResquest.showError(mContext);
                pd.dismiss();
                lv_section_mode.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                        ll_loading.setVisibility(View.GONE);
                        iv_reflsh.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }));
    }

    /**
     * Appends every element of temp to cData in order and returns cData itself, not a copy; a null
     * cData throws a NullPointerException.
     */
    private ArrayList<ChapModeEntity> addList(ArrayList<ChapModeEntity> cData,
                                              ArrayList<ChapModeEntity> temp) {
        for (int i = 0; i < temp.size(); i++) {
            cData.add(temp.get(i));
        }
        return cData;
    }
}
