package com.alrovia.hudong.newcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 拍照/录像文件的路径、保存与删除, 以及文件大小的显示
 */
public class FileUtils {

    /**
     * 文件大小显示为B、KB、MB或GB, 保留两位小数
     */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    private static File mediaDir(Context context, String type) {
        File base = context.getExternalFilesDir(type);
        if (base == null) {
            base = new File(context.getFilesDir(), type);
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        return base;
    }

    /**
     * 新拍照片的保存路径
     */
    public static String getUploadPhotoFile(Context context) {
        return new File(mediaDir(context, "photo"), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * 新录视频的保存路径
     */
    public static String getUploadVideoFile(Context context) {
        return new File(mediaDir(context, "video"), "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * 保存相机拍下的JPEG数据; 相机传来的画面是横的, 转正后保存(前置摄像头再左右翻转)
     */
    public static boolean savePhoto(String path, byte[] data, boolean isFrontFacing) {
        if (path == null || data == null) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        if (isFrontFacing) {
            matrix.postRotate(270);
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate(90);
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件, 或目录及其中的全部文件
     */
    public static void delteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delteFiles(child);
                }
            }
        }
        file.delete();
    }
}
