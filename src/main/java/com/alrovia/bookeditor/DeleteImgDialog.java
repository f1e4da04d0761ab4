/*
 * Shows one image full-screen in a dialog, with a delete action for it. The constructor turns the
 * dp width and height strings into pixels and builds Universal Image Loader options. onCreate
 * shrinks those sizes to fit the screen, sizes the image view, loads the image into it, and wires
 * two taps: the background closes the dialog, and the delete view hands the stored id to the
 * listener and then closes.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;

public class DeleteImgDialog extends Dialog {

    private String id;

    private Activity mContext;

    private String image;

    private int width;

    private int height;

    private DeleteListener callback;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    /**
     * Called with the id given to the constructor when the delete view is tapped.
     */
    public interface DeleteListener {
        void deleteImg(String id);
    }

    public DeleteImgDialog(Activity context, String id, String image, String widthDp, String heightDp, DeleteListener callback) {
        super(context, R.style.alertdialog);
        this.id = id;
        this.mContext = context;
        this.image = image;
        // Integer.parseInt throws NumberFormatException on strings such as "12.5", so construction
        // fails for non-integer sizes.
        this.width = DensityUtil.dip2px(this.mContext, Integer.parseInt(widthDp));
        this.height = DensityUtil.dip2px(this.mContext, Integer.parseInt(heightDp));
        this.callback = callback;
        // Images are kept on disc but not in memory, decoded at a power-of-two reduction, and
        // rotated by their EXIF data.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_img_dialog);
        // The window fills the screen, so the ll_bg tap-to-dismiss covers everything around the
        // image.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = (ImageView) findViewById(R.id.iv_img);
        int[] screenPixels = ToolsUtil.getScreenPixels(this.mContext);
        // 20dp is reserved across the width and 64dp down the height.
        int maxWidth = screenPixels[0] - DensityUtil.dip2px(this.mContext, 20.0f);
        int maxHeight = screenPixels[1] - DensityUtil.dip2px(this.mContext, 64.0f);
        // Scale the image down proportionally so it fits on the screen
        if (this.width > maxWidth || this.height > maxHeight) {
            // One factor for both sides keeps the aspect ratio. For example, a 2000x1000 px image
            // with limits of 1000x1800 gives min(0.5, 1.8) = 0.5, which yields 1000x500. The
            // scaled values overwrite the fields.
            float min = Math.min(((float) maxWidth) / ((float) this.width), ((float) maxHeight) / ((float) this.height));
            this.width = (int) (((float) this.width) * min);
            this.height = (int) (min * ((float) this.height));
        }
        imageView.setLayoutParams(new LinearLayout.LayoutParams(this.width, this.height));
        findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DeleteImgDialog.this.dismiss();
            }
        });
        this.imageLoader.displayImage(this.image, imageView, this.options);
        findViewById(R.id.tv_delete_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                DeleteImgDialog.this.callback.deleteImg(DeleteImgDialog.this.id);
                DeleteImgDialog.this.dismiss();
            }
        });
    }
}
