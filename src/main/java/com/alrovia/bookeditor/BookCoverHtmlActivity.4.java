package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.school.utils.BitmapUtils;
import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {

    private View PopupView;
    private Animation.AnimationListener endAnimaListener;
    private int translateY;
    private LinearLayout ll_text_style;
    private View rl_photo_window;
    private RelativeLayout rl_book_cover;
    private RelativeLayout rl_preview;
    private ImageView ivPreview;
    private View rl_main_view;
    private WebView wv_book_cover;
    private Activity mContext;
    private String bookId;
    private String bookName = "";
    private String authorName = "";
    private int[] screen;
    private int coverH = 1697;
    private int coverW = 1200;
    private TextView tv_reset_cover_bg;
    private boolean isEdit = false;
    private boolean isLoadEnd;

    private Bitmap captureWebView(WebView view) {
        Bitmap bitmap = BitmapUtils.captureBitmapFromView3(view);
        Logger.e("", "webView截图：" + bitmap.getWidth() + ";" + bitmap.getHeight());
        return bitmap;
    }

    private float scale;

    private MyProgressDialog pd;
    private boolean isSaving = false;

    private void loadCover() {
        String coverHtmlPath = ToolsUtil.EDITOR_BOOKS + bookId;
        String content = ToolsUtil.readingStringFromFile(mContext,
                coverHtmlPath, "cover.html").replace("\ufeff", "");
        content = content.replace("<title>", jsStr + "<title>");
        content = content.replace("</head>",
                FontAdapter
                        .getFontHtml(mContext)
                        + "</head>");
        wv_book_cover.loadDataWithBaseURL(
                null,
                content, "text/html", "utf-8",
                null);
        float scaleWidth = (float) (screen[0] - DensityUtil.dip2px(mContext, 48)) / DensityUtil.dip2px(mContext, coverW);
        float scaleHeight = (float) (screen[1] - DensityUtil.dip2px(mContext, 160)) / DensityUtil.dip2px(mContext, coverH);
        scale = Math.min(scaleWidth, scaleHeight);

        int webW = DensityUtil.dip2px(mContext, scale * coverW);
        int webH = DensityUtil.dip2px(mContext, scale * coverH);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(webW, webH);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        wv_book_cover.setLayoutParams(rlp);
        rl_book_cover.setLayoutParams(rlp);

    }

    @Override
    public void onBackPressed() {
        if (rl_photo_window.getVisibility() == View.VISIBLE) {
            rl_photo_window.performClick();
        } else if (findViewById(R.id.ll_texture_list).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_texture_list).setVisibility(View.GONE);
        } else if (findViewById(R.id.ll_change_mode).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_change_mode).setVisibility(View.GONE);
        } else {
            directBack();
        }
    }

    //直接退出
    private void directBack() {
        if (!isLoadEnd) {
            TaskManagerFactory.clearDownload();
            finish();
        } else {
            if (isSaving) {
                TaskManagerFactory.clearDownload();
                finish();
            } else {
                isSaving = true;
                wv_book_cover.loadUrl("javascript:checkEdit()");
            }
        }
    }

    private int outType;//退出整个编辑器类型
    private void saveCover(final int outType) {
        this.outType = outType;
        hideEditor();
        wv_book_cover.loadUrl("javascript:hideWebEdit()");
        if (PopupView != null) {
            PopupView.setVisibility(View.GONE);
        }
        ToolsUtil.deleteImageCache("file://" + ToolsUtil.EDITOR_BOOKS + bookId + "/cover" + ".jpg", true, true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //把封面生成图片
                try {
                    String coverJpgPath = ToolsUtil.EDITOR_BOOKS + bookId + "/cover" + ".jpg";
                    File coverFile = new File(coverJpgPath);
                    if (!coverFile.exists())
                        coverFile.createNewFile();
                    Bitmap nbmp = captureWebView(wv_book_cover);
                    FileOutputStream outStream = new FileOutputStream(coverJpgPath);
                    nbmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                wv_book_cover.setVisibility(View.INVISIBLE);
                wv_book_cover.loadUrl("javascript:showYuanma()");
            }
        }, 200);
    }


    /**
     * 把封面页面保存
     */
    private void Save() {
        if (!isLoadEnd) return;
        ToolsUtil.checkEditRight(mContext, bookId,
                new ToolsUtil.EditRightListener() {

                    @Override
                    public void showPd() {
                        if (pd != null && !pd.isShowing()) {
                            pd = pd
                                    .show(mContext, "正在获取编辑权限...",
                                            true, null);
                            pd.setCanceledOnTouchOutside(false);
                        }
                    }

                    @Override
                    public void dismissPd() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void checkSuccess() {
                        try {
                            if (pd != null && pd.isShowing()) {
                                pd.setMessage("正在保存...");
                            }
                            saveCover(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void checkFalse() {
                        saveCover(2);
                    }

                    @Override
                    public void checkError() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                });

    }


    /**
     * 隐藏图片的边框等
     */
    private void hideEditor() {
        for (int i = 0; i < rl_book_cover.getChildCount(); i++) {
            if (rl_book_cover.getChildAt(i) instanceof DragScaleImageView) {
                DragScaleImageView dragImage = (DragScaleImageView) rl_book_cover.getChildAt(i);
                String tagId = (String) dragImage.getTag();
                int top = DensityUtil.px2dip(mContext, dragImage.getViewTop() / scale);
                int left = DensityUtil.px2dip(mContext, dragImage.getViewLeft() / scale);
                int width = DensityUtil.px2dip(mContext, (dragImage.getViewRight() - dragImage.getViewLeft()) / scale);
                int height = DensityUtil.px2dip(mContext, (dragImage.getViewBottom() - dragImage.getViewTop()) / scale);
                float rotate = dragImage.getDegree();  //旋转角度
                String imgUrl = "file://" + dragImage.getImgUrl();  //图片链接
                Logger.e("", tagId + "," + top + "," + left + "," + width + "," + height + "," + rotate + "," + imgUrl);
                wv_book_cover.loadUrl("javascript:showImage('" + tagId + "','"
                        + top + "','" + left + "','"
                        + width + "','" +
                        height + "','" + rotate
                        + "','" + imgUrl + "')");
            }
            //判断是否是DragScaleMaskView的实例（instanceof）
            if (rl_book_cover.getChildAt(i) instanceof DragScaleMaskView) {
                DragScaleMaskView dragImage = (DragScaleMaskView) rl_book_cover.getChildAt(i);
                String tagId = (String) dragImage.getTag();
                int top = DensityUtil.px2dip(mContext, dragImage.getViewTop() / scale);
                int left = DensityUtil.px2dip(mContext, dragImage.getViewLeft() / scale);
                int width = DensityUtil.px2dip(mContext, (dragImage.getViewRight() - dragImage.getViewLeft()) / scale);
                int height = DensityUtil.px2dip(mContext, (dragImage.getViewBottom() - dragImage.getViewTop()) / scale);
                float rotate = dragImage.getDegree();  //旋转角度
                String bgUrl = dragImage.getbgUrl();  //背景图片链接
                bgUrl = "file://" + bgUrl;
                Logger.e("", tagId + "," + top + "," + left + "," + width + "," + height + "," + rotate + "," + bgUrl);
                wv_book_cover.loadUrl("javascript:showMask('" + tagId + "','"
                        + top + "','" + left + "','"
                        + width + "','" +
                        height + "','" + rotate
                        + "','" + bgUrl + "')");
            }

            //判断是否是DragScaleEditView的实例（instanceof）
            if (rl_book_cover.getChildAt(i) instanceof DragScaleEditView) {

                DragScaleEditView dragTextView = (DragScaleEditView) rl_book_cover.getChildAt(i);
                String tagId = (String) dragTextView.getTag();
                EditEntity editEntity = dragTextView.getTextStyle();

                int top = DensityUtil.px2dip(mContext, (dragTextView.getTop() + dragTextView.getOffset()) / scale);
                int left = DensityUtil.px2dip(mContext, (dragTextView.getLeft() + dragTextView.getOffset()) / scale);
                int width = DensityUtil.px2dip(mContext, (dragTextView.getWidth() - dragTextView.getOffset() * 3) / scale);
                int height = DensityUtil.px2dip(mContext, (dragTextView.getHeight() - dragTextView.getOffset() * 3) / scale);
                int textSize = DensityUtil.px2dip(mContext, (float) Math.floor(editEntity.fontSize / scale));
                float rotate = dragTextView.getDegree();  //旋转角度
                String align;
                if (editEntity.alignType > 0) {
                    align = "right";
                } else if (editEntity.alignType < 0) {
                    align = "left";
                } else {
                    align = "center";
                }

                String weight;
                if (editEntity.isBold) {
                    weight = "bold";
                } else {
                    weight = "normal";
                }
                String mode;
                if (editEntity.isVertical) {
                    mode = "vertical-rl";
                } else {
                    mode = "horizontal-tb";
                }

                int transStrInt = Integer.parseInt(editEntity.transparent, 16);
                String colorStr =
                        // 红色
                        "rgba(" + Integer.parseInt(editEntity.colorStr.substring(0, 2), 16)
                                + ","

                                // 绿色
                                + Integer.parseInt(editEntity.colorStr.substring(2, 4), 16)
                                + ","

                                // 蓝色
                                + Integer.parseInt(editEntity.colorStr.substring(4, 6), 16)
                                + ","

                                // 透明度
                                + (transStrInt / (float) 255) + ")";
                Logger.e("", tagId + "," + top + "," + left + "," + width + "," + height + "," + rotate + "," + align + "," + textSize + "," + colorStr + "," + weight + "," + mode + "," + editEntity.text.replace("\n", "<br>"));
                // 文字放进JS单引号字符串，需转义反斜杠和单引号
                wv_book_cover.loadUrl("javascript:showText('" + tagId + "','"
                        + top + "','" + left + "','"
                        + width + "','" +
                        height + "','" + rotate
                        + "','" + align + "','"
                        + textSize + "','" + colorStr + "','"
                        + weight + "','" + mode + "','"
                        + editEntity.text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "<br>") + "')");
            }
        }
    }

    @JavascriptInterface
    public void removeView(final String tagId) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < rl_book_cover.getChildCount(); i++) {
                    String index = (String) (rl_book_cover.getChildAt(i)
                            .getTag());
                    if (tagId.equals(index)) {
                        rl_book_cover.removeViewAt(i);
                    }
                }
            }

        }, 100);
    }

    private void preview() {
        hideEditor();
        wv_book_cover.loadUrl("javascript:hideWebEdit()");
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                rl_preview.setVisibility(View.VISIBLE);
                wv_book_cover.destroyDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(captureWebView(wv_book_cover));
                ivPreview.setImageBitmap(bitmap);
                wv_book_cover.destroyDrawingCache();
            }
        }, 300);
    }

    private Handler mHandler;
    /**
     * 主界面弹出键盘高度
     */
    private int keyBoardHeight = 700;

    /**
     * 当WebView加载结束之后调用
     */
    @JavascriptInterface
    public void loadEnd() {
        if (!isLoadEnd) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) pd.dismiss();
                    isLoadEnd = true;
                }
            }, 500);

        }
    }


    @JavascriptInterface
    public void isDefaultCover(final String IsDefaultCover) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!Boolean.valueOf(IsDefaultCover)) {
                        tv_reset_cover_bg.setTextColor(0xFF333333);
                        tv_reset_cover_bg
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        wv_book_cover
                                                .loadUrl("javascript:defaultCover()");
                                        rl_photo_window.performClick();
                                    }
                                });
                    } else {
                        tv_reset_cover_bg.setTextColor(0xFFCBCACA);
                        tv_reset_cover_bg.setOnClickListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @JavascriptInterface
    public void hideBottom() {
        if (ll_text_style.getVisibility() == View.VISIBLE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ll_text_style.getVisibility() == View.VISIBLE) {
                        Logger.e("隐藏键盘", keyBoardHeight + "");
                        ll_text_style.setVisibility(View.GONE);
                        if (rl_main_view.getTag() != null && ((Boolean) rl_main_view.getTag())) {
                            Animation anim = new TranslateAnimation(0, 0, -translateY, 0);
                            rl_main_view.setTag(false);
                            anim.setFillAfter(true);
                            anim.setDuration(300);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setAnimationListener(endAnimaListener);
                            rl_main_view.startAnimation(anim);
                        }
                    }
                }
            }, 500);
        }
    }


    /**
     * 判断是否退出
     */
    @JavascriptInterface
    public void htmlChange(String dataBackType) {

        if (!Boolean.parseBoolean(dataBackType) && !isEdit) {
            TaskManagerFactory.clearDownload();
            finish();
        } else {
            ToolsUtil.checkEditRight(mContext, bookId, new ToolsUtil.EditRightListener() {
                @Override
                public void showPd() {
                    if (pd != null && !pd.isShowing()) {
                        pd = pd.show(mContext, "正在获取编辑权限...", true, null);
                        pd.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                public void dismissPd() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                @Override
                public void checkSuccess() {
                    if (pd != null && pd.isShowing()) {
                        pd.setMessage("正在保存...");
                    }
                    saveCover(1);

                }

                @Override
                public void checkFalse() {
                    saveCover(2);
                }

                @Override
                public void checkError() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    saveCover(3);
                }

            });

        }
    }


    /**
     * 根据传过来的书名作者改变UI显示
     */
    @JavascriptInterface
    public void updateBookName(String bookName, String authorName) {
        this.bookName = bookName.replace("\n", "").trim();
        this.authorName = authorName.replace("\n", "").trim();
    }

    /**
     * 保存封面SVG
     */
    @JavascriptInterface
    public void saveHtml(String coverSvg, String sourUrls, String bookName, final String authorName) {
        isSaving = false; //标记是否点了保存
        String saveHtml = coverSvg.replace(jsStr, "");
        Logger.e("html", bookName + ";;;" + authorName);
        Logger.e("html", saveHtml);
        this.bookName = bookName.replace("\n", "").trim();
        this.authorName = authorName.replace("\n", "").trim();

        final String dataHtml = saveHtml;
        File file = new File(ToolsUtil.EDITOR_BOOKS + bookId);
        if (!file.exists()) {
            file.mkdirs();
        }
        ToolsUtil.writeStringToFile(mContext,
                ToolsUtil.EDITOR_BOOKS + bookId, "cover.html",
                dataHtml);
        Intent resIntent = new Intent();
        switch (outType) {
            case 0:
                isEdit = false;
                break;
            case 1:
                mContext.setResult(Activity.RESULT_OK, resIntent);
                TaskManagerFactory.clearDownload();
                mContext.finish();
                break;
            case 2:
                resIntent.putExtra("directQuit", true);
                mContext.setResult(Activity.RESULT_OK, resIntent);
                TaskManagerFactory.clearDownload();
                mContext.finish();
                return;
            case 3:
                mContext.setResult(Activity.RESULT_OK, resIntent);
                TaskManagerFactory.clearDownload();
                mContext.finish();
                return;
        }
        if (sourUrls.length() > 0 && sourUrls.endsWith(";")) {
            final String[] list = sourUrls.substring(0,
                    sourUrls.length() - 1)
                    .split(";");
            TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                public void onTaskNumChanged(int taskNum) {
                }

                public void execute() {
                    try {
                        String newHtml = dataHtml;
                        String errInfo = "内容有误，上传失败";
                        boolean isError = false;
                        for (int i = 0; i < list.length; i++) {
                            int hasFile = list[i].indexOf("file://");
                            if (hasFile >= 0) {
                                String imgUrl = list[i].replace(
                                        " ", "").replace(
                                        "\"", "").replace(
                                        "'", "");
                                File fileP = new File(
                                        URI.create(imgUrl));
                                if (fileP.exists()) {
                                    String file = fileP
                                            .getAbsolutePath();
                                    String compressPath = ToolsUtil
                                            .compressImage(
                                                    mContext,
                                                    file,
                                                    800,
                                                    800);
                                    byte[] fileByte = ToolsUtil
                                            .getImageByte(new File(
                                                    compressPath));
                                    String result = NetUtil
                                            .uploadBookFile(mContext,
                                                    fileP.getName(), null, fileByte, bookId, "", null, null);
                                    Logger.d("上传文件", result);
                                    String[] objState = ParserJson
                                            .getUploadResult(result);
                                    if (objState[0].equals("1")) {
                                        newHtml = newHtml
                                                .replace(
                                                        imgUrl,
                                                        objState[1]);
                                    } else if (objState[0]
                                            .equals("0")) {
                                        errInfo = objState[1];
                                        isError = true;
                                    } else {
                                        errInfo = "图片"
                                                + fileP.getAbsolutePath()
                                                + "上传失败,请重试";
                                        isError = true;
                                    }
                                } else {
                                    errInfo = "图片"
                                            + fileP.getAbsolutePath()
                                            + "不存在或无法访问";
                                    isError = true;
                                }
                            }
                        }
                        if (isError) {
                            File file = new File(
                                    ToolsUtil.EDITOR_BOOKS
                                            + bookId);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            ToolsUtil.writeStringToFile(
                                    mContext,
                                    ToolsUtil.EDITOR_BOOKS
                                            + bookId,
                                    "cover.html", newHtml);
                            showErr(errInfo);
                        } else {
                            uploadCover(newHtml);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            uploadCover(saveHtml);
        }
    }

}
