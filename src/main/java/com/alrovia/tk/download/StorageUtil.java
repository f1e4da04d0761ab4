/*
 * Builds directory paths under the external storage root, each inside a folder named after the
 * app's package. The simple getters only join strings and create nothing on disk. The two tk
 * download methods add a per-user subfolder when Preferences reports a login status, create the
 * directory if it is missing, and make sure a .nomedia file is there so media scanners skip it.
 * Both catch every exception and return whatever path they have built so far.
 */
package com.alrovia.tk.download;

import android.content.Context;
import android.os.Environment;

import com.alrovia.tk.util.Preferences;

import java.io.File;

public class StorageUtil {

    /**
     * Read once when the class loads, so later changes to the storage root are not seen.
     */
    public final static String BASE_SDCARD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static String getBaseDownLoadPath(Context context) {
        // With root /storage/emulated/0 and package com.example, this gives
        // /storage/emulated/0/com.example/download.
        return BASE_SDCARD_PATH + "/" + context.getPackageName() + "/download";
    }

    public static String getBaseUnzipPath(Context context) {
        return BASE_SDCARD_PATH + "/" + context.getPackageName() + "/unZip";
    }

    public static String getBaseImagePath(Context context) {
        return BASE_SDCARD_PATH + "/" + context.getPackageName() + "/images";
    }

    public static String getBaseStrPath(Context context) {
        return BASE_SDCARD_PATH + "/" + context.getPackageName() + "/str";
    }

    public static String getBaseDataBasePath(Context context) {
        return BASE_SDCARD_PATH + "/" + context.getPackageName() + "/database";
    }
    /**
     * 获取下载文件夹目录路径
     * 包含sd卡的根目录，不包括用户
     * @param context
     * @return
     */
    public static String getDownloadPath(Context context) {
        return BASE_SDCARD_PATH + "/" + context.getPackageName();
    }

    //当getDownloadPath获取不到数据  使用这个目录
    public static String getDownloadPath2(Context context) {
        // Returns the same string as getDownloadPath.
        return BASE_SDCARD_PATH + "/" + context.getPackageName();
    }

    //获取存储UUID文件的路径
    public static String getUUIDTXT(Context context) {
        return BASE_SDCARD_PATH + "/" + context.getPackageName()+"/uuid";
    }

    /**
     * 获取题库下载的文件夹目录路径
     * 包含sd卡的根目录  包含用户
     *
     * @param context
     * @param fileStr
     * @return
     */
    public static String getTkDownloadPath(Context context, String fileStr) {
        String tkPath = "";
        try {
            String name = "";
            // A null load status means no user folder is added, so the path becomes
            // <root>/<package>/<fileStr>.
            if (Preferences.getLoadStatus(context) == null) {
                name = "";
            } else {
                // With user id 42 and fileStr "tiku", the path becomes <root>/<package>/42/tiku.
                name = "/"+Preferences.getUserInfo(context).getUserID();
            }
            //获取路径
            tkPath = StorageUtil.getDownloadPath(context)+name+"/"+fileStr;
            File tkFile = new File(tkPath);
            if(!tkFile.exists()){
                //表示获取不到这个路径 那么需要用2的方法回去路径
                tkPath = StorageUtil.getDownloadPath2(context)+name+"/"+fileStr;
                tkFile = new File(tkPath);
                // mkdirs also creates any missing package and user folders above the target.
                if(!tkFile.exists()){
                    //表示2都不存在
                    tkFile.mkdirs();
                }
            }

            //在该目录下生成 .nomedia 文件
            com.school.utils.StorageUtil.setNoMedia(tkPath);

        }catch (Exception e){
            // If getUserInfo or a later step throws, tkPath stays whatever was assigned by then,
            // which is "" if the throw came before the path was joined.
            e.printStackTrace();
        }
        return tkPath;
    }

        /**
         * 获取题库下载目录路径（备用方法），并在目录下生成 .nomedia 文件
         *
         * @param context
         * @param fileStr
         * @return
         */
    public static String getTkDownloadPathBak(Context context, String fileStr) {
        String tkPath = "";
        try {
            String base = StorageUtil.getDownloadPath(context);
            if (Preferences.getLoadStatus(context) == null) {
                tkPath = base + "/" + fileStr;
            } else {
                tkPath = base + "/" + Preferences.getUserInfo(context).getUserID() + "/"
                        + fileStr;
            }

            File file = new File(tkPath);
            if (!file.exists()) {
                // Unlike the main path, this fallback has no user segment; an existing folder here
                // is used, and otherwise the user path is created.
                String tkPath2 = StorageUtil.getDownloadPath2(context) + "/" + fileStr;
                File tkFile = new File(tkPath2);
                if (tkFile.exists()) {
                    tkPath = tkPath2;
                    file = tkFile;
                } else {
                    try {
                        file.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The marker is placed in whichever directory was chosen; if that directory does not
            // exist, createNewFile throws and the exception is only printed.
            File tkFileNOmedia = new File(file, "/.nomedia");
            if (!tkFileNOmedia.exists()) {
                try {
                    tkFileNOmedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned path may name a directory that could not be created.
        return tkPath;
    }


}
