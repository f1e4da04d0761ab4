/*
 * Offers save, share and QR-scan actions for one image URL through a dialog. The constructor fixes
 * the URL, onCreate wires the three buttons, and setImgBitmap starts an image task that reads a QR
 * code from the given bitmap. If the bitmap has no code, the task downloads the URL and tries
 * again. A found code fills sweepUrl and isWechat and makes the scan button visible through a post
 * to that view. Saving and scanning both run as ITask jobs from TaskManagerFactory and write under
 * CameraActivity.IMG_PATH, and setImgBitmap relies on onCreate having already assigned tv_sweep.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.ImgArticleReadActivity;
import com.alrovia.R;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;

public class LongPressDialog extends Dialog {

    /**
     * Used for toasts, downloads, broadcasts and starting activities, so it must be an Activity
     * rather than a plain Context.
     */
    private Activity mContext;
    private String url;
    /**
     * Screenshot handed in by setImgBitmap; the image task reads this field, not the method
     * argument.
     */
    private Bitmap bitmap;
    private View tv_save;
    private View tv_sweep;
    /**
     * Decoded QR text, written by the image task and read by the sweep click and the posted
     * runnable; while null or empty the sweep click does nothing.
     */
    private String sweepUrl;
    /**
     * Set only inside the posted runnable and never cleared here, so once true it stays true for
     * this dialog.
     */
    private boolean isWechat;

    public LongPressDialog(Activity context, String url) {
        super(context, R.style.DataDialog);
        this.url = url;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.long_press_dialog);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissing first hides the dialog before the download is queued; any
                    // exception from dismiss is only logged, so the save still proceeds.
                    if (LongPressDialog.this.isShowing()) {
                        LongPressDialog.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
                    @Override
                    public void execute() {
                        try {
                            if (url.startsWith("file://")) {
                                DialogUtil.showToast(mContext, "图片已保存:" + url);
                            } else {
                                File file = new File(CameraActivity.IMG_PATH + File.separator);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                String fileType = "png";
                                if (url.indexOf("png") > 0 || url.indexOf("PNG") > 0) {
                                    fileType = "png";
                                } else {
                                    fileType = "jpg";
                                }

                                // Naming by current milliseconds gives a new file per save, such
                                // as IMG_PATH/<millis>.jpg, so repeated saves do not overwrite
                                // each other.
                                String pic = CameraActivity.IMG_PATH + File.separator + System.currentTimeMillis() + "." + fileType;

                                FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
                                boolean[] status = SharedUtil.downloadFile(mContext, url, pic, downloader);

                                // Only the first flag of the returned array is read, as the
                                // download's success.
                                if (status[0]) {

                                    DialogUtil.showToast(mContext, "图片已保存至/ashengcai/文件夹");

                                    try {
                                        // Adds a gallery entry for the saved file; a failure here
                                        // is logged so the scanner broadcast below still runs.
                                        android.provider.MediaStore.Images.Media.insertImage(mContext.getContentResolver(), pic, ToolsUtil.getFileName(pic), null);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Asks the media scanner to index the new file so it shows up
                                    // in gallery apps.
                                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pic)));
                                } else {
                                    DialogUtil.showToast(mContext, "图片保存失败，请稍后重试");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTaskNumChanged(int num) {

                    }
                });
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (LongPressDialog.this.isShowing()) {
                        LongPressDialog.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A local file has no public address, so it is uploaded first and the share
                    // screen opens only from the upload callback.
                    if (url.startsWith("file://")) {
                        ToolsUtil.uploadPic(mContext, new MyProgressDialog(mContext), "正在生成分享地址...", url.replace("file://", ""), new ToolsUtil.UploadListener() {
                            @Override
                            public void onSuccess(HeadBean bean) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, BottomShareActivity.class);
                                intent.putExtra("LEFT_TITLE", "返回");
                                ModeBean bean1 = new ModeBean();
                                bean1.setModeTitle("分享图片");
                                bean1.setModeDesc("分享图片");
                                bean1.setModeUrl(bean.getImageUrl());
                                bean1.setModePic(bean.getImageUrl());
                                // The uploaded image URL is appended to Get2DUrl as is, whereas
                                // the remote branch below URL-encodes it.
                                bean1.setQRCodeUrl(URL.Get2DUrl + bean.getImageUrl());
                                intent.putExtra("shareBean", bean1);
                                intent.putExtra("shareQRCode", true);
                                mContext.startActivity(intent);
                                mContext.overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onError() {
                                DialogUtil.showToast(mContext, "分享地址未生成");
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, BottomShareActivity.class);
                        intent.putExtra("LEFT_TITLE", "返回");
                        ModeBean bean = new ModeBean();
                        bean.setModeTitle("分享图片");
                        bean.setModeDesc("分享图片");
                        bean.setModeUrl(url);
                        bean.setModePic(url);
                        bean.setQRCodeUrl(URL.Get2DUrl + java.net.URLEncoder.encode(url, "utf-8"));
                        intent.putExtra("shareQRCode", true);
                        intent.putExtra("shareBean", bean);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_sweep = findViewById(R.id.tv_sweep);
        tv_sweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty sweepUrl leaves the click ignored and the dialog open.
                if (!TextUtils.isEmpty(sweepUrl)) {
                    if (isWechat) {
                        // WeChat codes can't be opened directly: save the image and show the guide article
                        tv_save.performClick();
                        // performClick above runs the save handler at once, so the dialog is
                        // already dismissed and the download queued before this activity starts.
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mContext, ImgArticleReadActivity.class);
                        intent.putExtra("ebookId", "571772");
                        mContext.startActivity(intent);
                    } else {
                        try {
                            if (LongPressDialog.this.isShowing()) {
                                LongPressDialog.this.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Intent intent2 = new Intent();
                            intent2.setAction(Intent.ACTION_VIEW);
                            // The decoded text is opened as a URI with ACTION_VIEW; if no app can
                            // handle it, the exception is logged and nothing else happens.
                            intent2.setData(Uri.parse(sweepUrl));
                            mContext.startActivity(intent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The scan runs inside an ITask, and its result reaches the UI only through tv_sweep.post,
     * which depends on onCreate having run first.
     */
    public void setImgBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                try {
                    // First attempt decodes the screenshot itself, with no download.
                    String resultString = ToolsUtil.parseQRcodeBitmap(mContext, LongPressDialog.this.bitmap);
                    Logger.e("识别截屏中的二维码", "" + resultString);
                    // No code found in the screenshot: download the original image and scan it instead
                    if (TextUtils.isEmpty(resultString)) {
                        String folder = CameraActivity.IMG_PATH + File.separator + "sweep";
                        File file = new File(folder);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // new File(folder, "/.nomedia") resolves to folder/.nomedia; Android media
                        // scanners skip folders that contain this file, so scan downloads stay out
                        // of the gallery.
                        File file1 = new File(folder, "/.nomedia");
                        if (!file1.exists()) {
                            try {
                                file1.createNewFile();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The file is named after the URL's file name, so scanning the same URL
                        // again writes to the same path.
                        String pic = folder + "/" + ToolsUtil.getFileName(url);
                        FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
                        boolean[] status = SharedUtil.downloadFile(mContext, url, pic, downloader);
                        if (status[0]) {
                            // Decodes the file that compressImage returns for an 800 by 800 limit
                            // rather than the raw download before the second QR attempt.
                            Bitmap downloaded = BitmapFactory.decodeFile(ToolsUtil.compressImage(mContext, pic, 800, 800));
                            resultString = ToolsUtil.parseQRcodeBitmap(mContext, downloaded);
                            Logger.e("识别图片中的二维码", "" + resultString);
                        }
                    }
                    if (!TextUtils.isEmpty(resultString)) {
                        sweepUrl = resultString;
                        // Posting to the view moves the isWechat check and the visibility change
                        // onto the UI thread.
                        tv_sweep.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sweepUrl.indexOf("weixin") > 0 || sweepUrl.indexOf("wechat") > 0) {
                                    isWechat = true;
                                } else if (sweepUrl.indexOf("alipay") > 0) {

                                }
                                tv_sweep.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTaskNumChanged(int num) {

            }
        });

    }
}
