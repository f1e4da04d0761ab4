/*
 * Lazily builds one shared TaskManager per kind of work and keeps it in a static field, so every
 * call to the same create method returns the same instance. Each create method constructs its
 * manager only when the field is null. Each clear method calls closePool(false) and then sets the
 * field to null, so the next create call builds a new manager. The data, image, cache, misc and
 * TKSync managers have no clear method, so once created they stay cached in their fields.
 */
package com.alrovia.service;

import android.content.Context;

public class TaskManagerFactory {

	private static TaskManager mDataTaskManager;
	
	private static TaskManager mImageTaskManager;
	private static TaskManager mDownloadManager;
	private static TaskManager mCacheTaskManager;
	private static TaskManager mMiscTaskManager;
	
	private static TaskManager mBitmapCacheManager;
	private static TaskManager mTikuDownloadManager;
	private static TaskManager mTKSyncManager;
	private static TaskManager mFileManager;
	private static TaskManager mUploadManager;
	private static TaskManager mVideoManager;
	private static TaskManager mAudioManager;
	
	/**
	 * The null check means the first call constructs the manager and every later call returns the
	 * cached one. The other create methods below follow the same pattern.
	 */
	public static TaskManager createDataTaskManager() {
		if (mDataTaskManager == null) {
			mDataTaskManager = new TaskManager(0, 2);
		}
		
		return mDataTaskManager;
	}
	
	public static TaskManager createImageTaskManager() {
		if (mImageTaskManager == null) {
			mImageTaskManager = new TaskManager(0, 2);
		}
		
		return mImageTaskManager;
	}
	
	public static TaskManager createDownloadTaskManager() {
		if (mDownloadManager == null) {
			//有网络加载限制3个任务
			mDownloadManager = new TaskManager(0, 3);
		}
		
		return mDownloadManager;
	}
	
	/**
	 * 用于预加载页面缓存
	 * @return
	 */
	public static TaskManager createCacheTaskManager() {
		if (mCacheTaskManager == null) {
			//一次只能启动2个预加载任务
			mCacheTaskManager = new TaskManager(0, 2);
		}
		
		return mCacheTaskManager;
	}
	
	
	/**
	 * 一般任务
	 * @return
	 */
	public static TaskManager createMiscTaskManager() {
		if (mMiscTaskManager == null) {
			//一次只能启动2个其他任务
			mMiscTaskManager = new TaskManager(0, 2);
		}
		
		return mMiscTaskManager;
	}
	
	
	/**
	 * 用于书店图片加载
	 * @param context
	 * @return
	 */
	public static TaskManager createBitmapCacheTaskManager(Context context) {
		if (mBitmapCacheManager == null) {
			mBitmapCacheManager = new TaskManager(context, 0, 5);
		}
		
		return mBitmapCacheManager;
	}
	
	public static TaskManager createTikuDownloadTaskManager() {
		if (mTikuDownloadManager == null) {
			mTikuDownloadManager = new TaskManager(0, 1);
		}
		
		return mTikuDownloadManager;
	}
	
	public static TaskManager createTKSyncTaskManager() {
		if (mTKSyncManager == null) {
			mTKSyncManager = new TaskManager(0, 1);
		}
		
		return mTKSyncManager;
	}

	/**
	 * 清除下载任务
	 */
	public static void clearDownload() {
		if (mTikuDownloadManager != null) {
			mTikuDownloadManager.closePool(false);
			// Setting the field to null after closing is what stops the create method from handing
			// out a manager whose pool has already been closed.
			mTikuDownloadManager = null;
		}
		if (mDownloadManager != null) {
			mDownloadManager.closePool(false);
			mDownloadManager = null;
		}
	}
	
	public static TaskManager createFileTaskManager() {
		if (mFileManager == null) {
			mFileManager = new TaskManager(0, 1);
		}
		return mFileManager;
	}
	
	/**
	 * Does nothing if createFileTaskManager has never been called or the manager was already
	 * cleared.
	 */
	public static void clearFileTask(){
		if(mFileManager != null){
			mFileManager.closePool(false);
			mFileManager = null;
		}
	}
	
	public static TaskManager createUploadTaskManager(){
		if(mUploadManager == null){
			mUploadManager = new TaskManager(0, 1);
		}
		return mUploadManager;
	}
	
	public static void clearUploadTask(){
		if(mUploadManager != null){
			mUploadManager.closePool(false);
			mUploadManager = null;
		}
	}
	
	/**
	 * Clears the manager from createBitmapCacheTaskManager, not the one from
	 * createImageTaskManager, which has no clear method.
	 */
	public static void clearImageDownload(){
		if(mBitmapCacheManager != null){
			mBitmapCacheManager.closePool(false);
			mBitmapCacheManager = null;
		}
	}
	
	public static TaskManager createVideoTaskManager(){
		if(mVideoManager == null){
			mVideoManager = new TaskManager(0, 1);
		}
		
		return mVideoManager;
	}
	
	public static void clearVideoTask(){
		if(mVideoManager != null){
			mVideoManager.closePool(false);
			mVideoManager = null;
		}
	}

	public static TaskManager createAudioTaskManager() {
		if (mAudioManager == null) {
			mAudioManager = new TaskManager(0, 1);
		}
		
		return mAudioManager;
	}
	
	/**
	 * Like the other clear methods, this is safe to call repeatedly: after the first call the
	 * field is null and the call does nothing.
	 */
	public static void clearAudioTask() {
		if (mAudioManager != null) {
			mAudioManager.closePool(false);
			mAudioManager = null;
		}
	}
}
