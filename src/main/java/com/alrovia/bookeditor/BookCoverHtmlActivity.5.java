package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.alrovia.R;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.SingleCameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ImageUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;

@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {
    private View PopupView;
    private Activity mContext;
    private RelativeLayout rl_book_cover;
    private WebView wv_book_cover;
    private String bookId;//书Id
    private Runnable hidePopup = new Runnable() {
        @Override
        public void run() {
            if (PopupView != null) {
                PopupView.setVisibility(View.GONE);
            }
        }
    };
    // 标题(默认为空字符串)
    private String bookName = "";
    // 作者(默认为空字符串)
    private String authorName = "";
    private String tempImage;
    private Handler mHandler;
    /**
     * Only 0 gives the save toast, the cover reload and the isSaving reset after an upload.
     */
    private int outType;
    private boolean isSaving;
    private MyProgressDialog pd;
    private FileDownloader downloader;

    /**
     * 显示错误信息
     *
     * @param errMsg
     */
    private void showErr(final String errMsg) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Callable from any thread. The message is prefixed with "" so a null message
                // shows as text instead of throwing.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                DialogUtil.showToast(mContext, "" + errMsg);
                if (outType == 0) {
                    loadCover();
                    isSaving = false;
                }

            }
        });
    }

    private void uploadCover(String cover) {
        // The HTML is written to disk first and the background task reads it back from there, so
        // the upload sends what was saved.
        final File dir = new File(ToolsUtil.EDITOR_BOOKS + bookId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + bookId, "cover.html", cover);

        final String fileName = ToolsUtil.EDITOR_BOOKS + bookId + "/" + "cover.html";
        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

            @Override
            public void execute() {
                try {
                    String resultStr = "";
                    File file = new File(fileName);
                    if (file.exists()) {
                        FileInputStream in = new FileInputStream(file);
                        byte[] bytes = new byte[in.available()];
                        in.read(bytes);

                        resultStr = NetUtil.uploadBookFile(mContext, file.getName(), null, bytes,
                                bookId, "cover", authorName, bookName);
                        Logger.d("上传封面文件", resultStr);
                        // 如果上传成功，保存完整书籍的封面，用于生成文件
                        String[] params = ParserJson.getUploadResult(resultStr);
                        in.close();
                        // getUploadResult gives a status in [0], with "1" meaning success, and the
                        // uploaded file URL in [1].
                        if (params[0].equals("1")) {
                            BookEntity book = SharedUtil.getBookById(mContext,
                                    SharedUtil.getUserId(mContext), bookId);
                            if (book != null) {
                                book.bookName = bookName;
                                book.bookAuthor = authorName;
                                // The stored title and author are replaced with this screen's
                                // values; an IsComplete of 1 is moved to 2 and other values are
                                // kept.
                                if (book.IsComplete == 1) {
                                    book.IsComplete = 2;
                                }
                                SharedUtil.addLocalBook(mContext, book,
                                        SharedUtil.getUserId(mContext));
                            }
                            // Observers of "sc_bookcover_change" are told after the local book is
                            // saved and before the image download.
                            mContext.getContentResolver().notifyChange(
                                    MyContentProvider.getUri("sc_bookcover_change"), null);
                            String url = params[1];
                            // The cover image is fetched from beside the uploaded page, e.g.
                            // ".../cover.html" becomes ".../images/cover.jpg", and saved as
                            // cover.jpg in the book folder.
                            url = url.replace("cover.html", "images/cover.jpg");
                            String path = ToolsUtil.EDITOR_BOOKS + bookId + "/" + "cover.jpg";
                            boolean[] result = SharedUtil.downloadFile(mContext, url, path,
                                    downloader);
                            Logger.d("下载封面图片", "" + result);
                        }
                        // Runs for both success and failure, but is not reached when cover.html is
                        // missing or anything above throws.
                        doResult(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskNumChanged(int num) {

            }
        });
    }

    /**
     * Reports the upload outcome on the UI thread. The success toast appears only when outType is
     * 0; the failure toast always. A missing or empty result array is caught and reported as
     * failure.
     */
    private void doResult(final String[] success) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (success[0].equals("1")) {
                        if (outType == 0) {
                            DialogUtil.showToast(mContext, "保存成功");
                        }
                    } else {
                        DialogUtil.showToast(mContext, "封面上传失败,请稍后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(mContext, "封面上传失败,请稍后重试");
                }
                // With outType 0 the cover is reloaded and isSaving cleared so another save can
                // start; showErr does the same.
                if (outType == 0) {
                    loadCover();
                    isSaving = false;
                }
            }
        });
    }

    /**
     * Lets the page write to the log under the "webview" tag.
     */
    @JavascriptInterface
    public void logger(String str) {
        Logger.e("webview", str);
    }

    /**
     * Multiplier applied to every converted page coordinate. As a field it starts at 0, and while
     * it stays 0 every overlay size and popup position computed from it is 0.
     */
    private float scale;

    /**
     * 图片被点击，显示图片操作弹窗
     */
    @SuppressLint("InflateParams")
    @JavascriptInterface
    public void showImageWindow(String tag, final String image, String top, String left,
                                String width, String height) {
        // 设置缩放比例
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        // Only the tag of the tapped element is kept in a field; the image URL is captured by the
        // click listeners below.
        tempImage = tag;
        // Drops any pending hide posted on the container so it cannot hide the popup about to be
        // shown.
        rl_book_cover.removeCallbacks(hidePopup);
        mHandler.post(new Runnable() {
            @SuppressLint("InflateParams")
            @Override
            public void run() {
                // A tap while the popup is visible only hides it. Otherwise the old popup view is
                // removed and a new one inflated, so the listeners below always capture this
                // call's image.
                if (PopupView != null && PopupView.getVisibility() == View.VISIBLE) {
                    PopupView.setVisibility(View.GONE);
                } else {
                    if (PopupView != null) {
                        rl_book_cover.removeView(PopupView);
                        PopupView = null;
                    }
                    if (PopupView == null) {
                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        PopupView = mInflater.inflate(R.layout.popupwindow_do_more12, null);
                        rl_book_cover.addView(PopupView);
                    }
                    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 110), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The popup is anchored at the centre of the tapped image and clamped inside
                    // the container, taking it as 110 dp wide and 175 dp tall. With a 1080 px
                    // container at density 3 (popup 330 px), a centre at 900 is moved to 750. If
                    // the container is smaller than the popup, the clamp yields a negative margin.
                    int tempx = left2 + (width2 / 2);
                    if (tempx < 0) {
                        tempx = 0;
                    }
                    if (tempx + DensityUtil.dip2px(mContext, 110) > rl_book_cover.getWidth()) {
                        tempx = rl_book_cover.getWidth() - DensityUtil.dip2px(mContext, 110);
                    }
                    int tempy = top2 + (height2 / 2);
                    if (tempy < 0) {
                        tempy = 0;
                    }
                    // 175 dp stands in for the popup height here; the real height wraps its
                    // content.
                    if (tempy + DensityUtil.dip2px(mContext, 175) > rl_book_cover.getHeight()) {
                        tempy = rl_book_cover.getHeight() - DensityUtil.dip2px(mContext, 175);
                    }
                    mLayoutParams.setMargins(tempx,
                            tempy, 0, 0);
                    Logger.e("", "弹窗位置" + tempx + "," + tempy);

                    PopupView.setLayoutParams(mLayoutParams);

                    PopupView.setVisibility(View.VISIBLE);
                    PopupView.findViewById(R.id.ll_change).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    Intent intent = new Intent(mContext, SingleCameraActivity.class);
                                    intent.putExtra("aspect", false);
                                    intent.putExtra("LEFT_TITLE", "返回");
                                    // Request code 111 opens the camera; the image editor screens
                                    // use 112.
                                    mContext.startActivityForResult(intent, 111);
                                }
                            });
                    PopupView.findViewById(R.id.ll_crop).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    // activityCode 0, 1 and 2 match the crop, filter and mosaic
                                    // buttons.
                                    toImageEditor(0, image);
                                }
                            });
                    PopupView.findViewById(R.id.ll_filter).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    toImageEditor(1, image);
                                }
                            });
                    PopupView.findViewById(R.id.ll_mosaic).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupView.setVisibility(View.GONE);
                                    toImageEditor(2, image);
                                }
                            });
                }
            }
        });
    }

    private void toImageEditor(int activityCode, final String image) {
        try {
            if (!TextUtils.isEmpty(image)) {
                File file;
                if (image.startsWith("file://")) {
                    File file2 = new File(URI.create(image));
                    if (!file2.exists()) {
                        DialogUtil.showToast(mContext, "图片不存在，请重新添加");
                        return;
                    }
                    file = file2;
                } else {
                    String fileName = ToolsUtil.getFileName(image);
                    file = new File(ToolsUtil.COVER_IMAGE, fileName);
                    // A cached copy is used only when it exists and the downloader reports it
                    // complete; otherwise it is downloaded on the image task queue behind a
                    // progress dialog, and the editor opens from a post to the WebView once the
                    // download ends.
                    if (!file.exists() || !downloader.isFileDownloadComple(mContext, image, file.getAbsolutePath())) {
                        final String imagePath = file.getAbsolutePath();
                        pd = pd.show(mContext, "正在下载网络图片，请稍后...", true, null);
                        // 编辑器下载图片放入线程；
                        TaskManagerFactory.createImageTaskManager().addTask(new ITask() {

                            @Override
                            public void execute() {
                                final boolean[] result = SharedUtil.downloadFile(mContext, image, imagePath, downloader);
                                Logger.e("强制下载图片", image + "-->" + imagePath);
                                wv_book_cover.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        if (result[0]) {
                                            Intent intent = new Intent(mContext, ImageEditorNewActivity.class);
                                            intent.putExtra("LEFT_TITLE", "返回");
                                            intent.putExtra("imagePath", imagePath);
                                            startActivityForResult(intent, 112);
                                        } else {
                                            Logger.e("", "图片获取失败,暂时无法编辑" + image);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onTaskNumChanged(int num) {

                            }
                        });
                        return;
                    }
                }
                Intent intent = new Intent(mContext, ImageEditorNewActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                intent.putExtra("imagePath", file.getAbsolutePath());
                intent.putExtra("activityCode", activityCode);
                startActivityForResult(intent, 112);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            // A malformed URI from URI.create ends up here and is only logged.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void maskClick(String id, String maskImage, String contentImage, String top,
                          String left, String width, String height, final String degree) {
        // Page coordinates arrive as text in dp, are converted to px and then multiplied by scale.
        // With density 3 and scale 0.5, a width of "100" becomes 300 px and then 150 px. Each
        // value must parse as a float; parseFloat throws otherwise and nothing in these bridge
        // methods catches it.
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final String tagId = id;
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        final String image = contentImage;
        final String mask = maskImage;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final DragScaleMaskView dsmv = new DragScaleMaskView(mContext, new DragScaleMaskView.MaskClickListener() {
                    @Override
                    public void onSingleClick(DragScaleMaskView view) {
                        showPopupwindow(view);
                    }

                    @Override
                    public void onLocationChange(DragScaleMaskView view) {
                        // Any drag or resize hides the action popup.
                        PopupView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDeleteClick(DragScaleMaskView view) {
                        PopupView.setVisibility(View.GONE);
                        String tempTagId = (String) view.getTag();
                        removeView(tempTagId);
                        // The view tag and the page element share this id, which is how the native
                        // overlay and the HTML element are matched for removal.
                        wv_book_cover.loadUrl("javascript:deleteEditor('" + tempTagId + "')");
                    }
                });
                dsmv.setTag(tagId);
                dsmv.setClickable(true);
                // The overlay is grown by twice the offset on every side so its handles lie
                // outside the element. With left2 100, width2 200 and offset 10, it spans 80 to
                // 320.
                dsmv.setLocation(left2 - dsmv.getOffset() * 2, top2 - dsmv.getOffset() * 2,
                        left2 + width2 + dsmv.getOffset() * 2, top2 + height2 + dsmv.getOffset() * 2);
                rl_book_cover.addView(dsmv);
                dsmv.setDegree(getRotate(degree));
                dsmv.setSelected(true);
                if (image != null && !image.equals("")) {
                    File file = null;
                    if (image.startsWith("file://")) {
                        file = new File(image.replace("file://", ""));
                    } else {
                        String fileName = ToolsUtil.getFileName(image);
                        file = new File(ToolsUtil.COVER_IMAGE, fileName);
                    }
                    if (file.exists() && file.length() > 0) {
                        dsmv.setImageBitMap(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                    }
                }
                // Unlike the content image, the mask must not be null. A remote mask is looked up
                // under COVER_IMAGE by file name; if that copy is missing or empty the overlay
                // gets no background and no bgUrl.
                if (mask.startsWith("file://")) {
                    File file = new File(URI.create(mask));
                    if (file.exists() && file.length() > 0) {
                        dsmv.setImageBackground(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                        dsmv.setbgUrl(file.getAbsolutePath());
                    }
                } else {
                    String fileName = ToolsUtil.getFileName(mask);
                    File file = new File(ToolsUtil.COVER_IMAGE, fileName);
                    if (file.exists() && file.length() > 0) {
                        dsmv.setImageBackground(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                        dsmv.setbgUrl(file.getAbsolutePath());
                    }
                }
                // Hides the HTML element so only the native overlay shows it while editing. The
                // tag id is placed between single quotes in the script, so it must not contain a
                // quote character.
                wv_book_cover.loadUrl("javascript:hideEditor('" + tagId + "')");
                // The popup is shown 100 ms later rather than at once, after the overlay has been
                // added to the layout above.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPopupwindow(dsmv);
                    }
                }, 100);
            }
        });
    }

    /**
     * 显示图片标签
     *
     * @param tagId
     * @param imageId
     * @param top
     * @param left
     * @param width
     * @param height
     * @param degree
     */
    @JavascriptInterface
    public void imageClick(String tagId, String imageId, String top, String left, String width,
                           String height, final String degree) {
        // 设置缩放比例
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        // Same conversion as in maskClick. imageId must not be null; startsWith is called on it
        // without a check.
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final String tagId2 = tagId;
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        final String imageId2 = imageId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final DragScaleImageView dsiv = new DragScaleImageView(mContext, new DragScaleImageView.SingleClickListener() {
                    @Override
                    public void onSingleClick(DragScaleImageView view) {
                        showPopupwindow(view);
                    }

                    @Override
                    public void onLocationChange(DragScaleImageView view) {
                        PopupView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDeleteClick(DragScaleImageView view) {
                        PopupView.setVisibility(View.GONE);
                        String tempTagId = (String) view.getTag();
                        removeView(tempTagId);
                        wv_book_cover.loadUrl("javascript:deleteEditor('" + tempTagId + "')");
                    }
                });
                dsiv.setTag(tagId2);
                dsiv.setClickable(true);
                dsiv.setLocation(left2 - dsiv.getOffset() * 2, top2 - dsiv.getOffset() * 2,
                        left2 + width2 + dsiv.getOffset() * 2, top2 + height2 + dsiv.getOffset() * 2);
                rl_book_cover.addView(dsiv);
                dsiv.setDegree(getRotate(degree));
                dsiv.setSelected(true);

                File file;
                if (imageId2.startsWith("file://")) {
                    file = new File(URI.create(imageId2));
                } else {
                    String fileName = ToolsUtil.getFileName(imageId2);
                    file = new File(ToolsUtil.COVER_IMAGE, fileName);
                }
                if (file.exists() && file.length() > 0) {
                    dsiv.setImageBitMap(ImageUtils.convertToBitmap(file.getAbsolutePath(), width2, height2));
                    dsiv.setImgUrl(file.getAbsolutePath());
                }

                wv_book_cover.loadUrl("javascript:hideEditor('" + tagId2 + "')");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPopupwindow(dsiv);
                    }
                }, 100);
            }
        });
    }

    /**
     * 绘制文字
     */
    @JavascriptInterface
    public void textClickNew(String id, String top, String left, String width, String height) {
        // 设置缩放比例
        final int width2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(width)));
        // Same conversion; the text editor itself is shown by showPopupwindowText on the UI
        // thread.
        final int height2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(height)));
        final String tagId = id;
        final int top2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(top)));
        final int left2 = (int) (scale * DensityUtil.dip2px(mContext, Float.parseFloat(left)));
        mHandler.post(new Runnable() {
            @SuppressLint("InflateParams")
            @Override
            public void run() {
                showPopupwindowText(tagId, width2, height2, top2, left2);
            }
        });
    }
}
