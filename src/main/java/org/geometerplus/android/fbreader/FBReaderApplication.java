/*
 * Application subclass holding process-wide static state for the reader: an in-memory LRU bitmap
 * cache sized from the heap, a disk bitmap cache, preloaded icon bitmaps, a three-thread pool and
 * a page table that maps page ids to text-cursor ranges. onCreate must run before the cache and
 * disk helpers are used, because it creates both caches and decodes the icons. The media helpers
 * turn audio and video element sources into local-server URLs by passing each path through
 * localWww and then DataUtil.buildUrl. The page lookups scan pager_maps in insertion order and
 * return the key of the first range that holds the position.
 */
package org.geometerplus.android.fbreader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.util.LruCache;

import com.alrovia.R;
import com.alrovia.util.DiskCacheUtil;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.android.bean.VideoItem;
import org.geometerplus.android.fbreader.httpd.DataUtil;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.geometerplus.zlibrary.text.view.ZLTextAudioElement;
import org.geometerplus.zlibrary.text.view.ZLTextVideoElement;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class FBReaderApplication extends ZLAndroidApplication {

	/**
	 * Each value is a six-element cursor {startParagraph, startWord, startChar, endParagraph,
	 * endWord, endChar}, as getCurrentPageWithCursor reads it; the LinkedHashMap keeps insertion
	 * order, so a scan returns the earliest matching page.
	 */
	public static Map<Integer, Integer[]> pager_maps = new LinkedHashMap<Integer, Integer[]>();
	public static NinePatchDrawable answerNinePatch;
	/**
	 * Shared pool of three worker threads; OpenAudioAction queues audio playback starts on it.
	 */
	public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
	private static DiskCacheUtil diskCacheUtil;
	/**
	 * Declared raw but built in initBitmapCache with String keys and Bitmap values; its capacity
	 * and entry sizes are both counted in kilobytes.
	 */
	private static LruCache mMemoryCache;
	/**
	 * Keys are appended without deduplication, and getTaskString searches them linearly.
	 */
	private static List<String> cacheTaskList = new ArrayList<String>();
	public static Bitmap location = null;
	public static Bitmap bookmark_location = null;
	public static Bitmap bitmapVideoDefalt = null;
	public static Bitmap bitmapVideoPlayicon = null;
	public static Bitmap bitmapAudioStopIcon = null;
	public static Bitmap bitmapPhotoDefaultIcon = null;
	public static Bitmap bitmapCar = null;
	public static HashMap<String, Bitmap> bitmapBooknoteIcon = new LinkedHashMap<String, Bitmap>();
	
	/**
	 * Keyed "0" to "3" by initDefaultBitmap, one bitmap per audio play drawable.
	 */
	public static HashMap<String, Bitmap> bitmapAudioPlayIcon = new LinkedHashMap<String, Bitmap>();

	@Override
	public void onCreate() {
		super.onCreate();
		/** 缓存图像的处理操作 */
		diskCacheUtil = new DiskCacheUtil(this, "bitmap");
		initBitmapCache();
		initDefaultBitmap();
	}

	/**
	 * Each drawable is cast to BitmapDrawable, so a resource that loads as another drawable type
	 * throws out of onCreate; only the nine-patch load at the end is guarded.
	 */
	private void initDefaultBitmap() {
		Drawable drawableVideoDefalt = getResources().getDrawable(R.drawable.video_default);
		bitmapVideoDefalt = ((BitmapDrawable) drawableVideoDefalt).getBitmap();

		Drawable drawablePlayIcon = getResources().getDrawable(R.drawable.video_play_icon);
		bitmapVideoPlayicon = ((BitmapDrawable) drawablePlayIcon).getBitmap();
		
		Drawable drawableLocation = getResources().getDrawable(R.drawable.ic_action_location);
		location = ((BitmapDrawable) drawableLocation).getBitmap();
		
		Drawable drawableBookmark = getResources().getDrawable(R.drawable.pdf_top_bookmark_1);
		bookmark_location = ((BitmapDrawable) drawableBookmark).getBitmap();
		
		Drawable drawableAudioStop = getResources().getDrawable(R.drawable.audio_stop);
		bitmapAudioStopIcon = ((BitmapDrawable) drawableAudioStop).getBitmap();
		
		bitmapAudioPlayIcon.put("0", ((BitmapDrawable) getResources().getDrawable(R.drawable.audio_play0)).getBitmap());
		bitmapAudioPlayIcon.put("1", ((BitmapDrawable) getResources().getDrawable(R.drawable.audio_play1)).getBitmap());
		bitmapAudioPlayIcon.put("2", ((BitmapDrawable) getResources().getDrawable(R.drawable.audio_play2)).getBitmap());
		bitmapAudioPlayIcon.put("3", ((BitmapDrawable) getResources().getDrawable(R.drawable.audio_play3)).getBitmap());
		
		Drawable drawableCar = getResources().getDrawable(R.drawable.empty_image);
		bitmapPhotoDefaultIcon = ((BitmapDrawable) drawableCar).getBitmap();
		
		Drawable drawableLoacteloacion = getResources().getDrawable(R.drawable.booknote_loaction);
		bitmapBooknoteIcon.put("style_1", ((BitmapDrawable) getResources().getDrawable(R.drawable.style_1_icon)).getBitmap());
		bitmapBooknoteIcon.put("style_2", ((BitmapDrawable) getResources().getDrawable(R.drawable.style_2_icon)).getBitmap());
		bitmapBooknoteIcon.put("style_3", ((BitmapDrawable) getResources().getDrawable(R.drawable.style_3_icon)).getBitmap());
		bitmapBooknoteIcon.put("style_4", ((BitmapDrawable) getResources().getDrawable(R.drawable.style_4_icon)).getBitmap());
		bitmapBooknoteIcon.put("style_5", ((BitmapDrawable) getResources().getDrawable(R.drawable.style_5_icon)).getBitmap());
		bitmapBooknoteIcon.put("style_6", ((BitmapDrawable) getResources().getDrawable(R.drawable.style_6_icon)).getBitmap());
		
		// If the answer resource is not a nine-patch, the failure is printed and answerNinePatch
		// stays null.
		try {
			answerNinePatch = (NinePatchDrawable) getResources().getDrawable(R.drawable.answer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Worked example: a 256 MB heap gives maxMemory 262144 KB and cacheSize 65536 KB, a quarter of
	 * the heap. Calling this again replaces the cache, and every cached entry is dropped with the
	 * old instance.
	 */
	@SuppressLint("NewApi") public static void initBitmapCache() {
		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in kilobytes to match cacheSize; for example, a 320x240 ARGB_8888
				// bitmap is 307200 bytes, or 300 KB. Integer division rounds down, so a bitmap
				// under 1 KB counts as 0.
				return bitmap.getByteCount() / 1024;
			}

			@Override protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				Logger.i("entryRemoved", "缓存达到最大，需要释放一些资源.");
				// entryRemoved also runs on remove() and on replacement; a collection is requested
				// only when an entry was evicted to make room.
				if(evicted && oldValue != null) {
					System.gc();
				}
			}
		};
	}

	/**
	 * Shares the class lock with getBitmapCache, so the nested call below re-enters the lock
	 * without blocking. A null or empty key and a null bitmap are ignored, and a live entry is
	 * never overwritten.
	 */
	public static synchronized void putBitmapCache(String key, Bitmap value) {
		try {
			// 1. key为空，直接返回；
			// 2. Bitmap为空，直接返回；
			// 3. 已存在与key相同的资源，直接返回；
			// 4. 存入资源；
			if(value != null && key != null && !"".equals(key)) {
				if(value == null)
					return;
				// getBitmapCache also removes a recycled entry, so a recycled bitmap under this
				// key is replaced by the new value.
				if(getBitmapCache(key) != null)
					return;// key所对应的值已经存在了
				mMemoryCache.put(key, value);
			}
		} catch(Exception e) {
			Logger.e("putBitmapCache::", e.getMessage());
		}
	}

	/**
	 * Returns the bitmap only if it is present and not recycled; any other result removes the key,
	 * so recycled bitmaps are purged lazily. A null key makes LruCache throw, and that exception
	 * is logged and null is returned.
	 */
	public static synchronized Bitmap getBitmapCache(String key) {
		Bitmap bitmap = null;
		try {
			bitmap = (Bitmap)mMemoryCache.get(key);
			if(bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			} else {
				mMemoryCache.remove(key);
				return null;
			}
		} catch(Exception e) {
			Logger.e("getBitmapCache ::", e.getMessage());
			bitmap = null;
		}
		return bitmap;
	}

	public static void addTaskString(String key) {
		cacheTaskList.add(key);
	}

	public static boolean getTaskString(String key) {
		for(String temp : cacheTaskList) {
			if(temp.equals(key))
				return true;
		}
		return false;
	}

	/**
	 * Disk cache helpers; each one needs onCreate to have built diskCacheUtil.
	 */
	public static void addCacheBitmap(String key, Bitmap bitmap) {
		diskCacheUtil.cacheBitmap(key, bitmap);
	}

	public static Bitmap getCacheBitmap(String key) {
		return diskCacheUtil.getCacheBitmap(key);
	}

	public static boolean getCacheKey(String key) {
		return diskCacheUtil.containCachekey(key);
	}

	/**
	 * Only the MP3 source is consulted. Null is returned when that source is missing or empty;
	 * otherwise the path is normalised by localWww and wrapped with the MP3 mime type.
	 */
	public static String getPath(final ZLTextAudioElement element) {
		String url = null;
		String path;
		MimeType mime = MimeType.AUDIO_MP3;
		path = element.Sources.get(mime.toString());
		if(path != null) {
			if(path != null && !"".equals(path)) {
				String _path = localWww(path);
				url = DataUtil.buildUrl(mime.toString(), _path);
			}
		}
		return url;
	}

	/**
	 * A poster is used only when it starts with "http:", giving a VideoItem with the poster mime
	 * type and flag true. Any other poster falls through to the first playable video source.
	 */
	public static VideoItem getPpath(final ZLTextVideoElement video) {
		if(video.poster != null && !video.poster.equalsIgnoreCase("none") || video.poster != null && !video.poster.equalsIgnoreCase("")) {
			String path = null;
			path = video.poster;
			if(path != null && !"".equals(path) && path.startsWith("http:"))
			{ 
				String _path = localWww(path);
				String url = DataUtil.buildUrl(null, _path);
				return new VideoItem(url, MimeType.VIDEO_POSTER.toString(), true);
			}
		}
		return getPpathNet(video);
	}

	/**
	 * Tries MimeType.TYPES_VIDEO in its declared order and returns the first non-empty source as a
	 * VideoItem with flag false; returns null when no type has one.
	 */
	public static VideoItem getPpathNet(final ZLTextVideoElement video) {
		String path;
		for(MimeType type : MimeType.TYPES_VIDEO) {
			path = video.Sources.get(type.toString());
			if(path != null) {
				if(path != null && !"".equals(path)) {
					String _path = localWww(path);
					String url = DataUtil.buildUrl(type.toString(), _path);
					return new VideoItem(url, type.toString(), false);
				}
			}
		}
		return null;
	}

	/** 截取路径中最后一个http:开始的地址，http:后不是//时补一个/ */
	public static String localWww(String path) {
		int index = path.lastIndexOf("http:");
		if(index != -1)
		{
			path = path.substring(index);
			// After the cut, the match always sits at index 0.
			index = path.lastIndexOf("http:");
			if(index != -1)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(path.substring(0,index+5));
				// The string must have at least one character after "http:", and two if the first
				// is '/'; otherwise charAt throws StringIndexOutOfBoundsException.
				if(path.charAt(index+5) == '/'&&path.charAt(index+6) == '/')
				{
					sb.append(path.substring(index+5));
				}
				else
				{
					sb.append("/");
					sb.append(path.substring(index+5));
				}
				path = sb.toString();
			}
			else
			{
				path = "";
			}
		}
		return path;
	}
	/**
	 * Matches on paragraph only, over the half-open range [cursor[0], cursor[3]). For example,
	 * with pages {1:[0,..,5,..], 2:[5,..,12,..]}, paragraph 5 gives page 2. A miss returns 0.
	 */
	public static int getCurrentPageWithParagraphIndex(int paragraphIndex)
	{
		int currentPageIndex = 0;
		for(Map.Entry<Integer, Integer[]> entry : FBReaderApplication.pager_maps.entrySet()){
			Integer[] cursor = entry.getValue();
			if(paragraphIndex >= cursor[0] && paragraphIndex < cursor[3])
			{
				currentPageIndex = entry.getKey();
				break;
			}
		}
		return currentPageIndex;
	}
	public static Integer[] getStartCursorByPageid(int pageid)
	{
		for(Map.Entry<Integer, Integer[]> entry : FBReaderApplication.pager_maps.entrySet()){
			// The Integer key is unboxed here, so this is a value comparison.
			if(entry.getKey() == pageid)
			{
				return entry.getValue();
			}
		}
		return null;
	}
	/**
	 * Like getCurrentPageWithParagraphIndex, but a page that starts and ends in the same paragraph
	 * is matched by word and character. Example: cursor {3,10,0,3,25,0} matches (3,12,4) but not
	 * (3,25,0). When no page matches, including when the map is empty, the result is 0.
	 */
	public static int getCurrentPageWithCursor(int paragraphIndex,int word,int character)
	{
		int currentPageIndex = 0;
		if(FBReaderApplication.pager_maps.size() > 0)
		{
			for(Map.Entry<Integer, Integer[]> entry : FBReaderApplication.pager_maps.entrySet()){
				Integer[] cursor = entry.getValue();
				int startParagraphIndex = cursor[0];
				int startWord = cursor[1];
				int startCharacter = cursor[2];
				int endParagraphIndex  = cursor[3];
				int endWord = cursor[4];
				int endCharacter = cursor[5];
				// For a page spanning several paragraphs, word and character are ignored and the
				// end paragraph itself is not matched.
				if(endParagraphIndex > startParagraphIndex)
				{
					if(paragraphIndex >= startParagraphIndex && paragraphIndex < endParagraphIndex)
					{
						currentPageIndex = entry.getKey();//泛读在这个区间内
						break;
					}
				}
				else if(paragraphIndex == startParagraphIndex)
				{
					// Single-paragraph page: the word must fall in [startWord, endWord).
					if(endWord > startWord)
					{
						if(word >= startWord && word < endWord)
						{
							currentPageIndex = entry.getKey();//泛读在这个区间内
							break;
						}
					}
					else if(word == startWord)
					{
						// Start and end share one word, so the position matches if it is at or
						// after the start character.
						if(character >= startCharacter)
						{
							currentPageIndex = entry.getKey();//泛读在这个区间内
							break;
						}
					}
				}
			}
		}
		return currentPageIndex;
	}
	
}
