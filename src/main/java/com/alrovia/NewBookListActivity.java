/*
 * Shows a read-only vertical list of products that arrives as a JSON array string in the launching
 * Intent's "books" extra, with the "name" extra as the screen title. onCreate sets the layout and
 * top bar, and initAllViews wires the pull-to-refresh view and a RecyclerView backed by the inner
 * adapter. The adapter sizes every cover image the same way. Each item's integer "type" field
 * decides both which image-loading profile its cover uses and where a tap on the row leads.
 */
package com.alrovia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBookListActivity extends BasePermissionActivity{
    private PullToRefreshView pull_to_refresh_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        // The title comes straight from the Intent, so it is null when the launcher supplied no
        // "name" extra.
        String title = getIntent().getStringExtra("name");
        setTopLayout(true, title, null, true);
    }

    @Override
    protected void initAllViews() {
        pull_to_refresh_list = (PullToRefreshView) findViewById(R.id.pull_to_refresh_list);
        pull_to_refresh_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing only stops the spinner; nothing is reloaded, so the list always stays
                // exactly what the Intent carried.
                if(pull_to_refresh_list.isRefreshing()){
                    pull_to_refresh_list.setRefreshing(false);
                }
            }
        });

        RecyclerView rv_view = (RecyclerView) findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv_view.setLayoutManager(layoutManager);

        String bookString = getIntent().getStringExtra("books");
        // The whole list is parsed once here, and rows later read their fields from this array
        // through the adapter.
        rv_view.setAdapter(new ProductAdapter(JsonUtil.getJsonArray(bookString)));
    }

    /**
     * Binds one JSON product object per row, and its click handling reuses the same "type" codes
     * that drive the cover images in bindView.
     */
    private  class ProductAdapter extends BaseJonsArrayAdapter_Rv {
        private ImageLoader mImageLoader;
        private DisplayImageOptions exampleOptions,bookOptions,plainOptions;
        /**
         * A single LayoutParams instance is shared by every row's cover view, so changing it
         * affects all rows.
         */
        private RelativeLayout.LayoutParams params;

        public ProductAdapter(JSONArray jsonArray) {
            super(NewBookListActivity.this.mContext, jsonArray);
            mImageLoader = ImageLoader.getInstance();

            // The cover is square, at most 200dp and at most a third of the screen width; for
            // example, on a 1080px-wide screen where dip2px gives 600 for 200dp, the width is
            // min(600, 360) = 360.
            int width = Math.min(DensityUtil.dip2px(mContext, 200), ToolsUtil.getScreenPixels(mContext)[0]/3);
            params = new RelativeLayout.LayoutParams(width, width);
            params.rightMargin = DensityUtil.dip2px(mContext, 12);

            // The three option sets differ only in placeholders: plain has none, example and book
            // show their own drawable while loading, for an empty URI and on failure. All three
            // skip the memory cache and keep the disk cache.
            plainOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            exampleOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(R.drawable.examplepackage)
                    .showImageForEmptyUri(R.drawable.examplepackage)
                    .showImageOnFail(R.drawable.examplepackage)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            bookOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(R.drawable.book_default)
                    .showImageForEmptyUri(R.drawable.book_default)
                    .showImageOnFail(R.drawable.book_default)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        protected void initView(MyViewHolder viewHolder, View view, int type) {
            // Child views are stored under string keys, and bindView must look them up with
            // exactly these keys.
            viewHolder.setView("iv_cover", view.findViewById(R.id.iv_single_pic));
            viewHolder.setView("tv_title", view.findViewById(R.id.tv_title));
            viewHolder.setView("tv_price", view.findViewById(R.id.tv_price));
            viewHolder.setView("tv_num", view.findViewById(R.id.tv_num));

            // Size is applied once when the holder is created, not on every bind.
            viewHolder.getView("iv_cover").setLayoutParams(params);
        }

        @Override
        protected void bindView(MyViewHolder viewHolder, JSONObject jsonObject, int i) {
            TextView tv_title = (TextView) viewHolder.getView("tv_title");
            String name = JsonUtil.getObjValue(jsonObject, "name", "");
            int isJiaJing = JsonUtil.getObjValue(jsonObject, "isJiaJing", 0);
            String typeName = JsonUtil.getObjValue(jsonObject, "typename", "");
            int type = JsonUtil.getObjValue(jsonObject, "type", 0);
            // The title text combines the name with the isJiaJing flag, type and type name;
            // missing fields fall back to "" or 0.
            BookUtil.setBookNameWithType_v2(mContext, tv_title, name, isJiaJing, type, typeName);

            double price = JsonUtil.getObjValue(jsonObject, "price", 0d);
            TextView tv_price = (TextView) viewHolder.getView("tv_price");
            ToolsUtil.setTextViewWithPrice(mContext, price, tv_price);

            ImageView iv_cover = (ImageView) viewHolder.getView("iv_cover");
            String bookPicUrl = JsonUtil.getObjValue(jsonObject, "pic", "");
            // For example, type 2 or 3 loads "pic" with the example placeholder, while 0, 1 and 9
            // use the book placeholder.
            switch(type) {
                case 0 :
                case 1 :
                    // Clearing before the asynchronous load keeps a recycled row from showing the
                    // previous item's cover while the new image arrives.
                    iv_cover.setImageBitmap(null);//解决图片置换问题
                    mImageLoader.displayImage(bookPicUrl, iv_cover, bookOptions);
                    break;
                case 2 :
                case 3 :
                    iv_cover.setImageBitmap(null);//解决图片置换问题
                    mImageLoader.displayImage(bookPicUrl, iv_cover, exampleOptions);
                    break;
                case 9:
                    iv_cover.setImageBitmap(null);//解决图片置换问题
                    mImageLoader.displayImage(bookPicUrl, iv_cover, bookOptions);
                    break;
                case 10 :
                case 11 :
                    iv_cover.setImageBitmap(null);//解决图片置换问题
                    // Plain options have no placeholder, so the row stays blank until the image
                    // loads or stays blank if the load fails.
                    mImageLoader.displayImage(bookPicUrl, iv_cover, plainOptions);
                    break;
                case 12:
                    // Type 12 ignores the item's "pic" field: the local drawable stays visible
                    // until the fixed URL loads, and the price text is blanked after
                    // setTextViewWithPrice has set it.
                    iv_cover.setImageResource(R.drawable.zhentilink);//真题
                    mImageLoader.displayImage(URL.zhentiPic, iv_cover, plainOptions);
                    tv_price.setText("");
                    break;
                default:
                    // Unknown types start no load and only show the default cover.
                    iv_cover.setImageResource(R.drawable.book_default);
                    break;
            }

            // The listener is set on every bind, so clickView receives whichever item the holder
            // currently shows.
            setOnClickListener(viewHolder.itemView, viewHolder);
        }

        @Override
        protected void clickView(View view, MyViewHolder viewHolder, JSONObject jsonObject, int i) {
            try{
                // A missing "type" or "id" defaults to 0, so a product without an id opens detail
                // "0".
                int bookType = JsonUtil.getObjValue(jsonObject, "type", 0);
                int bookProductId = JsonUtil.getObjValue(jsonObject, "id", 0);
                String bookName = JsonUtil.getObjValue(jsonObject, "name", "");
                // Types 0–3 and 12 open the ebook detail, 9 opens the Tk detail, 10 and 11 open
                // web pages, and 4–8 or any other value do nothing.
                switch(bookType) {
                    case 0 :
                    case 1 :
                        OpenActivityUtils.openEbookDetail(mContext, String.valueOf(bookProductId));
                        break;
                    case 2 :
                    case 3 :
                        OpenActivityUtils.openEbookDetail(mContext, String.valueOf(bookProductId));
                        break;
                    case 4 :
                        break;
                    case 5 :
                        break;
                    case 6 :
                        break;
                    case 7 :
                        break;
                    case 8 :
                        break;
                    case 9 : //听课
                        OpenActivityUtils.openTkDetail(mContext, String.valueOf(bookProductId));
                        break;
                    case 10 :
                        // For example, id 42 gives BaseInterface_Book + "/view/book/42.html", and
                        // the product name is passed along as the page title.
                        String url = URL.BaseInterface_Book + "/view/book/" + bookProductId + ".html";
                        ToolsUtil.openWeb(mContext, url, bookName);
                        break;
                    case 11 :
                        //直接webview跳转商品详情
                        String pkurl = URL.BaseInterface_Book + "/book/detail/SkuDetail.aspx?id=" + bookProductId;
                        ToolsUtil.openWeb(mContext, pkurl, bookName);
                        break;
                    case 12:
                        OpenActivityUtils.openEbookDetail(mContext, String.valueOf(bookProductId));
                        break;
                }
            }catch (Exception e){

            }
        }

        @Override
        protected int createView(int i) {
            // Every row uses this one layout, which must contain all four ids that initView looks
            // up.
            return R.layout.item_paper_search_result_v2;
        }
    }

}
