/*
 * Runs the crop screen of the image editor: it loads the image named by the "imagePath" extra into
 * a display-only MosaicView and lays an editable CropView over it. The crop overlay's bounds come
 * from the image view's drawn rectangle, read once shortly after start-up and again after each
 * rotation. The rotate button hides both views, animates a bitmap snapshot through a quarter turn,
 * and then restores them against the rotated image. A bar of aspect-ratio options sets the crop
 * type and highlights the chosen one. Confirming crops the image, returns the new path as the
 * result and closes the screen with a slide transition.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.view.MosaicView;

public class ImageEditorCropActivity extends BasePermissionActivity {
    private Activity mContext;
    private MosaicView mvImage;
    // 底部裁剪功能框
    private LinearLayout ll_crops;
    /**
     * Each option is a container of an icon (ImageView) and a label (TextView); the click handler
     * below styles exactly those child types.
     */
    private LinearLayout ll_crop_free, ll_crop_1_1, ll_crop_2_3, ll_crop_3_2, ll_crop_3_4, ll_crop_4_3, ll_crop_16_9,
            ll_crop_9_16;
    /**
     * Overlay whose bounds must match the image rectangle of mvImage; they are refreshed whenever
     * that rectangle can change.
     */
    private CropView iv_crop;
    private View iv_rotate_view;
    /**
     * Holds a bitmap copy of the image, shown only while the rotation animation plays so the real
     * views can stay hidden.
     */
    private ImageView iv_rotation_view;
    /**
     * Label colour for the chosen option; colorUnSelect is used for every other label.
     */
    private int colorSelect = Color.parseColor("#ff3e3e");
    private int colorUnSelect = Color.parseColor("#333333");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor_crop);
        mContext = this;
        String iPath = getIntent().getStringExtra("imagePath");
        mvImage = findViewById(R.id.iv_content);
        // The image layer only displays here; touch editing is handled by the crop overlay, which
        // is enabled just below.
        mvImage.setEditable(false);
        mvImage.setSrcPath(iPath);
        iv_crop = findViewById(R.id.iv_crop);
        iv_crop.setEditable(true);
        // The image rectangle is not yet known during onCreate, so the overlay bounds and the
        // first snapshot are set 100 ms later from a posted task.
        if (iv_crop.getParentRect() == null) {
            iv_crop.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The task runs on the main thread after onCreate has returned, so
                        // iv_rotation_view has been assigned by then even though it is looked up
                        // further down.
                        iv_crop.setParentRect(mvImage.getmImageRect());
                        iv_rotation_view.setImageBitmap(
                                mvImage.getBmBaseLayer().copy(Bitmap.Config.ARGB_8888, true));
                    } catch (Exception e) {
                        // If the image is not ready, the error is only printed and the overlay
                        // keeps no parent rectangle until the first rotation sets one.
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
        ll_crops = findViewById(R.id.ll_crops);
        // The tag stores the view id of the selected option; it starts as the free-crop option,
        // matching the icon marked selected further down.
        ll_crops.setTag(R.id.ll_crop_free);
        iv_rotation_view = findViewById(R.id.iv_rotation_view);
        iv_rotate_view = findViewById(R.id.iv_rotate_view);
        iv_rotate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the animation ends, so taps during the 300 ms spin cannot start
                // overlapping rotations.
                iv_rotate_view.setEnabled(false);
                // The rotation is cumulative and is passed whole each time: taps give 90, 180,
                // 270, then 360.
                tempRotation += 90;
                mvImage.setViewRotation(tempRotation);
                iv_rotation_view.setVisibility(View.VISIBLE);
                // The real image and crop overlay are hidden so only the spinning snapshot is
                // seen.
                mvImage.setVisibility(View.INVISIBLE);
                iv_crop.setVisibility(View.INVISIBLE);
                // The pivot 0.5/0.5 relative to itself spins the snapshot about its own centre.
                Animation rotateAnimation = new RotateAnimation(0F, 90.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                        0.5F);
                rotateAnimation.setDuration(300);
                rotateAnimation.setFillEnabled(true);
                // Fill-after keeps the snapshot at 90 degrees when the animation stops, so it does
                // not snap back before the end handler hides it.
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillBefore(false);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // The image already has its new rotation from the click, so showing it
                            // again swaps the rotated snapshot for the real rotated view.
                            mvImage.setVisibility(View.VISIBLE);
                            iv_crop.setVisibility(View.VISIBLE);
                            iv_rotation_view.setVisibility(View.GONE);
                            // Takes a fresh snapshot in the new orientation so that the next tap
                            // animates from what is now on screen.
                            iv_rotation_view.setImageBitmap(
                                    mvImage.getBmBaseLayer().copy(Bitmap.Config.ARGB_8888, true));
                            // The drawn image rectangle can change with rotation, so the crop
                            // bounds are reset from it.
                            iv_crop.setParentRect(mvImage.getmImageRect());
                            iv_rotate_view.setEnabled(true);
                            // Clears the held 90-degree transform; otherwise the next snapshot
                            // would start already turned and end at 180 degrees.
                            iv_rotation_view.clearAnimation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iv_rotation_view.startAnimation(rotateAnimation);
            }
        });
        ll_crop_free = findViewById(R.id.ll_crop_free);
        ll_crop_1_1 = findViewById(R.id.ll_crop_1_1);
        ll_crop_2_3 = findViewById(R.id.ll_crop_2_3);
        ll_crop_3_2 = findViewById(R.id.ll_crop_3_2);
        ll_crop_3_4 = findViewById(R.id.ll_crop_3_4);
        ll_crop_4_3 = findViewById(R.id.ll_crop_4_3);
        ll_crop_9_16 = findViewById(R.id.ll_crop_9_16);
        ll_crop_16_9 = findViewById(R.id.ll_crop_16_9);
        View.OnClickListener clickCrop = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected does nothing.
                if (v.getId() == (int) ll_crops.getTag()) {
                    return;
                }
                // Resets every option: icons in each LinearLayout child of the bar are deselected
                // and labels get the unselected colour. Only direct children of those rows are
                // visited.
                for (int i = 0; i < ll_crops.getChildCount(); i++) {
                    if (ll_crops.getChildAt(i) instanceof LinearLayout) {
                        for (int j = 0; j < ((LinearLayout) ll_crops.getChildAt(i)).getChildCount(); j++) {
                            if (((LinearLayout) ll_crops.getChildAt(i)).getChildAt(j) instanceof ImageView) {
                                ((LinearLayout) ll_crops.getChildAt(i)).getChildAt(j).setSelected(false);
                            }
                            if (((LinearLayout) ll_crops.getChildAt(i)).getChildAt(j) instanceof TextView) {
                                ((TextView) ((LinearLayout) ll_crops.getChildAt(i)).getChildAt(j))
                                        .setTextColor(colorUnSelect);
                            }
                        }
                    }
                }
                // Recorded before the switch so the early return above recognises this option on
                // the next tap.
                ll_crops.setTag(v.getId());
                // Each case sets the matching CropView type and then highlights only that option's
                // icon and label.
                switch (v.getId()) {
                    case R.id.ll_crop_free:
                        iv_crop.setCropType(CropView.CropType.FREE);
                        for (int i = 0; i < ll_crop_free.getChildCount(); i++) {
                            if (ll_crop_free.getChildAt(i) instanceof ImageView) {
                                ll_crop_free.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_free.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_free.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_1_1:
                        iv_crop.setCropType(CropView.CropType.W_H_1_1);
                        for (int i = 0; i < ll_crop_1_1.getChildCount(); i++) {
                            if (ll_crop_1_1.getChildAt(i) instanceof ImageView) {
                                ll_crop_1_1.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_1_1.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_1_1.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_2_3:
                        iv_crop.setCropType(CropView.CropType.W_H_2_3);
                        for (int i = 0; i < ll_crop_2_3.getChildCount(); i++) {
                            if (ll_crop_2_3.getChildAt(i) instanceof ImageView) {
                                ll_crop_2_3.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_2_3.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_2_3.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_3_2:
                        iv_crop.setCropType(CropView.CropType.W_H_3_2);
                        for (int i = 0; i < ll_crop_3_2.getChildCount(); i++) {
                            if (ll_crop_3_2.getChildAt(i) instanceof ImageView) {
                                ll_crop_3_2.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_3_2.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_3_2.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_3_4:
                        iv_crop.setCropType(CropView.CropType.W_H_3_4);
                        for (int i = 0; i < ll_crop_3_4.getChildCount(); i++) {
                            if (ll_crop_3_4.getChildAt(i) instanceof ImageView) {
                                ll_crop_3_4.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_3_4.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_3_4.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_4_3:
                        iv_crop.setCropType(CropView.CropType.W_H_4_3);
                        for (int i = 0; i < ll_crop_4_3.getChildCount(); i++) {
                            if (ll_crop_4_3.getChildAt(i) instanceof ImageView) {
                                ll_crop_4_3.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_4_3.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_4_3.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_9_16:
                        iv_crop.setCropType(CropView.CropType.W_H_9_16);
                        for (int i = 0; i < ll_crop_9_16.getChildCount(); i++) {
                            if (ll_crop_9_16.getChildAt(i) instanceof ImageView) {
                                ll_crop_9_16.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_9_16.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_9_16.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                    case R.id.ll_crop_16_9:
                        iv_crop.setCropType(CropView.CropType.W_H_16_9);
                        for (int i = 0; i < ll_crop_16_9.getChildCount(); i++) {
                            if (ll_crop_16_9.getChildAt(i) instanceof ImageView) {
                                ll_crop_16_9.getChildAt(i).setSelected(true);
                            }
                            if (ll_crop_16_9.getChildAt(i) instanceof TextView) {
                                ((TextView) ll_crop_16_9.getChildAt(i)).setTextColor(colorSelect);
                            }
                        }
                        break;
                }
            }
        };
        ll_crop_free.setOnClickListener(clickCrop);
        // Initial state marks only the free option's icon; its label keeps the colour given by the
        // layout.
        for (int i = 0; i < ll_crop_free.getChildCount(); i++) {
            if (ll_crop_free.getChildAt(i) instanceof ImageView) {
                ll_crop_free.getChildAt(i).setSelected(true);
            }
        }
        ll_crop_1_1.setOnClickListener(clickCrop);
        ll_crop_2_3.setOnClickListener(clickCrop);
        ll_crop_3_2.setOnClickListener(clickCrop);
        ll_crop_3_4.setOnClickListener(clickCrop);
        ll_crop_4_3.setOnClickListener(clickCrop);
        ll_crop_9_16.setOnClickListener(clickCrop);
        ll_crop_16_9.setOnClickListener(clickCrop);
        findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Exsit();
            }
        });
        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops the image with the overlay's current parameters; a null path means saving
                // failed and the screen stays open with a toast.
                String iPath = mvImage.cropImage(iv_crop.getCropParams());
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

    /**
     * Total degrees applied so far, kept as a field so that each tap adds to the previous value.
     */
    int tempRotation = 0;

    @Override
    public void onBackPressed() {
        Exsit();
    }

    /**
     * Every way out (back key, top-left button, successful crop) goes through here so the same
     * exit transition plays.
     */
    private void Exsit() {
        this.finish();
        // Called after finish() so that the slide animations replace the default close transition.
        mContext.overridePendingTransition(
                R.anim.push_text_left_in, R.anim.push_text_right_out);
    }
}
