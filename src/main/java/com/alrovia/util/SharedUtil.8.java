package com.alrovia.util;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.school.reader.online.ReadProgressEntity;
import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.bookeditor.ChapterEntity;
import com.alrovia.bookeditor.EditEntity;
import com.alrovia.bookeditor.FontEntity;
import com.alrovia.bookeditor.VideoInfo;
import java.util.ArrayList;
import java.util.List;

public class SharedUtil {

	public static String BookInfo = "book_info";
	public static String ReadProgress = "read_progress";
	private static String KnowledgeInfo = "knowledge_info";

	public static void setLocalBooks(Activity act, ArrayList<BookEntity> books,
			String listType) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			SharedPreferences.Editor editor = shared.edit();
			// The key is "books" + listType + the literal suffix "4.0.6", and getLocalBooks reads
			// the same key. Both must change together or stored lists are no longer found. For
			// listType "1" the key is "books14.0.6".
			editor.putString("books" + listType + "4.0.6",
					getDataJson(books));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the entries in the envelope that ParserJson.getLocalBooks reads back. Two books whose
	 * getJsonInfo returns A and B give {"status":1,"data":[A,B]}. An empty list gives
	 * {"status":1,"data":[]}.
	 */
	private static String getDataJson(ArrayList<BookEntity> books) {
		String realJson = "";
		for (int i = 0; i < books.size(); i++) {
			BookEntity book = books.get(i);
			realJson = realJson + book.getJsonInfo() + ",";
		}
		// Drops the comma added after the last entry. This is skipped for an empty list, where
		// nothing was appended.
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static BookEntity getLocalBook(Activity act, String listType,
			String bookId) {
		try {
			ArrayList<BookEntity> books = getLocalBooks(act, listType);
			for (BookEntity be : books) {
				// Here equals is called on the stored id, so a stored book with a null bookId
				// throws. The exception is caught and the method returns null without checking the
				// remaining books.
				if (be.bookId.equals(bookId)) {
					return be;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<BookEntity> getLocalBooks(Activity act,
			String listType) {
		ArrayList<BookEntity> books = new ArrayList<BookEntity>();
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			String json = shared.getString(
					"books" + listType + "4.0.6", "");
			// An absent key yields "", which leaves the empty list in place.
			if (json != null && !json.equals("")) {
				books = ParserJson.getLocalBooks(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return books;
	}

	private static int ExistVideo(ArrayList<VideoInfo> videos, String bookId) {
		for (int i = 0; i < videos.size(); i++) {
			if (bookId.equals(videos.get(i).bookId)) {
				return i;
			}
		}
		return -1;
	}

	public static void deleteLocalVideo(Activity act, VideoInfo newBook,
			String listType) {
		ArrayList<VideoInfo> videos = getLocalVideos(act, listType);
		// Writes only when a video with the same bookId is already stored.
		int index = ExistVideo(videos, newBook.bookId);
		if (index >= 0) {
			videos.remove(index);
			setLocalVideos(act, videos, listType);
		}
	}

	public static void addLocalVideo(Context act, VideoInfo newBook,
			String listType) {
		ArrayList<VideoInfo> videos = getLocalVideos(act, listType);
		// Matches on bookId and takes the first hit, so an existing video is replaced in place and
		// a new one is appended.
		int index = ExistVideo(videos, newBook.bookId);
		if (index >= 0) {// 如果存在则更新
			videos.set(index, newBook);
		} else {
			videos.add(newBook);
		}
		setLocalVideos(act, videos, listType);
	}

	public static void setLocalVideos(Context act,
			ArrayList<VideoInfo> videos, String listType) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			SharedPreferences.Editor editor = shared.edit();
			// Video and article keys end at listType, with no suffix, unlike the book key.
			editor.putString("videos" + listType, getVideoJson(videos));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String getVideoJson(ArrayList<VideoInfo> videos) {
		String realJson = "";
		for (int i = 0; i < videos.size(); i++) {
			VideoInfo vi = videos.get(i);
			realJson = realJson + vi.getJsonInfo() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static ArrayList<VideoInfo> getLocalVideos(Context act,
			String listType) {
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			String json = shared.getString("videos" + listType, "");
			if (json != null && !json.equals("")) {
				videos = ParserJson.getLocalVideos(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	public static void deleteLocalArticle(Activity act, ArticleEntity newBook,
			String listType) {
		ArrayList<ArticleEntity> articles = getLocalArticles(act, listType);
		// Writes only when an article with the same bookId is already stored.
		int index = ExistArticle(articles, newBook.bookId);
		if (index >= 0) {
			articles.remove(index);
			setLocalArticles(act, articles, listType);
		}
	}

	public static void addLocalArticle(Activity act, ArticleEntity newBook,
			String listType) {
		ArrayList<ArticleEntity> articles = getLocalArticles(act, listType);
		int index = ExistArticle(articles, newBook.bookId);
		if (index >= 0) {// 如果存在则更新
			articles.set(index, newBook);
		} else {
			articles.add(newBook);
		}
		setLocalArticles(act, articles, listType);
	}

	private static int ExistArticle(ArrayList<ArticleEntity> articles,
			String bookId) {
		for (int i = 0; i < articles.size(); i++) {
			if (bookId.equals(articles.get(i).bookId)) {
				return i;
			}
		}
		return -1;
	}

	private static String getArticleJson(ArrayList<ArticleEntity> videos) {
		String realJson = "";
		for (int i = 0; i < videos.size(); i++) {
			ArticleEntity vi = videos.get(i);
			realJson = realJson + vi.getJsonInfo() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static void setLocalArticles(Activity act,
			ArrayList<ArticleEntity> articles, String listType) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("articles" + listType, getArticleJson(articles));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setEditEntity(Activity act, EditEntity edit) {
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("edit", edit.getJsonInfo());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<ArticleEntity> getLocalArticles(Activity act,
			String listType) {
		ArrayList<ArticleEntity> articles = new ArrayList<ArticleEntity>();
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			String json = shared.getString("articles" + listType, "");
			if (json != null && !json.equals("")) {
				// Articles, unlike books and videos, pass through NetUtil.JSONTokener before
				// parsing.
				articles = ParserJson.getLocalArticles(NetUtil
						.JSONTokener(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return articles;
	}

	public static EditEntity getEditEntity(Activity act) {
		EditEntity edit = null;
		try {
			SharedPreferences shared = act.getSharedPreferences("lcoal_json", 0);
			// Returns null when no edit entity has been stored or parsing throws.
			String json = shared.getString("edit", "");
			if (json != null && !json.equals("")) {
				edit = ParserJson.getLocalEdit(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return edit;
	}

	/**
	 * 添加本地书
	 * @param act
	 * @param newBook
	 * @param listType
	 */
	public static void addLocalBook(Activity act, BookEntity newBook,
			String listType) {
		ArrayList<BookEntity> books = getLocalBooks(act, listType);
		// Exist returns the first index whose bookId matches. An existing entry is replaced in
		// place and keeps its position, while a new one is appended at the end. The whole list is
		// then rewritten.
		int index = Exist(books, newBook.bookId);
		if (index >= 0) {// 如果存在则更新
			books.set(index, newBook);
		} else {
			books.add(newBook);
		}
		setLocalBooks(act, books, listType);
	}

	/**
	 * Calls equals on the given id, so a null bookId throws. Stored entries with a null bookId
	 * simply don't match.
	 */
	private static int Exist(ArrayList<BookEntity> books, String bookId) {
		for (int i = 0; i < books.size(); i++) {
			if (bookId.equals(books.get(i).bookId)) {
				return i;
			}
		}
		return -1;
	}

	public static void deleteLocalBook(Activity act, BookEntity newBook,
			String listType) {
		ArrayList<BookEntity> books = getLocalBooks(act, listType);
		int index = Exist(books, newBook.bookId);
		// Nothing is written when the book is not found.
		if (index >= 0) {
			books.remove(index);
			setLocalBooks(act, books, listType);
		}
	}

	public static void setBookDetail(Activity activity, BookEntity book) {
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();

			// A missing cover, validity or order is stored as "{}" rather than left out, so all
			// four keys exist after this call.
			editor.putString(book.bookId + "cover", book.bookCover == null ? "{}"
					: book.bookCover.getJsonObject().toString());
			editor.putString(book.bookId + "validity",book.bookValidity == null ? "{}": book.bookValidity.getJsonObject().toString());
			editor.putString(book.bookId + "order",book.bookOrder == null ? "{}": book.bookOrder.getJsonObject().toString());
			editor.putString(book.bookId + "chap", getListJson(book.chapterList));

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same envelope as getDataJson, built from each chapter's getJsonObject. This is the
	 * format getChapList reads and rewrites.
	 */
	private static String getListJson(List<ChapterEntity> chaps) {
		String realJson = "";
		for (int i = 0; i < chaps.size(); i++) {
			ChapterEntity chap = chaps.get(i);
			realJson = realJson + chap.getJsonObject().toString() + ",";
		}
		if (realJson.endsWith(",")) {
			realJson = realJson.substring(0, realJson.length() - 1);
		}
		String json = "{\"status\":1,\"data\":[" + realJson + "]}";
		return json;
	}

	public static ChapterEntity getBookCover(Activity activity, String bookId) {
		ChapterEntity chap = null;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo,0);
			String cover = shared.getString(bookId + "cover", "");
			if (cover != null && !cover.equals("")) {
				chap = ParserJson.getLocalChap(cover);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chap;
	}

	public static ChapterEntity getBookValidity(Activity activity, String bookId) {
		ChapterEntity validity = null;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			String json = shared.getString(bookId + "validity", "");
			if (json != null && !json.equals("")) {
				validity = ParserJson.getLocalChap(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validity;
	}

	public static ChapterEntity getBookOrder(Activity activity, String bookId) {
		ChapterEntity order = null;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			String json = shared.getString(bookId + "order", "");
			if (json != null && !json.equals("")) {
				order = ParserJson.getLocalChap(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Merges the separately stored validity entry, order entry and chapter list into one list, in
	 * that order. Returns null when none of the three yields anything, or when an exception
	 * escapes. Callers must handle null as well as a non-empty list.
	 */
	public static ArrayList<ChapterEntity> getChapList(Activity activity, String bookId) {
		ArrayList<ChapterEntity> result = null;
		try {
			ChapterEntity cover = getBookValidity(activity, bookId);
			if (cover != null) {
				result = new ArrayList<ChapterEntity>();
				result.add(cover);
			}
			ChapterEntity order = getBookOrder(activity, bookId);
			if (order != null) {
				if (result == null)
					result = new ArrayList<ChapterEntity>();
				result.add(order);
			}
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			String json = shared.getString(bookId + "chap", "");
			if (json != null && !json.equals("")) {
				ArrayList<ChapterEntity> chaps = ParserJson.getLocalChapList(json);
				if (chaps != null) {
					if (result == null)
						result = new ArrayList<ChapterEntity>();
					result.addAll(chaps);
				}
			}
			// After merging, validity and order are overwritten with "{}" and the merged list
			// replaces the chapter list, so everything ends up under the "chap" key. This write
			// happens only when the merged list is non-empty.
			if (result != null && result.size() > 0) {// 清空
				try {
					SharedPreferences.Editor editor = shared.edit();
					editor.putString(bookId + "validity", "{}");
					editor.putString(bookId + "order", "{}");
					editor.putString(bookId + "chap", getListJson(result));
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setBookFreeType(Context act, String freeType,
			String bookId) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			// The key ends with getUserId(act), so the value is kept per that id. getBookFreeType
			// must build the same key to read it back.
			editor.putString(bookId + "viewRight" + getUserId(act), freeType);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getBookFreeType(Context act, String bookId) {
		String freeType = "";
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			freeType = shared.getString(bookId + "viewRight" + getUserId(act), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return freeType;
	}

	/**
	 * 设置阅读密码
	 * @param act
	 * @param bookId
	 * @param password
	 */
	public static void setRightPassWord(Context act, String bookId,
			String password) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			// This is a per-user key like the view right, and getRightPassWord must build the same
			// key. It is a different key from the "read_password" written by setPublishSetting.
			editor.putString(bookId + "password" + getUserId(act), password);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRightPassWord(Context act, String bookId) {
		String password = "";
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			password = shared.getString(bookId + "password" + getUserId(act), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}

	public static String getBgMusic(Activity act, String bookId) {
		String fileName = "";
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			fileName = shared.getString(bookId + "bg_music", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * 记录封面模板编号
	 * @param act
	 * @param categoryId
	 * @param templeteId 
	 */
	public static void setCoverModelInfo(Context act, String bookId, int categoryId, int templeteId) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt(bookId + "coverCategoryId", categoryId);
			editor.putInt(bookId + "coverTempleteId", templeteId);
			// Unlike the other setters this uses apply(). It updates the in-memory preferences at
			// once and writes to disk in the background, so a later getter in the same process
			// already sees the new ids.
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getCoverCategoryId(Activity activity, String bookId) {
		int fileName = 0;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			fileName = shared.getInt(bookId + "coverCategoryId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	public static int getCoverTempleteId(Activity activity, String bookId) {
		int fileName = 0;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			fileName = shared.getInt(bookId + "coverTempleteId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	public static void setBgMusic(Context act, String bookId, String fileName) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "bg_music", fileName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置发布设置
	 * @param act
	 * @param authority 阅读权限
	 * @param price 购买价格
	 * @param password 阅读密码
	 * @param musicUrl 音乐地址
	 * @param musicName 音乐名称
	 * @param bookId 
	 */
	public static void setPublishSetting(Context act, String authority, int price, String password, String musicUrl, String musicName, String classId, String className, String bookId) {
		try {
			SharedPreferences shared = act.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_authority", authority);
			// Price is stored as a string, and getPublishSettingPrice parses it back with a
			// default of 1.
			editor.putString(bookId + "read_price", price + "");
			editor.putString(bookId + "read_password", password);
			editor.putString(bookId + "read_musicUrl", musicUrl);
			editor.putString(bookId + "read_musicName", musicName);
			editor.putString(bookId + "book_classId", classId);
			editor.putString(bookId + "book_className", className);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPublishSettingAuthority(Activity activity, String bookId) {
		String authority = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			authority = shared.getString(bookId + "read_authority", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authority;
	}

	public static String getPublishSettingClassId(Activity activity, String bookId) {
		String classId = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			classId = shared.getString(bookId + "book_classId", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return classId;
	}
	
	public static String getPublishSettingClassName(Activity activity, String bookId) {
		String className = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			className = shared.getString(bookId + "book_className", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return className;
	}
	
	public static void setPublishSettingMusic(Activity activity, String bookId, String musicUrl) {
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_musicUrl", musicUrl);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPublishSettingMusic(Activity activity, String bookId) {
		String musicUrl = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			musicUrl = shared.getString(bookId + "read_musicUrl", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicUrl;
	}
	
	public static void setPublishSettingMusicName(Activity activity, String bookId, String musicName) {
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_musicName", musicName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPublishSettingMusicName(Activity activity, String bookId) {
		String musicName = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			musicName = shared.getString(bookId + "read_musicName", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicName;
	}

	public static int getPublishSettingPrice(Activity activity, String bookId) {
		int price = 1;
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			// The price is stored as a string. A missing key yields "1", and a value that is not
			// an integer leaves the default 1 in place.
			price = Integer.parseInt(shared.getString(bookId + "read_price", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

	public static String getPublishSettingPassword(Activity activity, String bookId) {
		String password = "";
		try {
			SharedPreferences shared = activity.getSharedPreferences(BookInfo, 0);
			password = shared.getString(bookId + "read_password", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}

	/**
	 * 设置已阅读过的知识
	 * @param act
	 * @param knowledgeId
	 */
	public static void setReadAlready(Activity act, String knowledgeId) {
		try {
			// The id is appended only if it is not already in the read list.
			if (!isReadAlready(act, knowledgeId)) {
				SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo,0);
				// The read list is one comma-separated string. Appending "k1" to an empty store
				// gives ",k1", and the leading comma is stripped to "k1". The next id gives
				// "k1,k2". The isReadAlready check keeps each id at most once. An id containing a
				// comma can never match in isReadAlready.
				String read = shared.getString("read_already", "") + "," + knowledgeId;
				if (read.startsWith(",")) {
					read = read.substring(1, read.length());
				}
				shared.edit().putString("read_already", read).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isReadAlready(Activity act, String knowledgeId) {
		boolean isRead = false;
		try {
			SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo,0);
			String read = shared.getString("read_already", "");
			String[] ids = read.split(",");
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id.equals(knowledgeId)) {
					isRead = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRead;
	}

	/*
	 * 设置已删除知识
	 */
	public static void setDeleteAlready(Activity act, String knowledgeId) {
		try {
			if (isExist(act, knowledgeId)) {
				SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo, 0);
				// Uses the same comma-separated format as the read list. isExist is true only
				// while the id is absent, so each id is appended at most once.
				String delete = shared.getString("delete_already", "") + "," + knowledgeId;
				if (delete.startsWith(",")) {
					delete = delete.substring(1, delete.length());
				}
				shared.edit().putString("delete_already", delete).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true unless the id is listed as deleted. It also returns true when any exception
	 * occurs.
	 */
	public static boolean isExist(Activity act, String knowledgeId) {
		boolean isExist = true;
		try {
			SharedPreferences shared = act.getSharedPreferences(KnowledgeInfo,0);
			String read = shared.getString("delete_already", "");
			String[] ids = read.split(",");
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id.equals(knowledgeId)) {
					isExist = false;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public static ArrayList<FontEntity> getLocalFonts(Activity act) {
		// Index 0 always holds a placeholder with fontState -1, even when loading fails. The
		// returned list is therefore never empty, and loaded fonts start at index 1.
		ArrayList<FontEntity> fonts = new ArrayList<FontEntity>();
		FontEntity font = new FontEntity();
		font.fontState = -1;
		fonts.add(0, font);
		try {
			ArrayList<FontEntity> temp = ParserJson.GetAllFonts(getLocalJson(
					act, URL.GetAllFonts));
			if (temp != null && temp.size() > 0)
				fonts.addAll(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fonts;
	}

	/**
	 * 
	 * @param act
	 * @param listType   书架类型
	 * @param bookId
	 * @return
	 */
	public static BookEntity getBookById(Activity act, String listType,
			String bookId) {
		try {
			ArrayList<BookEntity> books = getLocalBooks(act, listType);
			for (BookEntity be : books) {
				// Matches on the stored id the same way as getLocalBook, returning the first match
				// or null.
				if (be.bookId.equals(bookId)) {
					return be;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除阅读进度
	 * @param act
	 * @param bookId
	 */
	public static void deleteReadProgressEntity(Context act, String bookId) {
		try {
			// Both progress keys are set to "" rather than removed. getReadProgressEntity treats
			// "" as no progress.
			setReadProgress(act, bookId, "");
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_entity", "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ReadProgressEntity getReadProgressEntity(Activity act, String bookId) {
		ReadProgressEntity p = null;
		try {
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, 0);
			String json = shared.getString(bookId + "read_entity", "");
			// An empty string, which deleteReadProgressEntity writes, means no saved progress and
			// yields null.
			if (!TextUtils.isEmpty(json)) {
				// The stored format is "chapIndex;percent", so "3;0.25" gives chapIndex 3 and
				// percent 0.25. The entity is created before parsing, so a malformed value still
				// returns an entity carrying whatever fields parsed before the failure. For
				// example, "3" with no ";" sets chapIndex 3 and leaves percent unset.
				String[] temp = json.split(";");
				p = new ReadProgressEntity();
				p.chapIndex = Integer.parseInt(temp[0]);
				p.percent = Float.parseFloat(temp[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	public static void setReadProgressEntity(Context act, String bookId, ReadProgressEntity pg) {
		try {
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, 0);
			SharedPreferences.Editor editor = shared.edit();
			// pg.percent is written in Float's default string form, so 0.25f becomes "0.25", which
			// Float.parseFloat reads back. A null pg throws inside the try, and nothing is
			// written.
			editor.putString(bookId + "read_entity", pg.chapIndex + ";" + pg.percent);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setReadProgress(Context act, String bookId, String progress) {
		try {
			SharedPreferences shared = act.getSharedPreferences(ReadProgress, 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(bookId + "read_progress", progress);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
