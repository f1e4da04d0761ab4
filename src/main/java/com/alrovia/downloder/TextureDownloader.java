/*
 * Downloads a texture set, each texture's thumbnail and full image and then the tab icon, into a
 * texture folder under CameraActivity.IMG_PATH on a task queued to the file task manager. Progress
 * lives in the static progressMap keyed by set id: 1 when queued, then a percentage as files
 * finish, and a value of -1 is treated as a request to cancel, checked before each texture and
 * before the icon. Each change is announced by a content-resolver notification on the
 * sc_download_texture uri so observers can reread progressMap. On success the set is added to the
 * list kept by SharedUtil unless one with the same id is already there, and any exception removes
 * the entry and ends the task.
 */
package com.alrovia.downloder;

import android.app.Activity;
import android.util.SparseIntArray;

import com.alrovia.SCApplication;
import com.alrovia.bookeditor.TextureEntity;
import com.alrovia.bookeditor.TextureTabEntity;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TextureDownloader {

    private FileDownloader downloader;
    /**
     * An absent key means no download for that id, and SparseIntArray.get returns 0 for an absent
     * key.
     */
    public static SparseIntArray progressMap = new SparseIntArray();

    /**
     * The nested holder defers creating the instance until getInstance first loads Holder, and the
     * JVM runs that class initialization only once.
     */
    private static class Holder {
        private static TextureDownloader INSTANCE = new TextureDownloader();
    }

    public static TextureDownloader getInstance() {
        return Holder.INSTANCE;
    }

    private TextureDownloader() {
        // One FileDownloader, built from the application context, serves every queued texture
        // task.
        downloader = FileDownloader.createFileDownloader(SCApplication.appcontext);

    }

    public void startDownLoad(final Activity mContext, final TextureTabEntity bean) {
        // Putting 1 before queueing marks the set as started while the task is still waiting in
        // the queue.
        progressMap.put(bean.id, 1);//预先put进去
        TaskManagerFactory.createFileTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                final String PATH = CameraActivity.IMG_PATH + File.separator + "texture";
                File pathDir = new File(PATH);
                if (!pathDir.exists()) pathDir.mkdirs();
                for (int i = 0; i < bean.textures.size(); i++) {
                    // Removing the entry on cancel returns the id to the absent, idle state before
                    // the task ends.
                    if (progressMap.get(bean.id) == -1) {//表示删除任务
                        progressMap.delete(bean.id);
                        return;
                    }
                    TextureEntity textureEntity = bean.textures.get(i);
                    String thumbNail = ToolsUtil.getFileName(textureEntity.thumbnail);
                    File fileThumbnail = new File(PATH, thumbNail);//下载缩略图
                    // An existing non-empty thumbnail skips the deleteFile call for its url; only
                    // a missing or empty file triggers it.
                    if (!fileThumbnail.exists() || fileThumbnail.length() == 0) {
                        downloader.deleteFile(textureEntity.thumbnail);
                    }
                    try {
                        if (downloader.urlDownloadToFile(mContext, textureEntity.thumbnail, fileThumbnail.getAbsolutePath())) {
                            // Each texture counts as two files; with 4 textures the thumbnail at i
                            // = 1 gives (3 * 100) / 8 = 37 by integer division, and its full image
                            // gives 4 * 100 / 8 = 50.
                            int progress = (i * 2 + 1) * 100 / (bean.textures.size() * 2);
                            Logger.i(bean.name, "下载 : " + progress);
                            // The guard keeps a pending cancel request of -1 from being
                            // overwritten by a progress value.
                            if (progressMap.get(bean.id) != -1) progressMap.put(bean.id, progress);
                            mContext.getContentResolver().notifyChange(
                                    MyContentProvider.getUri("sc_download_texture"), null);
                        }
                    } catch (IOException e) {
                        // All three catch blocks do the same thing: clear the entry, notify
                        // observers and end the task.
                        downloadException(e);
                        return;
                    } catch (RuntimeException e) {
                        downloadException(e);
                        return;
                    } catch (Exception e) {
                        downloadException(e);
                        return;
                    }
                    bean.textures.get(i).smallFile = fileThumbnail.getAbsolutePath();

                    //下载原图
                    String url = ToolsUtil.getFileName(textureEntity.url);
                    File product = new File(PATH, url);
                    if (!product.exists() || product.length() == 0) {
                        downloader.deleteFile(textureEntity.url);
                    }
                    try {
                        if (downloader.urlDownloadToFile(mContext, textureEntity.url, product.getAbsolutePath())) {
                            // The last full image reaches 100 before the tab icon is fetched.
                            int progress = (i * 2 + 2) * 100 / (bean.textures.size() * 2);
                            Logger.i(bean.name, "下载 : " + progress);
                            if (progressMap.get(bean.id) != -1) progressMap.put(bean.id, progress);
                            mContext.getContentResolver().notifyChange(
                                    MyContentProvider.getUri("sc_download_texture"), null);
                        }
                    } catch (IOException e) {
                        downloadException(e);
                        return;
                    } catch (RuntimeException e) {
                        downloadException(e);
                        return;
                    } catch (Exception e) {
                        downloadException(e);
                        return;
                    }
                    bean.textures.get(i).filePath = product.getAbsolutePath();


                }
                // Checked once more so a cancel made during the last texture stops the task before
                // the icon is fetched and the set is saved.
                if (progressMap.get(bean.id) == -1) {//表示删除任务
                    progressMap.delete(bean.id);
                    return;
                }
                //下载tab图片
                String tabStr = ToolsUtil.getFileName(bean.tabUrl);
                File tabFile = new File(PATH, tabStr);
                if (!tabFile.exists() || tabFile.length() == 0) {
                    downloader.deleteFile(bean.tabUrl);
                }
                try {
                    if (downloader.urlDownloadToFile(mContext, bean.tabUrl, tabFile.getAbsolutePath())) {
                        Logger.i(bean.name, "下载 : 100");
                        progressMap.put(bean.id, 100);
                        bean.tabIcon = tabFile.getAbsolutePath();
                        //下载成功
                        List<TextureTabEntity> textures = SharedUtil.getLocalTextures(mContext);
                        // The id check keeps the saved list from holding two entries for one set,
                        // and the list is written back only when the set was added.
                        if (!checkExsit(bean.id,textures)) {
                            textures.add(bean);
                            SharedUtil.setLocalTextures(mContext, textures);
                        }
                        mContext.getContentResolver().notifyChange(
                                MyContentProvider.getUri("sc_download_texture"), null);

                        // After the final notification the entry is cleared, so an absent id again
                        // means nothing is downloading.
                        progressMap.delete(bean.id);
                    } else {
                        // A false result for the icon ends the task without saving the set.
                        progressMap.delete(bean.id);
                        mContext.getContentResolver().notifyChange(
                                MyContentProvider.getUri("sc_download_texture"), null);
                    }
                } catch (IOException e) {
                    downloadException(e);
                } catch (RuntimeException e) {
                    downloadException(e);
                } catch (Exception e) {
                    downloadException(e);
                }

            }

            // Clears the entry and notifies so observers see the download as stopped; the callers
            // then return.
            private void downloadException(Exception e) {
                e.printStackTrace();
                progressMap.delete(bean.id);//如果下载出现异常，则删除此下载任务
                mContext.getContentResolver().notifyChange(
                        MyContentProvider.getUri("sc_download_texture"), null);
            }

            @Override
            public void onTaskNumChanged(int num) {
            }
        });
    }

    /**
     * Linear scan by id; a null list counts as not containing the id.
     */
    private boolean checkExsit(int id, List<TextureTabEntity> textures) {
        if (textures==null){
            return false;
        }
        boolean exsit=false;
        for (int i = 0; i < textures.size(); i++) {
            if (id==textures.get(i).id){
                exsit=true;
                break;
            }
        }
        return exsit;
    }
}
