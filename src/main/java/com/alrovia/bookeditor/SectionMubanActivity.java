/*
 * Shows a paged list of heading-template thumbnails for one category and returns the template the
 * user picks. onCreate builds the list with a loading footer and sends the first page request. The
 * scroll listener calls updateList for each later page. Both share pageIndex, isLoading and isEnd,
 * which keep one request at a time and stop after an empty page. Tapping a row stores the template
 * in tempBean and opens BottomSaveActivity with request code 96. onActivityResult then applies the
 * template to the whole book through ToolsUtil before finishing, or returns it at once as the
 * "sectionMode" extra.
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
import java.util.Map;

/**
 * SectionMubanActivity : 选择标题模板界面
 * */
public class SectionMubanActivity extends BasePermissionActivity {
    private Activity mContext;
    private ListView lv_section_mode;
    private SectionModeAdapter mSectionModeAdapter;
    private ImageView iv_reflsh;
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private View mListViewFooter; //底部刷新
    private String categoryId; //标题模板的categoryId
    private String bookId; //当前的操作书籍
    /**
     * Zero-based page sent with every request; it only advances after a page comes back non-empty,
     * so a failed or empty fetch is retried with the same index.
     */
    private int pageIndex = 0;
    /**
     * Kept as a string because it goes straight into the request's form parameters.
     */
    private String pageSize = "10";
    private MyProgressDialog pd;
    /**
     * True from the moment a request is sent until one second after it answers; the scroll
     * listener starts no new page while it is set.
     */
    private boolean isLoading=false;
    /**
     * Set only by updateList when a later page comes back empty; once true, no more pages are
     * requested for the life of the activity.
     */
    private boolean isEnd=false;
    /**
     * 临时变量 用来记录用户选择的模板
     */
    private ChapModeEntity tempBean;
    /**
     * Filled from ToolsUtil.getScreenPixels; only screen[0] is read, as the target width when
     * sizing each loaded thumbnail.
     */
    private int[] screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tempBean is restored here because the activity can be recreated while BottomSaveActivity
        // is on top, and onActivityResult still needs the chosen template.
        if (savedInstanceState != null) {
            tempBean = (ChapModeEntity) savedInstanceState.getSerializable("tempBean");
        }
        setContentView(R.layout.activity_choose_mode_section);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        screen = ToolsUtil.getScreenPixels(this);
        bookId = getIntent().getStringExtra("bookId");
        View top = findViewById(R.id.top_view);
        TextView tv_top_title = (TextView)top.findViewById(R.id.top_title);
        tv_top_title.setText("标题模板");
        String leftTitle = getIntent().getStringExtra("LEFT_TITLE");
        TextView tv_left_title = (TextView)top.findViewById(R.id.tv_top_left);
        tv_left_title.setVisibility(View.VISIBLE);
        tv_left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(!TextUtils.isEmpty(leftTitle)) {
            tv_left_title.setText(leftTitle); //设置左侧按钮  返回还是取消
        }
        View bottomView = top.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);

        //设置底部刷新
        mListViewFooter = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null, false);
        // A linear interpolator makes the footer's refresh icon turn at a steady speed instead of
        // easing in and out.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        ll_loading = (LinearLayout)mListViewFooter.findViewById(R.id.ll_loading);
        tv_loading = (TextView)mListViewFooter.findViewById(R.id.tv_loading);
        iv_reflsh = (ImageView)mListViewFooter.findViewById(R.id.iv_reflsh);
        iv_reflsh.setAnimation(anim);
        lv_section_mode = (ListView) findViewById(R.id.lv_section_mode);
        // With a footer added, getAdapter() on this list returns a wrapping adapter whose count
        // includes the footer row, and the bottom test in onScroll relies on that count.
        lv_section_mode.addFooterView(mListViewFooter);

        lv_section_mode.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds lastItem from the previous callback, so a page is only requested when the
            // bottom edge has moved further down, not on repeated callbacks at the same spot.
            int tempItem=0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem+visibleItemCount;//重点:到底部的判定 ，也可以理解为最后一条的下一条
                // Example: 10 templates plus the footer give a count of 11; with firstVisibleItem
                // 5 and 6 rows visible, lastItem is 11, equal to the count, so the next page is
                // fetched if no request is running and the end has not been reached.
                if(!isEnd && !isLoading && (lastItem>0) && (lastItem - tempItem >0) && (lastItem == lv_section_mode.getAdapter().getCount())){
                    updateList();
                }
                tempItem = lastItem;
            }
        });
        // The adapter starts empty so the list and footer can show before the first page arrives.
        ArrayList<ChapModeEntity> tempList = new ArrayList<ChapModeEntity>();
        mSectionModeAdapter = new SectionModeAdapter(mContext,tempList);
        lv_section_mode.setAdapter(mSectionModeAdapter);
        categoryId = getIntent().getStringExtra("categoryId");

        // Set before the request so the scroll listener cannot fire updateList while the first
        // page is still loading.
        isLoading=true;
        pd= pd.show(mContext, "正在加载模板...", true, null);

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("categoryId", categoryId);
        maps.put("pageIndex", pageIndex+"");
        maps.put("pageSize", pageSize);
        PostResquest.LogURL("接口", URL.bookGetSectionMode, maps, "获取标题模板");
        SCApplication.mQueue.add(new PostResquest(maps,Request.Method.POST, URL.bookGetSectionMode, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                pd.dismiss();
                String response = NetUtil.JSONTokener(arg0);
                ArrayList<ChapModeEntity> arrayList = ParserJson.getSectionModes(response);
                // A null or empty first page leaves the list empty and pageIndex at 0; isEnd stays
                // false, so reaching the footer will ask for page 0 again through updateList.
                if(arrayList != null && arrayList.size()>0){
                    mSectionModeAdapter.setList(arrayList);
                    mSectionModeAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
                Logger.e("", response);

                //防止下拉刷新太快，每秒只能刷新一次
                lv_section_mode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
                pd.dismiss();
                // The error path uses the same one-second delay before another page may be
                // requested.
                lv_section_mode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 1000);
            }
        }));
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempBean", tempBean);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 96 is the request code used when a row is tapped; any other result, or a cancelled one,
        // only reaches the base class.
        if (requestCode == 96 && resultCode == RESULT_OK) {
            // True means the user chose to apply the template to every chapter; a missing extra
            // counts as false.
            boolean isAll = data.getBooleanExtra("save", false);
            if(isAll){
                // The dialog is only shown again if it is not already visible.
                if(pd != null && !pd.isShowing()){
                    pd= pd.show(mContext, "正在应用模板...", true, null);
                    pd.setCanceledOnTouchOutside(false);
                }
                // The book-wide change goes through ToolsUtil with the chosen template's chapter
                // and section class ids; this screen acts only on serverComplete, and
                // localComplete does nothing here.
                ToolsUtil.changeMubanForAllBook(mContext, bookId, tempBean.chapClassId, tempBean.sectClassId, new ToolsUtil.MubanCallBack() {
                    @Override
                    public void serverComplete(boolean isSuccess) {
                        // The screen returns the template and finishes whether isSuccess is true
                        // or false.
                        if(pd != null && pd.isShowing()){
                            pd.dismiss();
                        }
                        Intent intent1 = new Intent();
                        intent1.putExtra("sectionMode",tempBean);
                        mContext.setResult(RESULT_OK,intent1);
                        finish();
                    }

                    @Override
                    public void localComplete() {
                    }
                });
            }else{
                // Applying to the current chapter needs no server call here: the template goes
                // straight back to the caller.
                Intent intent1 = new Intent();
                intent1.putExtra("sectionMode",tempBean);
                mContext.setResult(RESULT_OK,intent1);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches the next page for the current categoryId and appends it to the adapter's list,
     * showing the footer spinner and text while the request runs.
     */
    private void updateList(){
        ll_loading.setVisibility(View.VISIBLE);
        iv_reflsh.setVisibility(View.VISIBLE);
        tv_loading.setVisibility(View.VISIBLE);
        isLoading=true;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("categoryId", categoryId);
        maps.put("pageIndex", pageIndex+"");
        maps.put("pageSize", pageSize);
        PostResquest.LogURL("接口", URL.bookGetSectionMode, maps, "获取更多标题模板"+pageIndex);
        SCApplication.mQueue.add(new PostResquest(maps,Request.Method.POST, URL.bookGetSectionMode, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                // The progress dialog from the first load may still be up, so it is closed if it
                // is showing.
                if(pd != null && pd.isShowing()){
                    pd.dismiss();
                }
                String response = NetUtil.JSONTokener(arg0);
                ArrayList<ChapModeEntity> arrayList = ParserJson.getSectionModes(response);
                // A non-empty page is appended and advances pageIndex; a null or empty one sets
                // isEnd so no further requests are made.
                if(arrayList != null && arrayList.size()>0){
                    ArrayList<ChapModeEntity> addList = addList(mSectionModeAdapter.getList(),arrayList);
                    mSectionModeAdapter.setList(addList);
                    mSectionModeAdapter.notifyDataSetChanged();
                    pageIndex++;
                }else{
                    isEnd = true;
                }
                Logger.e("", response);
                //防止下拉刷新太快，每秒只能刷新一次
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
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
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
     * Appends every item of newList to oldList in place and returns oldList itself, so the
     * adapter's current list object grows rather than being replaced.
     */
    private ArrayList<ChapModeEntity> addList(ArrayList<ChapModeEntity> oldList ,ArrayList<ChapModeEntity> newList){
        for (int i =0 ; i < newList.size(); i++){
            oldList.add(newList.get(i));
        }
        return oldList;
    }


    /**
     *标题模板的适配器
     */
    public class SectionModeAdapter extends BaseAdapter{
        private final Activity mContext;
        private ArrayList<ChapModeEntity> iList;
        private ImageLoader mImageLoader;
        private DisplayImageOptions options;


        public SectionModeAdapter(Activity mContext, ArrayList<ChapModeEntity> list){
            this.mContext = mContext;
            this.iList = list;
            mImageLoader = ImageLoader.getInstance();
            // Thumbnails are cached on disk but not in memory and decoded with an integer sample
            // size, which limits memory use for full-width images.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return iList==null?0:iList.size();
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
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_info, parent,false);
                holder.iv_mode_image = (ImageView) convertView.findViewById(R.id.iv_mode_image);
                // New rows start at full width and wrap-content height; the real height is set
                // once the bitmap loads.
                holder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //width
                        LinearLayout.LayoutParams.WRAP_CONTENT)); //height
                holder.iv_mode_image.setPadding(0, 0, 0, 0);
                holder.iv_mode_image.setBackgroundResource(0);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Padding is given in dp and converted to pixels: 16 on the sides, 16 above the first
            // row and below the last, 8 between rows. A one-item list takes the first branch, so
            // it gets 16 on top and 8 below.
            if (position == 0) {
                convertView.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8));
            } else if (position == iList.size() - 1) {
                convertView.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
            } else {
                convertView.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 8));
            }
            final ViewHolder finalHolder = holder;
            final ChapModeEntity bean = iList.get(position);
            // Clearing the bitmap first stops a recycled row from showing the previous template
            // while the new one loads.
            holder.iv_mode_image.setImageBitmap(null);
            mImageLoader.displayImage(bean.thumbnail, holder.iv_mode_image, options,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri,View imageView, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, imageView, loadedImage);
                    int bitmapWidth = loadedImage.getWidth();
                    int bitmapHeight = loadedImage.getHeight();
                    // The image is stretched to screen[0] while keeping its aspect ratio; for
                    // screen[0] of 1080 and a 540 by 300 bitmap, scale is 2.0 and height is 600
                    // pixels.
                    float scale = (float)screen[0] / (float)bitmapWidth;
                    int height = (int) (scale * (float)bitmapHeight);
                    finalHolder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //width
                            height)); //height
                    finalHolder.iv_mode_image.setImageBitmap(loadedImage);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The template is stored on the activity because onActivityResult takes it
                    // from tempBean; only the "save" flag is read from the returned intent.
                    tempBean = bean;
                    Intent intent = new Intent(mContext, BottomSaveActivity.class);
                    intent.putExtra("buttonName1", "应用到所有章节");
                    intent.putExtra("buttonName2", "应用到当前章节");
                    // Request code 96 must match the check in onActivityResult.
                    mContext.startActivityForResult(intent, 96);
                    mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                }
            });
            return convertView;
        }

        /**
         * Replaces the list reference only; callers must call notifyDataSetChanged afterwards, as
         * both load paths do.
         */
        public void setList(ArrayList<ChapModeEntity> list){
            this.iList = list;
        }
        public ArrayList<ChapModeEntity> getList(){
            return iList;
        }

        class ViewHolder{
            ImageView iv_mode_image;
        }
    }
}
