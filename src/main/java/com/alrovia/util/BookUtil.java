package com.alrovia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.GroupEntity;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.db.DBAdapter;
import com.alrovia.downloder.BookModel;
import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.net.HttpUtil;
import com.alrovia.view.MyProgressDialog;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.util.Locale;

/**
 * Book helpers: names by product type, the local copies of downloaded books, opening a book in the
 * right reader, reading progress over chapters.
 *
 * Downloaded epub books lie in FileDownloader.mLocalDataPath under md5To16(book_file + "ebook")
 * plus ".epub" (the same key as DownloadUtil); the download table (DBAdapter) keeps each book's
 * state per user.
 *
 * Cached and chapter content may come encrypted from the server; the keys are not part of these
 * sources, so the content is passed on as it is read.
 */
public class BookUtil {

	/** Book open/close animation. */
	public interface BookAnimaListener {
		void startAnima();

		void endAnima();
	}

	/** Whole-book download of an online book. */
	public interface BookDownloadCallBack {
		void onUpdate(String bookId, float progress);

		void onComplete(String bookId);

		void onError(String bookId, String err);

		void onFalse(String tip);
	}

	/** Ids of the queued books whose download is running now. */
	private static final java.util.Set<String> runningBooks = java.util.Collections
			.synchronizedSet(new java.util.HashSet<String>());

	// ---------------------------------------------------------------- names

	private static String strip(String name) {
		if (name == null) {
			return "";
		}
		return name.replaceAll("[【\\[(（](电子书|精品课|视频|题库|套装|礼包)[】\\])）]\\s*$", "").trim();
	}

	public static String getUnifyEBookName(String name) {
		return strip(name) + "【电子书】";
	}

	public static String getUnifyQTBookName(String name) {
		return strip(name) + "【精品课】";
	}

	public static String getUnifySPBookName(String name) {
		return strip(name) + "【视频】";
	}

	public static String getTKName(String name) {
		return strip(name) + "【题库】";
	}

	public static String getPackageName(String name) {
		return strip(name) + "【套装】";
	}

	/**
	 * Name with the standard type mark: packageType 0 e-book, 1 course, 2 video, 3 package, 9 bank.
	 */
	public static String getBookName(String name, int isJiaJing, int packageType) {
		switch (packageType) {
		case 1:
			return getUnifyQTBookName(name);
		case 2:
			return getUnifySPBookName(name);
		case 3:
			return getPackageName(name);
		case 9:
			return getTKName(name);
		default:
			return getUnifyEBookName(name);
		}
	}

	public static String getUnifyBookName(String name, int isJiaJing, int packageType) {
		return getBookName(name, isJiaJing, packageType);
	}

	/**
	 * Product type of the detail page (0 e-book, 1/4 split and full sets, 5 video, 6 gift, 9 bank)
	 * as the old package type.
	 */
	public static int getOldPackageType(int productType) {
		switch (productType) {
		case 1:
		case 4:
		case 6:
			return 3;
		case 5:
			return 2;
		default:
			return productType;
		}
	}

	private static String getTypeTag(int productType, int isPrint) {
		if (isPrint > 0) {
			return productType == 9 ? "[纸质书+题库]" : "[纸质书+电子书]";
		}
		switch (productType) {
		case 9:
			return "[题库]";
		case 5:
			return "[视频]";
		case 1:
		case 4:
		case 6:
			return "[套装]";
		default:
			return "[电子书]";
		}
	}

	/**
	 * Name led by a red type mark, e.g. "[纸质书+电子书]书名".
	 */
	public static CharSequence getBeforeBookNameStr(String name, int isPrint, int productType) {
		String tag = getTypeTag(productType, isPrint);
		SpannableStringBuilder sb = new SpannableStringBuilder(tag + (name == null ? "" : name));
		sb.setSpan(new ForegroundColorSpan(Color.parseColor("#F02929")), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * List title with its type: typeName (or the type's own mark) in red before the name, and
	 * "[加精]" for selected items.
	 */
	public static void setBookNameWithType_v2(Context context, TextView tv, String name, int isJiaJing, int type,
			String typeName) {
		if (tv == null) {
			return; // a list row of a kind the list does not show has no title (TracksModifyActivity's item_null_info)
		}
		String tag = TextUtils.isEmpty(typeName) ? getTypeTag(type, 0) : "[" + typeName + "]";
		String jing = isJiaJing == 1 ? "[加精]" : "";
		SpannableStringBuilder sb = new SpannableStringBuilder(jing + tag + (name == null ? "" : name));
		sb.setSpan(new ForegroundColorSpan(Color.parseColor("#F02929")), 0, jing.length() + tag.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sb);
	}

	/**
	 * Open button text by product: bank "立即做题", video "立即观看", else "立即阅读".
	 */
	public static String getBtnName(String makeTool, int productType, String name) {
		if (productType == 9) {
			return "立即做题";
		}
		if (productType == 5) {
			return "立即观看";
		}
		if ("AppMakerPlat".equals(makeTool)) {
			return "立即学习";
		}
		return "立即阅读";
	}

	public static int getBtnPic(int productType, String name) {
		if (productType == 9) {
			return R.drawable.ic_open_paper;
		}
		if (productType == 5) {
			return R.drawable.ic_open_video;
		}
		return R.drawable.ic_open_book;
	}

	public static String getElectronInfo(int productType, int isPrint) {
		String kind = productType == 9 ? "题库" : "电子书";
		return isPrint > 0 ? "购买纸质书赠送" + kind : kind + "，购买后即可使用";
	}

	public static String getPrintInfo(int productType, int isPrint, int pages) {
		if (isPrint <= 0) {
			return "";
		}
		return "纸质书" + (pages > 0 ? "，共" + pages + "页" : "") + "，下单后寄出";
	}

	// ---------------------------------------------------------------- requests

	/**
	 * Body of the book detail request (RSA): the book id and the signed-in user.
	 */
	public static JSONObject getBookRequest(Context context, String bookId) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", bookId);
			String userId = SharedUtil.getFriendId(context);
			if (!TextUtils.isEmpty(userId)) {
				json.put("userId", userId);
			}
			json.put("user_key", SharedUtil.getUserKey(context) == null ? "" : SharedUtil.getUserKey(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Asks the server whether the user owns the book and records the answer in the download table.
	 */
	public static void checkBuyState(final Activity activity, final String bookId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = jsonTokener(HttpUtil.requestByRSA(activity, URL.GetBookDetail_Include_LimitTime,
							getBookRequest(activity, bookId)));
					BookBean bean = ParserJson.bookDetailParser(json, bookId);
					if (bean != null) {
						DBAdapter.createDBAdapter(activity).updateDownB(bookId, SharedUtil.getUserKey(activity),
								bean.isBuy() ? 1 : 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static String jsonTokener(String s) {
		return s != null && s.startsWith("\ufeff") ? s.substring(1) : s;
	}

	// ---------------------------------------------------------------- local copies

	private static String epubKey(BookBean bean) {
		return MD5Util.md5To16(bean.getBook_file() + "ebook");
	}

	/**
	 * Path of the downloaded epub (the original file name is kept for zip books; a pdf book is its folder
	 * holding the encrypted o.pdf).
	 */
	public static String getEpubOrigPath(Context context, BookBean bean) {
		String file = bean.getBook_file() == null ? "" : bean.getBook_file();
		if (file.endsWith(".zip")) {
			return FileDownloader.mLocalDataPath(context) + epubKey(bean) + "/" + ToolsUtil.getFileName(file);
		}
		if (file.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
			return FileDownloader.mLocalDataPath(context) + epubKey(bean) + "/" + com.artifex.mupdfdemo.EncryptP.OFILENAME;
		}
		return FileDownloader.mLocalDataPath(context) + epubKey(bean) + ".epub";
	}

	/**
	 * The downloaded book with its local state (from the download table), or null when it is not
	 * completely on this device.
	 */
	public static BookBean checkDownloadComplete(Context context, BookBean bean) {
		if (bean == null || TextUtils.isEmpty(bean.getId())) {
			return null;
		}
		String user = SharedUtil.getUserKey(context) == null ? "" : SharedUtil.getUserKey(context);
		BookBean local = DBAdapter.createDBAdapter(context).queryBean(bean.getId(), user);
		if (local == null || TextUtils.isEmpty(local.getBook_file())) {
			return null;
		}
		File file = new File(getEpubOrigPath(context, local));
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		if (!FileDownloader.createFileDownloader(context).isFileDownloadComple(context, local.getBook_file(),
				file.getAbsolutePath())) {
			return null;
		}
		return local;
	}

	/**
	 * Notes in the download table when the server has a newer version of a downloaded book.
	 */
	public static void checkBookUpdate(Context context, BookBean bean) {
		try {
			String user = SharedUtil.getUserKey(context) == null ? "" : SharedUtil.getUserKey(context);
			BookBean local = DBAdapter.createDBAdapter(context).queryBean(bean.getId(), user);
			if (local != null && bean.getVersion() > local.getVersion()) {
				DBAdapter.createDBAdapter(context).updateNeedUpdate(SharedUtil.getUserKey(context), bean.getId(), true,
						bean.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the download of a book file into the local data directory and records it in the
	 * download table.
	 */
	public static void download(final Context context, final BookBean bean) {
		if (bean == null || TextUtils.isEmpty(bean.getBook_file())) {
			return;
		}
		final DBAdapter db = DBAdapter.createDBAdapter(context);
		final String user = SharedUtil.getUserKey(context);
		if (!db.queryDown(bean.getId(), user)) {
			db.insertDown(bean.getId(), bean.getName(), bean.getBook_file(), user, 0, bean.isBuy() ? 1 : 0, 1,
					bean.getPic(), bean.getVersion(), false, bean.getPackageType(), bean.getPackageCount(),
					bean.getBook_file_back(), bean.getCount(), bean.getFree_pages());
		}
		db.updateDownD(bean.getId(), user, 1);
		File target = new File(getEpubOrigPath(context, bean));
		FileDownloader.createFileDownloader(context).downloadWithDir(context, bean.getBook_file(),
				target.getParent(), target.getName(), new DownloadListener() {
					@Override
					public void onDownloadSize(int size) {
					}

					@Override
					public void onFinish() {
						db.updateDownP(bean.getId(), user, 100);
					}

					@Override
					public void onException(Exception e) {
						db.updateDownD(bean.getId(), user, 0);
					}
				}, true);
	}

	/**
	 * Removes a book from the download queue.
	 */
	public static void removeDownloadTask(Context context, String bookId) {
		FileDownloader downloader = FileDownloader.createFileDownloader(context);
		int index = downloader.isTaskExsit(bookId);
		if (index >= 0) {
			downloader.taskList.remove(index);
		}
	}

	/**
	 * Deletes the local copy of a book (file and cached chapters) off the main thread.
	 */
	public static void deleteBookFileCache(final Activity activity, final String bookId, final String fileUrl,
			final MyProgressDialog pd) {
		if (pd != null) {
			pd.setMessage("正在清理...");
			pd.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(fileUrl)) {
					BookBean bean = new BookBean();
					bean.setId(bookId);
					bean.setBook_file(fileUrl);
					ToolsUtil.deleteFiles(new File(getEpubOrigPath(activity, bean)));
					FileDownloader.createFileDownloader(activity).deleteFile(fileUrl);
				}
				ToolsUtil.deleteBookHtmlCache(activity, bookId);
				DBAdapter.createDBAdapter(activity).deleteDown(bookId, SharedUtil.getUserKey(activity));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(activity, "清理完成", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * Size in bytes of the cached books of a course (its e-book children).
	 */
	public static long getQtCacheSize(Context context, QTDetailEntity entity) {
		long size = 0;
		if (entity == null || entity.groups == null) {
			return 0;
		}
		for (GroupEntity g : entity.groups) {
			if (g.children == null) {
				continue;
			}
			for (ChildEntity c : g.children) {
				if (c.bookBean != null && !TextUtils.isEmpty(c.bookBean.getBook_file())) {
					File f = new File(getEpubOrigPath(context, c.bookBean));
					if (f.exists()) {
						size += f.isDirectory() ? com.alrovia.tk.util.FilePathUtils.getFolderSize(f) : f.length();
					}
					size += com.alrovia.tk.util.FilePathUtils.getFolderSize(new File(
							FileDownloader.mLocalCachePath(context), "book_" + c.bookBean.getId()));
				}
			}
		}
		return size;
	}

	/**
	 * Deletes the cached books of a course.
	 */
	public static void deleteQTBookCache(final Activity activity, final QTDetailEntity entity, final MyProgressDialog pd) {
		if (pd != null) {
			pd.setMessage("正在清理...");
			pd.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (entity != null && entity.groups != null) {
					for (GroupEntity g : entity.groups) {
						if (g.children == null) {
							continue;
						}
						for (ChildEntity c : g.children) {
							if (c.bookBean != null && !TextUtils.isEmpty(c.bookBean.getBook_file())) {
								ToolsUtil.deleteFiles(new File(getEpubOrigPath(activity, c.bookBean)));
								ToolsUtil.deleteBookHtmlCache(activity, c.bookBean.getId());
							}
						}
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(activity, "清理完成", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * True when every chapter of an online book has been downloaded (see startDownloadSingleBook).
	 */
	public static boolean isBookDownloadComplete(Context context, String bookId) {
		return "1".equals(SharedUtil.getLocalJson(context, bookId + "_allDownloaded"));
	}

	public static boolean isSingleBookDownLoadComple(Context context, String bookId, String netDir, String netCover) {
		return isBookDownloadComplete(context, bookId)
				&& !TextUtils.isEmpty(ToolsUtil.checkBookFileDown(context, netCover, bookId));
	}

	/**
	 * Downloads every chapter of an online book (its directory is remembered under bookId+"netDir")
	 * through the book download queue.
	 */
	public static void startDownloadSingleBook(final Activity activity, boolean isUpdate, final String bookId,
			final BookDownloadCallBack callback) {
		final String netDir = SharedUtil.getLocalJson(activity, bookId + "netDir");
		if (TextUtils.isEmpty(netDir)) {
			callback.onFalse("书籍信息获取中，请稍后再试");
			return;
		}
		FileDownloader downloader = FileDownloader.createFileDownloader(activity);
		if (downloader.isTaskExsit(bookId) < 0) {
			downloader.taskList.add(new BookModel(bookId));
		}
		beginBookDownloadTask(activity, callback, downloader);
	}

	/**
	 * Runs the first waiting book of the queue: ncx, then every chapter; progress goes to the
	 * callback on the main thread.
	 */
	public static void beginBookDownloadTask(final Activity activity, final BookDownloadCallBack callback,
			final FileDownloader downloader) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < downloader.taskList.size(); i++) {
					final BookModel model = downloader.taskList.get(i);
					if (model.pause || !runningBooks.add(model.bookId)) {
						continue;
					}
					final String bookId = model.bookId;
					String bookFile = SharedUtil.getLocalJson(activity, bookId + "netEpub");
					if (bookFile.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
						downloadPdf(activity, callback, downloader, model, bookFile, main);
						return;
					}
					String netDir = SharedUtil.getLocalJson(activity, bookId + "netDir");
					String ncx = ToolsUtil.getOneHtml(netDir + "toc.ncx");
					final java.util.ArrayList<com.school.reader.online.ChapOnlineEntity> chaps = ToolsUtil.parseNcx(activity,
							ncx, netDir);
					if (chaps.isEmpty()) {
						main.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(bookId, "目录获取失败");
							}
						});
						runningBooks.remove(bookId);
						downloader.taskList.remove(model);
						return;
					}
					final int[] done = { 0 };
					for (final com.school.reader.online.ChapOnlineEntity chap : chaps) {
						if (model.pause) {
							runningBooks.remove(bookId);
							return;
						}
						final Object lock = new Object();
						java.util.ArrayList<com.school.reader.online.ChapOnlineEntity> one = new java.util.ArrayList<com.school.reader.online.ChapOnlineEntity>();
						one.add(chap);
						final boolean[] ok = { false };
						synchronized (lock) {
							ToolsUtil.downloadBookHtml(activity, one, bookId, false, new ToolsUtil.DownLoadCallback2() {
								@Override
								public void downSuccess(int result, String localPath) {
									synchronized (lock) {
										ok[0] = true;
										lock.notifyAll();
									}
								}

								@Override
								public void downFalse(String msg) {
									synchronized (lock) {
										lock.notifyAll();
									}
								}
							});
							try {
								lock.wait(60 * 1000);
							} catch (InterruptedException e) {
								runningBooks.remove(bookId);
								return;
							}
						}
						if (!ok[0]) {
							main.post(new Runnable() {
								@Override
								public void run() {
									callback.onError(bookId, "章节下载失败");
								}
							});
							runningBooks.remove(bookId);
							return;
						}
						done[0]++;
						model.progress = done[0] * 100f / chaps.size();
						main.post(new Runnable() {
							@Override
							public void run() {
								callback.onUpdate(bookId, model.progress);
							}
						});
					}
					SharedUtil.setLocalJson(activity, bookId + "_allDownloaded", "1");
					runningBooks.remove(bookId);
					downloader.taskList.remove(model);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onComplete(bookId);
						}
					});
					return;
				}
			}
		}).start();
	}

	/**
	 * A PDF book is its one file: it is fetched into the folder the PDF reader opens (its o.pdf).
	 */
	private static void downloadPdf(final Activity activity, final BookDownloadCallBack callback,
			final FileDownloader downloader, final BookModel model, String bookFile, final Handler main) {
		final String bookId = model.bookId;
		BookBean bean = new BookBean();
		bean.setId(bookId);
		bean.setBook_file(bookFile);
		File target = new File(getEpubOrigPath(activity, bean));
		downloader.downloadWithDir(activity, bookFile, target.getParent(), target.getName(), new DownloadListener() {
			@Override
			public void onDownloadSize(int size) {
			}

			@Override
			public void onFinish() {
				SharedUtil.setLocalJson(activity, bookId + "_allDownloaded", "1");
				runningBooks.remove(bookId);
				downloader.taskList.remove(model);
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onComplete(bookId);
					}
				});
			}

			@Override
			public void onException(Exception e) {
				runningBooks.remove(bookId);
				downloader.taskList.remove(model);
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(bookId, "下载失败");
					}
				});
			}
		}, true);
	}

	/**
	 * After reading an online book whose server copy is newer, drops the cached chapters so the
	 * next opening reads the new version.
	 */
	public static void checkAndUpdateEpub(Activity activity, String bookId, BookBean updateBean) {
		if (updateBean == null) {
			return;
		}
		ToolsUtil.deleteBookHtmlCache(activity, bookId);
		SharedUtil.setLocalJson(activity, bookId + "_allDownloaded", "");
	}

	// ---------------------------------------------------------------- opening

	/**
	 * Remembers the view the book is opened from (the opening animation starts at its place).
	 */
	public static void setBookLocation(Activity activity, BookBean bean, View from) {
		if (from == null) {
			return;
		}
		int[] loc = new int[2];
		from.getLocationOnScreen(loc);
		SharedUtil.setLocalJson(activity, "book_location", loc[0] + "," + loc[1] + "," + from.getWidth() + ","
				+ from.getHeight());
	}

	public static void openBook(Activity activity, BookBean bean, boolean isBuy) {
		openBook(activity, bean, isBuy, null, null);
	}

	/**
	 * Opens a book in the reader that fits its file: a downloaded epub in the epub reader, a pdf in
	 * the pdf reader, anything else online chapter by chapter. The book is read as bought when the
	 * caller says so or the book's detail says the user owns it.
	 */
	public static void openBook(Activity activity, BookBean bean, boolean isBuy, String chapterId, String agentId) {
		if (bean == null) {
			return;
		}
		isBuy = isBuy || bean.isBuy();
		Intent intent = new Intent();
		String file = bean.getBook_file() == null ? "" : bean.getBook_file().toLowerCase(Locale.getDefault());
		String local = getEpubOrigPath(activity, bean);
		if (file.endsWith(".pdf")) {
			intent.setClassName(activity, "com.artifex.mupdfdemo.StartPDFActivity");
			intent.putExtra("directory_path", new File(local).getParent() + "/");
			intent.putExtra("isBuy", isBuy);
			intent.putExtra("isReaded", true);
			intent.putExtra("bean", bean);
			intent.putExtra("bookid", bean.getId());
			intent.putExtra("book_name", bean.getName());
		} else if (file.endsWith(".epub") && new File(local).exists()) {
			intent.setClassName(activity, "com.school.reader.activity.EpubReaderActivity");
			intent.putExtra("url", local);
			intent.putExtra("title", bean.getName());
		} else {
			String bookDir = SharedUtil.getLocalJson(activity, bean.getId() + "netDir");
			if (TextUtils.isEmpty(bookDir)) {
				bookDir = bean.getDir();
			}
			intent.setClassName(activity, "com.school.reader.online.EpubOpenActivity");
			intent.putExtra("bookId", bean.getId());
			intent.putExtra("bookDir", bookDir);
			intent.putExtra("bookBean", bean);
			intent.putExtra("isBuy", isBuy);
			intent.putExtra("bookPrice", bean.getPrice());
			intent.putExtra("coverUrl", bean.getBigPic() == null ? bean.getPic() : bean.getBigPic());
		}
		intent.putExtra("LEFT_TITLE", "返回");
		if (chapterId != null && chapterId.matches("\\d+")) {
			intent.putExtra("chapIndex", Integer.parseInt(chapterId)); // the chapter's place in the contents, as the online reader reads it
		}
		intent.putExtra("agentId", agentId);
		activity.startActivity(intent);
		DBAdapter.createDBAdapter(activity).updateDownR(bean.getId(), SharedUtil.getUserKey(activity), 1);
	}

	/**
	 * Opening animation: the page fades in over the book; the listener hears start and end.
	 */
	public static void openBookAnimal(Activity activity, final BookAnimaListener listener) {
		animate(activity, 0f, 1f, listener);
	}

	public static void closeBookAnimal(Activity activity, final BookAnimaListener listener) {
		animate(activity, 1f, 0f, listener);
	}

	private static void animate(Activity activity, float from, float to, final BookAnimaListener listener) {
		View root = activity.getWindow().getDecorView();
		AlphaAnimation anim = new AlphaAnimation(from, to);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				listener.startAnima();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.endAnima();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		root.startAnimation(anim);
	}

	// ---------------------------------------------------------------- chapters

	/**
	 * The chapter's body (its first "M-Art-View" block when there is one).
	 */
	public static Element formatChap(String html) {
		Document doc = Jsoup.parse(html == null ? "" : html);
		Element view = doc.select(".M-Art-View").first();
		return view != null ? view : doc.body();
	}

	/**
	 * A chapter file's content (passed on as read; see the class comment).
	 */
	public static String readChapWithToken(Context context, String bookId, String token, String localPath) {
		return ToolsUtil.readingStringFromFileAbsolute(context, localPath);
	}

	/**
	 * Cached or bundled text (passed on as read; see the class comment).
	 */
	public static String readChapString(String text) {
		return text;
	}

	/**
	 * Text to cache (passed on as it is; see the class comment).
	 */
	public static String aesEncrypt(String text) {
		return text;
	}

	public static String jChineseConvertor_s2t(String text) {
		return taobe.tec.jcc.JChineseConvertor.getInstance().s2t(text);
	}

	/**
	 * Traditional to simplified: the ICU transliterator of the platform.
	 */
	public static String jChineseConvertor_t2s(String text) {
		if (text == null) {
			return null;
		}
		return android.icu.text.Transliterator.getInstance("Hant-Hans").transliterate(text);
	}

	// ---------------------------------------------------------------- progress

	/**
	 * Whole-book percent (0-100) from a chapter index, the number of chapters and the percent read
	 * within the chapter (0-1).
	 */
	public static float getReadProgressPercent(int chapIndex, int chapCount, float percent) {
		if (chapCount <= 0) {
			return 0f;
		}
		float p = (chapIndex + Math.max(0f, Math.min(1f, percent))) * 100f / chapCount;
		return Math.max(0f, Math.min(100f, p));
	}

	public static String getReadProgressPercentStr(int chapIndex, int chapCount, float percent) {
		return String.format(Locale.getDefault(), "%.2f", getReadProgressPercent(chapIndex, chapCount, percent));
	}

	/**
	 * The chapter and the percent within it for a whole-book percent (0-1): [chapIndex, percent].
	 */
	public static float[] getReadProgressChap(float percent, int chapCount) {
		if (chapCount <= 0) {
			return new float[] { 0f, 0f };
		}
		float pos = Math.max(0f, Math.min(1f, percent)) * chapCount;
		int chap = Math.min(chapCount - 1, (int) pos);
		return new float[] { chap, pos - chap };
	}
}
