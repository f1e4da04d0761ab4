package com.alrovia.util;
import android.text.TextUtils;
import com.alrovia.bookeditor.AnimationEntity;
import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.bookeditor.ChapterEntity;
import com.alrovia.bookeditor.CoverModeEntity;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.bookeditor.EditEntity;
import com.alrovia.bookeditor.ImageTextEntity;
import com.alrovia.bookeditor.ImageTextTabEntity;
import com.alrovia.bookeditor.ModeEntity;
import com.alrovia.bookeditor.ModeTabEntity;
import com.alrovia.bookeditor.SectionEntity;
import com.alrovia.bookeditor.TextEntity;
import com.alrovia.bookeditor.VideoInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers that turn JSON text into book-editor entities. List parsers return an empty list
 * for null or "" input and usually null when a required key is missing or has the wrong type.
 * Single-object parsers return null on any failure, so callers must check for both empty and null.
 */
public class ParserJson {

	/**
	 * Parses tabs, each with an optional list of image-texts, each with an optional list of text
	 * boxes. Any missing required key or wrong type returns null for the whole result.
	 */
	public static List<ImageTextTabEntity> getLocalTexts(String returnJson) {
		List<ImageTextTabEntity> lists = new ArrayList<ImageTextTabEntity>();
		if (null == returnJson || "".equals(returnJson)) {
			return lists;
		}

		try {
			JSONObject jsonObin = new JSONObject(returnJson);
			if (jsonObin.has("data")) {
				JSONArray jsonArr = jsonObin.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrLength = jsonArr.length();
					for (int i = 0; i < arrLength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						ImageTextTabEntity imageTextTabEntity = new ImageTextTabEntity();
						imageTextTabEntity.id = temptObj.getInt("id");
						imageTextTabEntity.name = temptObj.getString("name");
						imageTextTabEntity.tabUrl = temptObj
								.getString("tabUrl");
						imageTextTabEntity.num = temptObj.getInt("num");
						// Every tab parsed here is marked as downloaded, regardless of the JSON.
						imageTextTabEntity.isDown = true;
						imageTextTabEntity.tabIcon = temptObj
								.getString("tabIcon");

						// When "imagetexts" is absent, the field keeps its default and is not set
						// to an empty list. When present but empty, it becomes an empty list.
						if (temptObj.has("imagetexts")) {
							JSONArray imagetextsArr = temptObj
									.getJSONArray("imagetexts");
							ArrayList<ImageTextEntity> imageTextEntityList = new ArrayList<ImageTextEntity>();
							if (null != imagetextsArr
									&& imagetextsArr.length() > 0) {
								int imagetextsArrLength = imagetextsArr.length();
								for (int j = 0; j < imagetextsArrLength; j++) {
									JSONObject temptImageTextObj = imagetextsArr
											.getJSONObject(j);
									ImageTextEntity imagetextEntity = new ImageTextEntity();
									imagetextEntity.id = temptImageTextObj
											.getInt("id");
									imagetextEntity.name = temptImageTextObj
											.getString("name");
									imagetextEntity.thumbnail = temptImageTextObj
											.getString("thumbnail");
									imagetextEntity.url = temptImageTextObj
											.getString("url");
									imagetextEntity.smallFile = temptImageTextObj
											.getString("smallFile");
									imagetextEntity.filePath = temptImageTextObj
											.getString("filePath");

									// Same rule for "texts": absent leaves the field untouched,
									// empty gives an empty list.
									if (temptImageTextObj.has("texts")) {
										JSONArray textsArr = temptImageTextObj
												.getJSONArray("texts");
										ArrayList<TextEntity> textEntityList = new ArrayList<TextEntity>();
										if (null != textsArr
												&& textsArr.length() > 0) {
											int textsArrLength = textsArr
													.length();
											for (int k = 0; k < textsArrLength; k++) {
												JSONObject temptTextObj = textsArr
														.getJSONObject(k);
												TextEntity textEntity = new TextEntity();
												textEntity.width = temptTextObj
														.getInt("width");
												textEntity.height = temptTextObj
														.getInt("height");
												textEntity.textleft = temptTextObj
														.getInt("textleft");
												textEntity.texttop = temptTextObj
														.getInt("texttop");
												textEntity.textwidth = temptTextObj
														.getInt("textwidth");
												textEntity.textheight = temptTextObj
														.getInt("textheight");
												textEntity.text = temptTextObj
														.getString("text");
												textEntity.colorStr = temptTextObj
														.getString("colorStr");
												textEntity.transparent = temptTextObj
														.getString("transparent");
												// Optional flags: a missing key or any value other
												// than 1 gives false.
												textEntity.isBold = temptTextObj
														.has("isBold")
														&& temptTextObj
																.getInt("isBold") == 1 ? true
														: false;
												textEntity.isShadow = temptTextObj
														.has("isShadow")
														&& temptTextObj
																.getInt("isShadow") == 1 ? true
														: false;
												textEntity.isHorizontal = temptTextObj
														.has("isHorizontal")
														&& temptTextObj
																.getInt("isHorizontal") == 1 ? true
														: false;
												textEntity.startLeft = temptTextObj
														.has("startLeft")
														&& temptTextObj
																.getInt("startLeft") == 1 ? true
														: false;

												textEntity.alignType = temptTextObj
														.getInt("alignType");

												// Font settings are not read from the JSON. Every
												// text box gets these fixed defaults.
												textEntity.fontType = 0;
												textEntity.familyName = "宋体";
												textEntity.sizeType = 32.0F;
												textEntityList.add(textEntity);
											}
										}
										imagetextEntity.texts = textEntityList;
									}

									imageTextEntityList.add(imagetextEntity);

								}
							}
							imageTextTabEntity.imagetexts = imageTextEntityList;
						}
						lists.add(imageTextTabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return lists;
	}

	/**
	 * Returns null unless "result" is present and equals 1. On success, only bookId is filled,
	 * from "tempBookId".
	 */
	public static VideoInfo getVideoPath(String returnJson) {
		VideoInfo videoInfo = new VideoInfo();
		try {
			JSONObject jsonObject = new JSONObject(returnJson);
			if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
				videoInfo.bookId = jsonObject.getString("tempBookId");
				return videoInfo;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same success rule as getVideoPath. Only bookId is filled.
	 */
	public static ArticleEntity getArticlePath(String returnJson) {
		ArticleEntity articleEntity = new ArticleEntity();
		try {
			JSONObject jsonObject = new JSONObject(returnJson);
			if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
				articleEntity.bookId = jsonObject.getString("tempBookId");
				return articleEntity;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same success rule as getVideoPath. Only bookId is filled.
	 */
	public static BookEntity getBookPath(String returnJson) {
		BookEntity bookEntity = new BookEntity();
		try {
			JSONObject jsonObject = new JSONObject(returnJson);
			if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
				bookEntity.bookId = jsonObject.getString("tempBookId");
				return bookEntity;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Both bookId and bookName are required. Either missing gives null.
	 */
	public static BookEntity getLocalBook(String result) {
		BookEntity bookEntity = new BookEntity();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bookEntity.bookId = jsonObject.getString("bookId");
			bookEntity.bookName = jsonObject.getString("bookName");
			return bookEntity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ModelList is optional per category. Absent leaves the field at its default, present but
	 * empty gives an empty list.
	 */
	public static List<ModeTabEntity> getPlateMode(String result) {
		List<ModeTabEntity> list = new ArrayList<ModeTabEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						ModeTabEntity modeTabEntity = new ModeTabEntity();
						modeTabEntity.Id = temptObj.getInt("CategoryId");
						modeTabEntity.Name = temptObj.getString("CategoryName");
						if (temptObj.has("ModelList")) {
							JSONArray modeliArr = temptObj
									.getJSONArray("ModelList");
							ArrayList<ModeEntity> modeEntityList = new ArrayList<ModeEntity>();
							if (null != modeliArr && modeliArr.length() > 0) {
								int modeliArrLength = modeliArr.length();
								for (int j = 0; j < modeliArrLength; j++) {
									JSONObject temptModelObj = modeliArr
											.getJSONObject(j);
									ModeEntity modelEntity = new ModeEntity();
									modelEntity.Id = temptModelObj.getInt("ModuleId");
									modelEntity.url = temptModelObj.getString("ContentThumbnail");
									modeEntityList.add(modelEntity);
								}
							}
							modeTabEntity.ModelList = modeEntityList;
						}
						list.add(modeTabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * Returns null for null or "" input, for a missing "data" key and for any parse error.
	 */
	public static String getModeHtml(String result) {
		String str = null;
		if (null == result || "".equals(result)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				// The text is re-encoded with the platform charset and decoded as UTF-8. The
				// String constructor declares UnsupportedEncodingException, which is why the catch
				// is Exception rather than JSONException.
				str = new String(jsonObject.getString("data").getBytes(),
						"UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return str;
	}

	public static ArrayList<AnimationEntity> getSymbolList(String result) {
		ArrayList<AnimationEntity> list = new ArrayList<AnimationEntity>();
		if (TextUtils.isEmpty(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing "result" throws and the call returns null. A result other than 1 returns
			// an empty list, not null.
			if (jsonObject.getInt("result") != 1) {
				return list;
			}
			if (jsonObject.has("list")) {
				JSONArray jsonArr = jsonObject.getJSONArray("list");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						AnimationEntity temptEntity = new AnimationEntity();
						temptEntity.Id = temptObj.getInt("Id");
						temptEntity.name = temptObj.getString("Name");
						temptEntity.url = temptObj.getString("Thumbnail");
						temptEntity.smallUrl = temptObj
								.getString("ThumbnailSmall");
						temptEntity.symboType = temptObj.getInt("SymboType");
						list.add(temptEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * Every key is required. isBold and isVertical are true only for the integer 1. fontSize and
	 * scale are read as doubles and narrowed to float.
	 */
	public static EditEntity getLocalEdit(String result) {
		EditEntity editEntity = new EditEntity();
		try {
			JSONObject jsonObj = new JSONObject(result);
			editEntity.text = jsonObj.getString("text");
			editEntity.alignType = jsonObj.getInt("alignType");
			editEntity.colorStr = jsonObj.getString("colorStr");
			editEntity.transparent = jsonObj.getString("transparent");
			editEntity.isBold = (jsonObj.getInt("isBold") == 1 ? true : false);
			editEntity.isVertical = (jsonObj.getInt("isVertical") == 1 ? true
					: false);
			editEntity.fontSize = (float) jsonObj.getDouble("fontSize");
			editEntity.scale = (float) jsonObj.getDouble("scale");
			return editEntity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<CoverModeEntity> getCoverModes(String result,
			String categoryIdStr) {
		ArrayList<CoverModeEntity> list = new ArrayList<CoverModeEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						CoverModeEntity temptEntity = new CoverModeEntity();
						// The same caller-supplied id is parsed for every item. A null or
						// non-numeric value throws NumberFormatException, which makes the call
						// return null, but only when "data" has at least one entry.
						temptEntity.categoryID = Integer
								.parseInt(categoryIdStr);
						temptEntity.Id = temptObj.getInt("CoverId");
						temptEntity.name = temptObj.getString("CoverName");
						temptEntity.url = temptObj
								.getString("CoverThumbnail_Small");
						temptEntity.bigUrl = temptObj
								.getString("CoverThumbnail");
						temptEntity.html = new String(temptObj.getString(
								"CoverHTML").getBytes(), "UTF-8");
						temptEntity.menu = new String(temptObj.getString(
								"MenuHtml").getBytes(), "UTF-8");
						// CoverSize is optional, but Height and Width are strings that must parse
						// as integers. A value like "12.5" fails the whole list.
						if (temptObj.has("CoverSize")) {
							JSONObject sizeObj = temptObj
									.getJSONObject("CoverSize");
							temptEntity.height = Integer.parseInt(sizeObj
									.getString("Height"));
							temptEntity.width = Integer.parseInt(sizeObj
									.getString("Width"));
						}
						list.add(temptEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	public static ArrayList<CoverModeEntity> getAllCoverModes(String result) {
		ArrayList<CoverModeEntity> list = new ArrayList<CoverModeEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArr = jsonObject.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						CoverModeEntity temptEntity = new CoverModeEntity();
						// Unlike getCoverModes, the category comes from each item's own
						// CoverFormatTypeStr string.
						temptEntity.categoryID = Integer.parseInt(temptObj
								.getString("CoverFormatTypeStr"));
						temptEntity.Id = temptObj.getInt("CoverId");
						temptEntity.name = temptObj.getString("CoverName");
						temptEntity.url = temptObj
								.getString("CoverThumbnail_Small");
						temptEntity.bigUrl = temptObj
								.getString("CoverThumbnail");
						temptEntity.html = new String(temptObj.getString(
								"CoverHTML").getBytes(), "UTF-8");
						temptEntity.menu = new String(temptObj.getString(
								"MenuHtml").getBytes(), "UTF-8");
						if (temptObj.has("CoverSize")) {
							JSONObject sizeObj = temptObj
									.getJSONObject("CoverSize");
							temptEntity.height = Integer.parseInt(sizeObj
									.getString("Height"));
							temptEntity.width = Integer.parseInt(sizeObj
									.getString("Width"));
						}
						list.add(temptEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * 获取编辑好的书
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<EditBookBean> getEditBookList(String result) {
		ArrayList<EditBookBean> list = new ArrayList<EditBookBean>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("list")) {
				JSONArray jsonArr = jsonObject.getJSONArray("list");
				if (null != jsonArr && jsonArr.length() > 0) {
					int arrlength = jsonArr.length();
					for (int i = 0; i < arrlength; i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						EditBookBean temptBean = new EditBookBean();
						// ebookId must hold an integer value. Anything else throws
						// NumberFormatException and the catch returns null.
						temptBean.id = Integer.parseInt(temptObj
								.getString("ebookId"));
						temptBean.name = temptObj.getString("name");
						temptBean.pubDate = temptObj.getString("publishTime");
						temptBean.pic = temptObj.getString("coverImgThumb");
						temptBean.image = temptObj.getString("coverImg");
						list.add(temptBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	public static ArrayList<VideoInfo> getLocalVideos(String result) {
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.has("data")) {
				JSONArray dataArr = resultObj.getJSONArray("data");
				if (null != dataArr && dataArr.length() > 0) {
					// Every listed key is required. isPublish is true only when the value is 1.
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject tempObj = dataArr.getJSONObject(i);
						VideoInfo temptVideo = new VideoInfo();
						temptVideo.bookId = tempObj.getString("bookId");
						temptVideo.videoName = tempObj.getString("videoName");
						temptVideo.curTime = tempObj.getLong("curTime");
						temptVideo.url = tempObj.getString("url");
						temptVideo.filePath = tempObj.getString("filePath");
						temptVideo.html = tempObj.getString("html");
						temptVideo.poster = tempObj.getString("poster");
						temptVideo.duration = tempObj.getInt("duration");
						temptVideo.size = tempObj.getInt("size");
						temptVideo.ebookId = tempObj.getString("ebookId");
						temptVideo.isPublish = (tempObj.getInt("isPublish") == 1 ? true
								: false);
						temptVideo.IsComplete = tempObj.getInt("IsComplete");
						list.add(temptVideo);
					}
					// newest first
					Collections.sort(list, new Comparator<VideoInfo>() {

						@Override
						public int compare(VideoInfo left, VideoInfo right) {
							return Long.compare(right.curTime, left.curTime);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	public static ArrayList<ArticleEntity> getLocalArticles(String result) {
		ArrayList<ArticleEntity> list = new ArrayList<ArticleEntity>();
		if (null == result || "".equals(result)) {
			return list;
		}
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.has("data")) {
				JSONArray dataArr = resultObj.getJSONArray("data");
				if (null != dataArr && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject tempObj = dataArr.getJSONObject(i);
						ArticleEntity temptArticle = new ArticleEntity();
						temptArticle.bookId = tempObj.getString("bookId");
						temptArticle.articleName = tempObj
								.getString("articleName");
						// intro is optional. An absent or empty intro leaves titleHtml as "",
						// never null.
						if (tempObj.has("intro")) {
							temptArticle.titleHtml = tempObj.getString("intro");
						}
						if (TextUtils.isEmpty(temptArticle.titleHtml)) {
							temptArticle.titleHtml = "";
						}
						temptArticle.curTime = tempObj.getLong("curTime");
						temptArticle.url = tempObj.getString("url");
						temptArticle.version = tempObj.getInt("version");
						temptArticle.drafttime = tempObj.getString("drafttime");
						temptArticle.filePath = tempObj.getString("filePath");
						temptArticle.ebookId = tempObj.getString("ebookId");
						temptArticle.isPublish = (tempObj.getInt("isPublish") == 1 ? true
								: false);
						temptArticle.IsComplete = tempObj
								.getInt("IsComplete");
						temptArticle.drafttime = tempObj.getString("drafttime");
						temptArticle.readnum = tempObj.getInt("readnum");
						temptArticle.tagIds = tempObj.getString("tagIds");
						temptArticle.imageUrls = tempObj
								.getString("imageUrls");
						// bookType is optional. A missing key is swallowed so the article is still
						// added, with bookType left at its default.
						try {
							temptArticle.bookType = tempObj
									.getString("bookType");
						} catch (Exception e) {
						}
						list.add(temptArticle);
					}
					// Newest first by curTime, as in getLocalVideos.
					Collections.sort(list, new Comparator<ArticleEntity>() {

						@Override
						public int compare(ArticleEntity left,
								ArticleEntity right) {
							return Long.compare(right.curTime, left.curTime);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<BookEntity> getLocalBooks(String returnJson) {
		ArrayList<BookEntity> lists = new ArrayList<BookEntity>();
		if (null == returnJson || "".equals(returnJson)) {
			return lists;
		}
		try {
			JSONObject jsonObj = new JSONObject(returnJson);
			if (jsonObj.has("data")) {
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						BookEntity bookEntity = new BookEntity();
						bookEntity.bookId = temptObj.getString("bookId");
						bookEntity.bookName = temptObj.getString("bookName");
						bookEntity.curTime = temptObj.getLong("curTime");
						bookEntity.ebookId = temptObj.getString("ebookId");
						bookEntity.classId = temptObj.getString("classId");
						bookEntity.className = temptObj.getString("className");
						bookEntity.epubUrl = temptObj.getString("epubUrl");
						bookEntity.version = temptObj.getInt("version");
						bookEntity.publishtime = temptObj.getString("publishtime");
						bookEntity.readnum = temptObj.getInt("readnum");
						bookEntity.isPublish = (temptObj.getInt("isPublish") == 1 ? true
								: false);
						bookEntity.drafttime = temptObj
								.getString("drafttime");
						bookEntity.IsComplete = temptObj.getInt("IsComplete");
						// summary is optional in the same way. A missing key leaves the field at
						// its default and only logs the trace.
						try {
							bookEntity.summary = temptObj.getString("summary");
						} catch (Exception e) {
							e.printStackTrace();
						}
						lists.add(bookEntity);
					}
					// Newest first by curTime, as in getLocalVideos.
					Collections.sort(lists, new Comparator<BookEntity>() {

						@Override
						public int compare(BookEntity left, BookEntity right) {
							return Long.compare(right.curTime, left.curTime);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lists;
	}

	/**
	 * Any failure returns null without logging.
	 */
	public static ChapterEntity getLocalChap(String result) {
		ChapterEntity chap = new ChapterEntity();
		try {
			JSONObject jsonObj = new JSONObject(result);
			chap.id = jsonObj.getString("id");
			chap.chapterName = jsonObj.getString("chapterName");
			chap.filePath = jsonObj.getString("filePath");
			chap.url = jsonObj.getString("url");
			chap.count = jsonObj.getInt("count");
			return chap;
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList<ChapterEntity> getLocalChapList(String returnJson) {
		ArrayList<ChapterEntity> lists = new ArrayList<ChapterEntity>();
		if (null == returnJson || "".equals(returnJson)) {
			return lists;
		}
		try {
			JSONObject jsonObj = new JSONObject(returnJson);
			if (jsonObj.has("data")) {
				JSONArray jsonArr = jsonObj.getJSONArray("data");
				if (null != jsonArr && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject temptObj = jsonArr.getJSONObject(i);
						ChapterEntity chapterEntity = new ChapterEntity();
						chapterEntity.id = temptObj.getString("id");
						chapterEntity.chapterName = temptObj
								.getString("chapterName");
						chapterEntity.filePath = temptObj
								.getString("filePath");
						chapterEntity.url = temptObj.getString("url");
						chapterEntity.count = temptObj.getInt("count");
						// isPending is stored as a string. "" or anything other than a
						// case-insensitive "true" gives false. A missing key makes getString
						// throw, and the outer catch then returns null for the whole list.
						chapterEntity.isPending = !TextUtils.isEmpty(temptObj
								.getString("isPending"))
								&& Boolean.parseBoolean(temptObj
										.getString("isPending"));
						// sList is optional. Absent leaves the field at its default, present but
						// empty gives an empty list.
						if (temptObj.has("sList")) {
							JSONArray sListArr = temptObj.getJSONArray("sList");
							ArrayList<SectionEntity> sectionList = new ArrayList<SectionEntity>();
							if (null != sListArr && sListArr.length() > 0) {
								int sListArrLength = sListArr.length();
								for (int j = 0; j < sListArrLength; j++) {
									JSONObject temptSectionObj = sListArr
											.getJSONObject(j);
									SectionEntity sectionEntity = new SectionEntity();
									sectionEntity.id = temptSectionObj
											.getString("id");
									sectionEntity.sectionName = temptSectionObj
											.getString("sectionName");
									sectionEntity.filePath = temptSectionObj
											.getString("filePath");
									sectionEntity.url = temptSectionObj
											.getString("url");
									sectionEntity.count = temptSectionObj
											.getInt("count");
									// Same string-to-boolean rule as the chapter flag above.
									sectionEntity.isPending = !TextUtils.isEmpty(temptSectionObj
											.getString("isPending"))
											&& Boolean.parseBoolean(temptSectionObj
													.getString("isPending"));
									sectionList.add(sectionEntity);
								}
							}
							chapterEntity.sList = sectionList;
						}

						lists.add(chapterEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lists;
	}
}
