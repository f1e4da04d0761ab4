package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alrovia.R;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 编辑封面的Activity
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {
    private Activity mContext;
    private Handler mHandler;
    /**
     * screen[1] is compared against on-screen y positions when working out the keyboard shift.
     */
    private int[] screen;
    /**
     * Assumed keyboard height in pixels, used only to work out how far to shift the layout.
     */
    private int keyBoardHeight = 700;
    //位移距离
    private int translateY;
    //可拖动view的父布局
    private RelativeLayout rl_book_cover;
    private WebView wv_book_cover;
    private MyProgressDialog pd;
    //放大倍数
    private float scale;
    //弹出视图
    private View PopupView;
    //主布局
    private View rl_main_view;
    /**
     * tempDsiv, tempDsmv and tempDsev hold the view whose popup was last shown. The popup button
     * handlers read from these.
     */
    private DragScaleImageView tempDsiv;
    private DragScaleMaskView tempDsmv;
    private DragScaleEditView tempDsev;
    private FileDownloader downloader;
    //动画
    private Animation.AnimationListener startAnimaListener;

    /**
     * 文字点击事件
     *
     */
    @JavascriptInterface
    public void textClick(final String tagId, String top, String left, String width,
                          String height, String textAlgin, String fontSize, String rgba,
                          String fontStyle, String direction, String text, String rotate) {
        // Page CSS pixels become device pixels and are then multiplied by the cover scale. For
        // example, width "100" at density 2 gives about 200 px, and with scale 1.5 that is 300 px.
        final int w = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        final int h = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final int t = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int l = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        final EditEntity edit = new EditEntity();
        edit.scale = scale * DensityUtil.dip2px(mContext, 5);
        // fontSize must be an integer followed by "px", such as "16px". A decimal value makes
        // Integer.parseInt throw, and the text view is never added.
        edit.fontSize = scale * DensityUtil.dip2px(mContext, Integer.parseInt(fontSize.replace("px", "")));
        ToolsUtil.getColorStrFromRgba(rgba, edit);
        //文字对齐
        if (textAlgin != null && (textAlgin.equals("left") || textAlgin.equals("start"))) {
            edit.alignType = -1;
        } else if (textAlgin != null && (textAlgin.equals("right") || textAlgin.equals("end"))) {
            edit.alignType = 1;
        } else {
            edit.alignType = 0;
        }
        //文字样式
        edit.isBold = fontStyle != null && fontStyle.equals("bold");
        edit.isVertical = direction != null && direction.equals("vertical-rl");
        //文字内容
        edit.text = text.replace("<br>", "\n").replace("&nbsp;", " ");
        // JavaScript bridge calls arrive off the UI thread, so all view work is posted to
        // mHandler. Only plain values are computed before posting.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final DragScaleEditView dsev = new DragScaleEditView(mContext, new DragScaleEditView.EditClickListener() {
                    @Override
                    public void onSingleClick(DragScaleEditView dragScaleEditView) {
                        showPopupwindow(dragScaleEditView);
                    }

                    @Override
                    public void onLocationChange(DragScaleEditView dragScaleEditView) {
                        PopupView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDeleteClick(DragScaleEditView dragScaleEditView) {
                        PopupView.setVisibility(View.GONE);
                        String tagId = (String) dragScaleEditView.getTag();
                        removeView(tagId);
                        // Removes the matching element from the page, keyed by the same tag id the
                        // view was created with.
                        wv_book_cover.loadUrl("javascript:deleteEditor('" + tagId + "')");
                    }
                });
                dsev.setTag(tagId);
                dsev.setClickable(true);
                // The box is three offsets larger than the text and starts one offset up and left,
                // so the text itself still lands at (l, t) inside the drag frame.
                RelativeLayout.LayoutParams bankParams = new RelativeLayout.LayoutParams
                        (w + 3 * dsev.getOffset(), h + 3 * dsev.getOffset());
                bankParams.setMargins(l - dsev.getOffset(), t - dsev.getOffset(), 0, 0);
                dsev.setLayoutParams(bankParams);
                rl_book_cover.addView(dsev);
                dsev.setDegree(getRotate(rotate));
                dsev.setSelected(true);
                dsev.setTextStyle(edit);
                // Hides the HTML copy of this text so only the native editable overlay shows.
                wv_book_cover.loadUrl("javascript:hideEditor('" + tagId + "')");
                // The 100 ms delay lets the new view be laid out first. The popup reads getLeft,
                // getTop and getHeight, which stay 0 until layout has run.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopupwindow(dsev);
                    }
                }, 100);
            }
        });
    }

    /**
     * 获取旋转角度
     *
     */
    private float getRotate(String rotate) {
        // Null, empty, or no rotate() transform means 0 degrees.
        if (rotate == null || rotate.equals("") || rotate.indexOf("rotate") < 0) {
            return 0.f;
        }
        // For "rotate(15deg)", s points just past "rotate(" and e at "deg", so the slice is "15".
        // Spaces are removed, so "rotate( 15 deg)" also gives 15.
        int s = rotate.indexOf("rotate(") + 7;
        int e = rotate.indexOf("deg");
        Logger.e("", rotate.substring(s, e));
        return Float.parseFloat(rotate.substring(s, e).replace(" ", ""));
    }

    /**
     * 下载封面图片
     *
     * @param imagePaths 以分号分隔的图片地址
     */
    @JavascriptInterface
    public void imageCheck(String imagePaths) {
        // The list must end with ";". "a.jpg;b.jpg;" is split into two addresses. Empty input, or
        // input without a trailing ";", downloads nothing and only reveals the page. Null throws.
        if (imagePaths.length() > 0 && imagePaths.endsWith(";")) {
            final String[] list = imagePaths.substring(0, imagePaths.length() - 1).split(";");
            TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
                @Override
                public void onTaskNumChanged(int taskNum) {
                }

                @Override
                public void execute() {
                    try {
                        File file = new File(ToolsUtil.COVER_IMAGE);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // .nomedia keeps the media scanner from listing these cover images in
                        // galleries.
                        File file1 = new File(ToolsUtil.COVER_IMAGE, ".nomedia");
                        if (!file1.exists()) {
                            try {
                                file1.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 0; i < list.length; i++) {
                            String fileName = ToolsUtil.getFileName(list[i]);
                            File file2 = new File(ToolsUtil.COVER_IMAGE, fileName);
                            // Files that already exist with content are reused. Missing or
                            // zero-length files are deleted in the downloader and fetched again.
                            if (!file2.exists() || file2.length() <= 0) {
                                downloader.deleteFile(list[i]);
                                // Each address has its own catch, so one failed image does not
                                // stop the rest of the list.
                                try {
                                    downloader.urlDownloadToFile(mContext, list[i], file2.getAbsolutePath());
                                } catch (IOException e) {
                                    Logger.e("", list[i] + "文件异常，下载暂停");
                                } catch (RuntimeException e) {
                                    Logger.e("", list[i] + e.getMessage());
                                } catch (Exception e) {
                                    Logger.e("", list[i] + "程序异常，下载停止");
                                }
                            }
                        }
                        // Runs after the whole loop, so the page is shown only once every image
                        // has been tried.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                wv_book_cover.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    wv_book_cover.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 显示放大缩小view的弹出框
     *
     */
    private void showPopupwindow(final DragScaleImageView dragScaleImageView) {
        // Remembered so the edit button opens the image of the view whose popup is currently
        // shown.
        tempDsiv = dragScaleImageView;
        int[] location = new int[2];
        dragScaleImageView.getLocationOnScreen(location);
        // The popup is rebuilt on every call so its buttons always bind to the view just tapped.
        // Only one popup exists at a time.
        if (PopupView != null) {
            rl_book_cover.removeView(PopupView);
            PopupView = null;
        }
        if (PopupView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PopupView = inflater.inflate(R.layout.popupwindow_do_more5, null);
            rl_book_cover.addView(PopupView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 42));
        // Centers the 120 dp popup over the view by subtracting half its width. For example, left
        // 100 and right 300 at density 2 gives 200 - 120 = 80. It is then clamped to stay inside
        // rl_book_cover.
        int x = (dragScaleImageView.getViewLeft() + dragScaleImageView.getViewRight()) / 2 - DensityUtil.dip2px(mContext, 60);
        if (x < 0)
            x = 0;
        if (DensityUtil.dip2px(mContext, 120) + x > rl_book_cover.getWidth())
            x = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 120);
        // 50 dp leaves the 42 dp popup an 8 dp gap above the view. It is clamped to 0 at the top
        // edge.
        int y = dragScaleImageView.getViewTop() - DensityUtil.dip2px(mContext, 50);
        if (y < 0)
            y = 0;
        params.setMargins(x, y, 0, 0);
        Logger.e("", "弹窗位置" + x + "," + y);
        PopupView.setLayoutParams(params);
        PopupView.setVisibility(View.VISIBLE);

        TextView tv_replace = (TextView) PopupView.findViewById(R.id.tv_image_replace);
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //换图
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", false);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 45);
            }
        });

        TextView tv_edit = (TextView) PopupView.findViewById(R.id.tv_image_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //编辑图片
                Intent intent_edit = new Intent(mContext, ImageEditorNewActivity.class);
                intent_edit.putExtra("LEFT_TITLE", "返回");
                intent_edit.putExtra("imagePath", tempDsiv.getImgUrl());
                startActivityForResult(intent_edit, 2034);
            }
        });
    }

    /**
     * 蒙版的弹出框
     *
     */
    private void showPopupwindow(final DragScaleMaskView maskView) {
        tempDsmv = maskView;
        int[] location = new int[2];
        maskView.getLocationOnScreen(location);
        if (PopupView != null) {
            rl_book_cover.removeView(PopupView);
            PopupView = null;
        }
        if (PopupView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PopupView = inflater.inflate(R.layout.popupwindow_do_more5, null);
            rl_book_cover.addView(PopupView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 42));
        int x = (maskView.getViewLeft() + maskView.getViewRight()) / 2 - DensityUtil.dip2px(mContext, 60);
        if (x < 0)
            x = 0;
        if (DensityUtil.dip2px(mContext, 120) + x > rl_book_cover.getWidth())
            x = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 120);
        int y = maskView.getViewTop() - DensityUtil.dip2px(mContext, 50);
        if (y < 0)
            y = 0;
        params.setMargins(x, y, 0, 0);
        Logger.e("", "弹窗位置" + x + "," + y);
        PopupView.setLayoutParams(params);
        PopupView.setVisibility(View.VISIBLE);

        TextView tv_replace = (TextView) PopupView.findViewById(R.id.tv_image_replace);
        // The layout is shared with the image popup, so the labels are set again here.
        tv_replace.setText("换图");
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //换图
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("aspect", false);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 67);
            }
        });

        TextView tv_edit = (TextView) PopupView.findViewById(R.id.tv_image_edit);
        tv_edit.setText("美图");
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupView.setVisibility(View.GONE);
                //编辑图片
                Intent intent_edit = new Intent(mContext, ImageEditorNewActivity.class);
                intent_edit.putExtra("LEFT_TITLE", "返回");
                intent_edit.putExtra("imagePath", tempDsmv.getbgUrl());
                startActivityForResult(intent_edit, 68);
            }
        });
    }

    /**
     * 计算文字编辑框需要的位移距离
     *
     */
    private void showPopupwindowText(final String tagId, int t, int h, int b, int l) {
        Logger.e("", "编辑框距底部的位置" + (screen[1] - b));
        // If the space below the box, b, is smaller than keyboard plus box height, the content is
        // shifted up by the difference. For example, screen[1] 1920, b 1500, h 200: 420 < 900, so
        // translateY is 480. The shift is capped so the box stays at least 100 px from the top.
        if (screen[1] - b < keyBoardHeight + h) {
            translateY = keyBoardHeight + h - screen[1] + b;
            if (translateY > b - 100)
                translateY = b - 100;
        } else {
            translateY = 0;
        }
        Logger.e("", "位移距离" + translateY);
    }

    private void showPopupwindow(final DragScaleEditView dragScaleEditView) {
        tempDsev = dragScaleEditView;
        final int[] location = new int[2];
        dragScaleEditView.getLocationOnScreen(location);
        Logger.e("", "编辑框距底部的位置" + (screen[1] - location[1]));
        // Same shift rule, measured from the box's on-screen top. translateY is stored for the
        // button handlers below.
        if (screen[1] - location[1] < keyBoardHeight + dragScaleEditView.getHeight()) {
            translateY = keyBoardHeight + dragScaleEditView.getHeight() - screen[1] + location[1];
            if (translateY > location[1] - 100)
                translateY = location[1] - 100;
        } else {
            translateY = 0;
        }
        Logger.e("", "位移距离" + translateY);
        if (PopupView != null) {
            rl_book_cover.removeView(PopupView);
            PopupView = null;
        }
        if (PopupView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PopupView = inflater.inflate(R.layout.popupwindow_do_more4, null);
            rl_book_cover.addView(PopupView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 120), DensityUtil.dip2px(mContext, 42));
        // Uses layout position in the parent, not screen position, because the popup is placed
        // with margins in the same parent.
        int x = dragScaleEditView.getLeft() + dragScaleEditView.getWidth() / 2 - DensityUtil.dip2px(mContext, 60);
        if (x < 0)
            x = 0;
        if (DensityUtil.dip2px(mContext, 120) + x > rl_book_cover.getWidth())
            x = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 120);
        int y = dragScaleEditView.getTop() - DensityUtil.dip2px(mContext, 50);
        if (y < 0)
            y = 0;
        params.setMargins(x, y, 0, 0);
        Logger.e("", "弹窗位置" + x + "," + y);
        PopupView.setLayoutParams(params);
        PopupView.setVisibility(View.VISIBLE);

        //编辑
        TextView tv_replace = (TextView) PopupView.findViewById(R.id.tv_image_replace);
        tv_replace.setText("编辑");
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateCoverEditActivity.class);
                intent.putExtra("edit", tempDsev.getTextStyle());
                // editType selects the editor page: 0 for edit, 1 for font and 2 for style. All
                // three return with request code 66.
                intent.putExtra("editType", 0);
                mContext.startActivityForResult(intent, 66);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                if (translateY > 0) {
                    // The Boolean tag marks the main view as already shifted. Further taps then do
                    // not stack another upward animation on top of it.
                    if (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag()) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -translateY);
                        // Fill-after keeps the view at the shifted position once the 300 ms
                        // animation ends.
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setAnimationListener(startAnimaListener);
                        rl_main_view.startAnimation(animation);
                        rl_main_view.setTag(true);
                    }
                }
            }
        });
        //字体
        TextView tv_crop = (TextView) PopupView.findViewById(R.id.tv_image_crop);
        tv_crop.setText("字体");
        tv_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateCoverEditActivity.class);
                intent.putExtra("edit", tempDsev.getTextStyle());
                intent.putExtra("editType", 1);
                mContext.startActivityForResult(intent, 66);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                if (translateY > 0) {
                    if (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag()) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -translateY);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setAnimationListener(startAnimaListener);
                        animation.setInterpolator(new LinearInterpolator());
                        rl_main_view.startAnimation(animation);
                        rl_main_view.setTag(true);
                    }
                }
            }
        });
        //样式
        TextView tv_delete = (TextView) PopupView.findViewById(R.id.tv_image_delete);
        tv_delete.setText("样式");
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateCoverEditActivity.class);
                intent.putExtra("edit", tempDsev.getTextStyle());
                intent.putExtra("editType", 2);
                mContext.startActivityForResult(intent, 66);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                if (translateY > 0) {
                    if (rl_main_view.getTag() == null || !(Boolean) rl_main_view.getTag()) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -translateY);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setAnimationListener(startAnimaListener);
                        animation.setInterpolator(new LinearInterpolator());
                        rl_main_view.startAnimation(animation);
                        rl_main_view.setTag(true);
                    }
                }
            }
        });
    }


    private void enableSlowWholeDocumentDrawX() {
        try {
            // Called by reflection and with a null receiver because the method is static. Any
            // failure, such as the method not existing on the running platform, is ignored. It
            // only takes effect if called before any WebView is created.
            Class<?> clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("enableSlowWholeDocumentDraw", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
        }
    }

    private void enableWebViewDebug() {
        try {
            // Static method reached by reflection. Failures are ignored, so this call never stops
            // the screen from opening.
            Class<?> clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
        }
    }
}
