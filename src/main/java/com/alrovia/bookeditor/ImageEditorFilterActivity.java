/*
 * Runs the filter screen of the image editor: it shows the image given by the "imagePath" extra
 * and builds a row of filter thumbnails, one per entry in FilterUtil's list. Tapping a thumbnail
 * moves its selection markers and applies that filter through ZPhotoEngine to an unfiltered copy
 * of the image (and of its logo layer, if one exists). Confirming saves the shown image and
 * returns its path as the result.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zphotoengine.imageprocess.ZPhotoEngine;
import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.view.MosaicView;

import java.util.List;

public class ImageEditorFilterActivity extends BasePermissionActivity {

    private Activity mContext;
    /**
     * One engine instance renders both the thumbnails and the full-size filtered image.
     */
    private ZPhotoEngine pe = null;
    private MosaicView mvImage;
    private LinearLayout ll_filters;
    private View.OnClickListener filterClick;
    /**
     * Unfiltered copies, captured on the first tap, that every later filter is applied to, so
     * filters never stack. Choosing filter 2 and then filter 3 gives filter 3 on the source, not
     * on filter 2's output.
     */
    private Bitmap bmOriginal;
    private Bitmap bmLogoOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor_filter);
        mContext = this;
        pe = new ZPhotoEngine();
        String iPath = getIntent().getStringExtra("imagePath");
        mvImage = findViewById(R.id.iv_content);
        mvImage.setEditable(false);
        mvImage.setSrcPath(iPath);

        ll_filters = findViewById(R.id.ll_filters);
        filterClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < ll_filters.getChildCount(); i++) {
                    // Hides the markers on every item before showing them on the tapped one, so at
                    // most one item appears selected.
                    ll_filters.getChildAt(i).findViewById(R.id.iv_choose).setVisibility(View.GONE);
                    ll_filters.getChildAt(i).findViewById(R.id.iv_check_red).setVisibility(View.GONE);
                }
                v.findViewById(R.id.iv_choose).setVisibility(View.VISIBLE);
                v.findViewById(R.id.iv_check_red).setVisibility(View.VISIBLE);
                // The tag is the item's position as set in LoadFilterViews, which indexes the same
                // FilterUtil list here.
                int index = (int) v.getTag();
                List<FilterType> filterList = FilterUtil.getFilterList();
                // Captured only once and only after the base layer exists; until then a tap
                // changes just the markers.
                if (bmOriginal == null && mvImage.getBmBaseLayer() != null) {
                    // Kept unfiltered so every filter starts from the source image.
                    Bitmap base = mvImage.getBmBaseLayer();
                    bmOriginal = base.copy(base.getConfig(), false);
                    Bitmap logo = mvImage.getLogoBmBaseLayer();
                    bmLogoOriginal = logo == null ? null : logo.copy(logo.getConfig(), false);
                }
                Bitmap bitmap = bmOriginal;
                Bitmap bitmapLogo = bmLogoOriginal;
                if (bitmapLogo != null) {
                    // A mutable copy is filtered each time so that the stored original stays
                    // unchanged.
                    Bitmap copy = bitmapLogo.copy(bitmapLogo.getConfig(), true);
                    bitmapLogo = pe.XIUSDKFilter(copy, filterList.get(index).id);
                }
                if (bitmap != null) {
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                    Bitmap newBitmap = pe.XIUSDKFilter(copy, filterList.get(index).id);
                    // The base and logo layers are replaced together, so the logo always carries
                    // the same filter as the image.
                    mvImage.setBmBaseLayer(newBitmap, bitmapLogo);
                }
            }
        };
        Handler handler = new Handler();
        // Posted so the thumbnails are built on a later main-thread turn, after onCreate has
        // returned, using the view's preview bitmap.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoadFilterViews(mvImage.getPreViewBitmap());
            }
        });

        findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Exsit();
            }
        });
        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String iPath = mvImage.saveImage();
                if (iPath != null) {
                    Intent data = new Intent();
                    data.putExtra("imagePath", iPath);
                    setResult(RESULT_OK, data);
                    Exsit();
                } else {
                    DialogUtil.showToast(mContext, "图片保存失败");
                }
            }
        });
    }

    private void LoadFilterViews(Bitmap bitmap) {
        // Clears the row first so that a repeat call does not duplicate items.
        ll_filters.removeAllViews();
        List<FilterType> filterList = FilterUtil.getFilterList();
        LayoutInflater inflater = (LayoutInflater) getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Every item gets one shared size of 78 by 84 dp, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 78), DensityUtil.dip2px(mContext, 84));
        for (int i = 0; i < filterList.size(); i++) {
            View item_filter = inflater.inflate(R.layout.item_filter_info, null);
            // The position is stored as the tag so that the click handler can find the item's
            // filter.
            item_filter.setTag(i);
            ImageView imageFilter = item_filter.findViewById(R.id.iv_preview);
            if (bitmap != null) {
                // Each thumbnail filters its own mutable copy of the preview and then gets 2 dp
                // rounded corners. With a null preview, items keep the image from the layout.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                Bitmap newBitmap = pe.XIUSDKFilter(copy, filterList.get(i).id);
                newBitmap = ImageUtils.createRoundConerImage(newBitmap, DensityUtil.dip2px(mContext, 2));
                imageFilter.setImageBitmap(newBitmap);
            }
            View choose = item_filter.findViewById(R.id.iv_choose);
            View check_red = item_filter.findViewById(R.id.iv_check_red);
            TextView iv_check_red = item_filter.findViewById(R.id.tv_filter_name);
            iv_check_red.setText(filterList.get(i).name);
            // The first item starts marked as chosen.
            if (i == 0) {
                choose.setVisibility(View.VISIBLE);
                check_red.setVisibility(View.VISIBLE);
            }
            item_filter.setLayoutParams(params);
            ll_filters.addView(item_filter);
            // All items share one listener, which tells them apart by their tags.
            item_filter.setOnClickListener(filterClick);
        }
    }

    @Override
    public void onBackPressed() {
        Exsit();
    }

    /**
     * The back key, the top-left button and a successful save all leave through here with the same
     * slide transition.
     */
    private void Exsit() {
        this.finish();
        mContext.overridePendingTransition(
                R.anim.push_text_left_in, R.anim.push_text_right_out);
    }
}
