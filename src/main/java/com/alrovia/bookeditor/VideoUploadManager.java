/*
 * Uploads the user's locally recorded videos in three stages: the video file with a generated
 * thumbnail, an HTML page built from an asset template, then a publish request. startVideoUpload
 * and retryUpload queue tasks on the upload task manager, and each task calls uploadVideo. Each
 * task captures the manager's hash as taskCode. Once codeChange reports a change for that code,
 * the task stops and listener calls are skipped. Each entity's active flag is checked before each
 * stage. Results are saved after each stage, so a stage whose result (video.url, video.html) is
 * already set is skipped when the entity runs again.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

import com.alrovia.bean.MakeListEntity;
import com.alrovia.net.CustomMultipartEntity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VideoUploadManager {

	private static VideoUploadManager mInstance;

	/**
	 * Creates the one shared instance on first use; the second null check inside the lock keeps
	 * two threads from each creating one.
	 */
	public static VideoUploadManager getInstance() {

		if (mInstance == null) {
			synchronized (VideoUploadManager.class) {
				if (mInstance == null) {
					mInstance = new VideoUploadManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Only one listener is held; setting another replaces it, and null silences all progress
	 * reports.
	 */
	UploadListener listener = null;

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Queues one entity again without clearing other queued tasks, so any stage already saved on
	 * the entity is skipped.
	 */
	public void retryUpload(final Activity mContext, final MakeListEntity entity) {

		final int taskCode = TaskManagerFactory.createUploadTaskManager().hashCode();

		TaskManagerFactory.createUploadTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {

				// The check happens when the task runs rather than when it is queued, so a change
				// made in between stops this retry.
				if (TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
					return;
				}
				uploadVideo(mContext, entity, taskCode);
			}
		});
	}

	/**
	 * Filled by the task queued in startVideoUpload, and read by deleteUpload and by the next
	 * startVideoUpload to clear active flags; it stays null until that task has run.
	 */
	private ArrayList<MakeListEntity> localTask = null;

	public void startVideoUpload(final Activity mContext) {

		// 关闭所有上传开关
		if (localTask != null && localTask.size() > 0) {
			// Flags are cleared before the queue, so an upload from an earlier list that is
			// already inside uploadVideo stops at its next active check.
			for (MakeListEntity entity : localTask) {
				entity.active = false;
			}
		}

		TaskManagerFactory.clearUploadTask();
		// The hash of the manager returned after the clear identifies this run; every later
		// codeChange call compares against it.
		final int taskCode = TaskManagerFactory.createUploadTaskManager().hashCode();

		TaskManagerFactory.createUploadTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {

				// The list is reloaded from the saved upload tasks on each run, so entities carry
				// whatever url and html earlier runs saved.
				localTask = ToolsUtil.getLocalVideoUpload(mContext, SharedUtil.getUserId(mContext));

				if (localTask == null || localTask.size() <= 0) {
					return;
				}

				// Entities are uploaded one after another inside this single task; a failed entity
				// returns false and the loop moves on to the next.
				for (int j = 0; j < localTask.size(); j++) {
					MakeListEntity entity = localTask.get(j);

					if (TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
						break;
					}
					uploadVideo(mContext, entity, taskCode);
				}
			}
		});
	}

	/**
	 * Returns true only when all three stages succeed. Every false return reports -1 to the
	 * listener, except a return caused by an inactive entity.
	 */
	public boolean uploadVideo(final Activity activity, final MakeListEntity upload, final int taskCode) {

		if (!upload.active) {
			return false;
		}
		// An empty url means the video file is not on the server yet; a url saved by an earlier
		// run skips straight to the HTML stage.
		if (TextUtils.isEmpty(upload.video.url)) {
			try {
				File file = new File(upload.video.filePath);
				FileOutputStream fos = null;
				// The thumbnail path swaps the .mp4 extension, for example /v/a.mp4 becomes /v/a.jpg,
				// or appends .jpg when there is none. The bytes are PNG-encoded.
				String imagePath = upload.video.filePath.replace(".mp4", ".jpg");
				if (imagePath.equals(upload.video.filePath)) {
					imagePath = imagePath + ".jpg";
				}
				fos = new FileOutputStream(imagePath);
				try {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
							Thumbnails.MINI_KIND);
					// Falls back to the entity's media file. If both give a null bitmap, the
					// compress call throws; the error is only logged, and the upload goes on with
					// whatever the image file holds.
					if (bitmap == null) {
						bitmap = ThumbnailUtils.createVideoThumbnail(upload.media.filePath,
								Thumbnails.MINI_KIND);
					}
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					fos.close();
				}

				if (!file.exists()) {
					if (listener != null) {
						if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
							listener.setProgress(upload, -1);
						}
					}
					return false;
				}

				final String result = NetUtil.uploadBookVedioFileNew(activity, file.getName(), file,
						new File(imagePath), upload.video.bookId, "mp4",
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num, long sum) {

								// Maps the transfer onto 0 to 80 of the bar, leaving 80 to 100 for
								// the later stages; for example, 500 of 1000 bytes gives 0.5 * 80
								// = 40.
								int value = (int) (((float) num / (float) sum) * 80);
								if (listener != null) {
									if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
										listener.setProgress(upload, value);
									}
								}
							}
						});
				Logger.d("上传文件", result);

				String[] res = ParserJson.getUploadResult(result);
				// The parsed result holds a status, where "1" means success, followed by the video
				// url and the poster url used below.
				if (!res[0].equals("1")) {
					if (listener != null) {
						if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
							listener.setProgress(upload, -1);
						}
					}
					return false;
				}
				upload.video.url = res[1];
				upload.video.poster = res[2];
				
				// 每上传一次保存一次
				ToolsUtil.saveUploadTask(activity, upload, SharedUtil.getUserId(activity));
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
						listener.setProgress(upload, -1);
					}
				}
				return false;
			}
		}
		
		if (listener != null) {
			if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
				listener.setProgress(upload, 80);
			}
		}

		if (!upload.active) {
			return false;
		}
		// 上传内容
		try {
			// An html value saved by an earlier run skips building and uploading the page.
			if (TextUtils.isEmpty(upload.video.html)) {

				String bookhtml = ToolsUtil.readAsset(activity.getResources().getAssets(), "books/videomuban.html");

				// Placeholders are the plain words duration, size, poster and path in the
				// template, and every occurrence of each is replaced; a duration of 120 turns each
				// "duration" into "120".
				bookhtml = bookhtml.replace("duration", upload.video.duration + "");

				bookhtml = bookhtml.replace("size", upload.video.size + "");

				bookhtml = bookhtml.replace("poster", upload.video.poster);

				bookhtml = bookhtml.replace("path", upload.video.url);

				// The page is written under the book's directory, then read back from that same
				// path for the upload.
				ToolsUtil.writeStringToFile(activity, ToolsUtil.EDITOR_BOOKS + upload.video.bookId, "video.html",
						bookhtml);

				File file = new File(ToolsUtil.EDITOR_BOOKS + upload.video.bookId + "/" + "video.html");
				if (file.exists()) {
					Logger.d("上传章节文件", file.getAbsolutePath());
					String response = null;
					FileInputStream fis = new FileInputStream(file);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					response = NetUtil.uploadArticleVideoFile(activity, upload.video.videoName, "",
							ToolsUtil.getFileName(upload.video.url), buffer, upload.video.bookId, null, upload.video.url,
							upload.video.duration, upload.video.poster);

					Logger.d("上传视频html", response);
					String[] res = ParserJson.getUploadResult(response);
					if (!res[0].equals("1")) {
						if (listener != null) {
							if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
								listener.setProgress(upload, -1);
							}
						}
						return false;
					} else {
						upload.video.html = res[1];
						
						// 每上传一次保存一次
						ToolsUtil.saveUploadTask(activity, upload, SharedUtil.getUserId(activity));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
					listener.setProgress(upload, -1);
				}
			}
			return false;
		}

		if (listener != null) {
			if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
				listener.setProgress(upload, 90);
			}
		}

		if (!upload.active) {
			return false;
		}
		// 发布
		String[] publish = ParserJson.getPublishVideo(NetUtil.PublishArticle(activity, upload), upload.video);

		// The publish response is parsed together with the video; any status other than "1" fails
		// the whole upload.
		if (!publish[0].equals("1")) {
			if (listener != null) {
				if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
					listener.setProgress(upload, -1);
				}
			}
			return false;
		}
		// The video is marked complete, stamped with the current time and added to the local video
		// list before its upload task is deleted.
		upload.video.IsComplete = 1;
		upload.video.curTime = System.currentTimeMillis();
		SharedUtil.addLocalVideo(activity, upload.video, SharedUtil.getUserId(activity));
		
		SharedUtil.setPublishSetting(activity, "", 0, "", upload.music, upload.musicName, "", "", upload.video.bookId);
		
		// 删除上传任务
		ToolsUtil.deleteUploadTask(activity, upload, SharedUtil.getUserId(activity));

		if (listener != null) {
			if (!TaskManagerFactory.createUploadTaskManager().codeChange(taskCode)) {
				listener.uploadSuccess(upload);
			}
		}
		return true;
	}

	// 删除上传任务
	public void deleteUpload(MakeListEntity makeList) {

		// 关闭所有的上传开关
		if (localTask != null && localTask.size() > 0) {
			// Only entities with the same bookId are stopped, and the stored task itself is not
			// removed here. A null video on either entity, or a null bookId on the given one,
			// throws and is logged, leaving that entity's flag unchanged.
			for (MakeListEntity entity : localTask) {
				try {
					if (makeList.video.bookId.equals(entity.video.bookId)) {
						entity.active = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Progress runs from 0 to 80 during the file transfer, reaches 80 and 90 after the file and
	 * HTML stages, and is -1 on failure.
	 */
	interface UploadListener {
		public void setProgress(MakeListEntity entity, int update);

		public void uploadSuccess(MakeListEntity entity);
	}
}
