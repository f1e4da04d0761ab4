package com.alrovia.util;
import android.content.Context;
import android.text.TextUtils;
import com.alrovia.SCApplication;
import com.alrovia.audioplayer.AudioEntity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ChildEntity;
import com.alrovia.bean.DataBean;
import com.alrovia.bean.GroupEntity;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.MyProductBean;
import com.alrovia.bean.PaperBookBean;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.bean.VideoBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.StatisticsEntity;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	/**
	 * Returns null when "list" is absent, and an empty list when the JSON does not parse. If one
	 * item is missing a key, the items before it are kept and parsing stops.
	 */
	public static ArrayList<MyProductBean> getVideoBuyList(String json) {
		ArrayList<MyProductBean> str = new ArrayList<MyProductBean>();
		JSONObject pj;
		try {
			pj = new JSONObject(json);
			if (pj.has("list")) {
				JSONArray list = pj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject video = list.getJSONObject(i);
					MyProductBean m = new MyProductBean();
					BookBean b = new BookBean();
					b.setId(video.getString("productUID"));
					b.setName(video.getString("productName"));
					b.setBigPic(video.getString("coverPic"));
					m.setEbookbean(b);
					str.add(m);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns null only for empty input. If a key is missing, the bean is returned partly filled,
	 * and packageType stays unset when the failure comes first.
	 */
	public static BookBean getQtInfo(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		BookBean b = new BookBean();
		JSONObject pj;
		try {
			pj = new JSONObject(json);
			b.setId(pj.getString("bookId"));
			b.setName(pj.getString("bookName"));
			b.setPackageType(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Writes the same keys getQtInfo reads. If book is null, the exception is caught and "{}" is
	 * returned.
	 */
	public static String getQtStr(BookBean book) {
		JSONObject qt = new JSONObject();
		try {
			qt.put("bookId", book.getId());
			qt.put("bookName", book.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qt.toString();
	}

	public static ArrayList<HistoryEntity> getLocalHistoryList(Context context,
			String json) {
		// One malformed entry stops the loop. Entries before it are still returned.
		ArrayList<HistoryEntity> list = new ArrayList<HistoryEntity>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject history = array.getJSONObject(i);
				HistoryEntity entity = new HistoryEntity();
				entity.chapId = history.getString("chapId");
				// chapName defaults to "" while mode keeps the entity default. Every other key is
				// required.
				entity.chapName = history.has("chapName") ? history
						.getString("chapName") : "";
				entity.productId = history.getString("productId");
				entity.productType = history.getInt("productType");
				entity.userId = history.getString("userId");
				entity.startTime = history.getLong("startTime");
				entity.endTime = history.getLong("endTime");
				entity.percent = history.getDouble("percent");
				entity.total = history.getInt("total");
				entity.progress = history.getInt("progress");
				if (history.has("mode")) {
					entity.mode = history.getString("mode");
				}
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * An absent "audioList" key gives an empty list, never null.
	 */
	public static ArrayList<AudioEntity> getAudioList(String json) {
		ArrayList<AudioEntity> list = new ArrayList<AudioEntity>();
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("audioList")) {
				JSONArray array = object.getJSONArray("audioList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject a = array.getJSONObject(i);
					AudioEntity e = new AudioEntity();
					e._Title = a.getString("_Title");
					e._Id = a.getInt("_Id");
					e._SrcUrl = a.getString("_SrcUrl");
					e._LrcUrl = a.getString("_LrcUrl");
					e._AdImageUrl = a.getString("_AdImageUrl");
					e._AdUrl = a.getString("_AdUrl");
					list.add(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static StatisticsEntity getTongJi(String json) {
		StatisticsEntity entity = null;
		try {
			JSONObject pj = new JSONObject(json);
			// Null unless status is 1. The entity is created before its fields, so a missing count
			// returns it partly filled.
			if (pj.has("status") && pj.getInt("status") == 1) {
				entity = new StatisticsEntity();
				entity.errorMost = pj.getString("errorMost");
				entity.totalCount = pj.getInt("totalCount");
				entity.totalCountSelf = pj.getInt("totalCountSelf");
				entity.errorCount = pj.getInt("errorCount");
				entity.errorCountSelf = pj.getInt("errorCountSelf");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static PaperBookBean GetPaperBook(String json) {
		PaperBookBean bean = null;
		try {
			JSONObject bj = new JSONObject(json);

			if (bj.has("book")) {
				bean = new PaperBookBean();
				JSONObject b = bj.getJSONObject("book");
				// Numeric ids and editions are stored as strings, so 42 becomes "42". A
				// non-numeric value aborts the whole book.
				bean.tushuId = b.getInt("_BookID") + "";
				bean.author = b.getString("_Author");
				bean.publish = b.getString("_Publisher");
				bean.bookNo = b.getString("_BookNo");
				bean.version = b.getInt("_EditionNum") + "";
				try {
					// Every non-digit is stripped, so "2015-06-01" becomes 20150601. If no digits
					// remain, parseLong throws. The inner catch then leaves pubDate unset but
					// keeps the bean.
					Pattern pt = Pattern.compile("[^0-9]");
					bean.pubDate = (long) Long.parseLong(pt
							.matcher(b.getString("_ProductDate"))
							.replaceAll("").trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	public static QTDetailEntity qtDetailParser(String json, boolean isDowned) {
		if (TextUtils.isEmpty(json))
			return null;
		QTDetailEntity q = null;
		JSONObject jObject;
		JSONArray books;
		try {
			jObject = new JSONObject(json);
			// Any response whose result is not exactly 1 yields null, not an empty entity.
			if (jObject.has("result") && jObject.getInt("result") == 1) {
				books = jObject.getJSONArray("books");
			} else
				return null;
			q = new QTDetailEntity();
			if (jObject.has("categoryType")) {
				q.categoryType = jObject.getString("categoryType");
			}
			if (jObject.has("dianZiBanServiceDesc")) {
				q.bookDesc = jObject.getString("dianZiBanServiceDesc");
			}
			if (jObject.has("daYinBanServiceDesc")) {
				q.printDesc = jObject.getString("daYinBanServiceDesc");
			}
			JSONObject group;
			GroupEntity mGroupEntity;
			JSONArray children;
			JSONObject child;
			ChildEntity mChildEntity;
			for (int i = 0; i < books.length(); i++) {
				group = books.getJSONObject(i);
				mGroupEntity = new GroupEntity();
				mGroupEntity.title = group.getString("type_title");
				mGroupEntity.description = ToolsUtil.unEscapeHtml(group
						.getString("type_description"));
				children = group.getJSONArray("books");
				for (int j = 0; j < children.length(); j++) {
					child = children.getJSONObject(j);
					mChildEntity = new ChildEntity();
					mChildEntity.platnum = child.getString("platnum");
					BookBean b;
					VideoBean v;
					switch (mChildEntity.platnum) {
					// "-1" counts toward ebookNum and "-3" toward tkNum. Either one marks the
					// whole detail as hasYuShou.
					case "-1":
					case "-3":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						mChildEntity.bookBean = b;
						if ("-3".equals(mChildEntity.platnum)) {
							q.tkNum++;
						} else {
							q.ebookNum++;
						}
						if (!q.hasYuShou) {
							q.hasYuShou = true;
						}
						break;
					case "1":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setSize(Integer.parseInt(child.getString("size")));
						b.setDownum(child.getString("downNum"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						b.setVersion(Integer.parseInt(child
								.getString("version")));
						// The host in book_file is rewritten before storage, so callers only see
						// the rewritten address.
						b.setBook_file(child.getString("book_file").replace(
								"files.host.example", "books.host.example"));
						b.setInfo(child.getString("abstract"));
						b.setCatalogUrl(child.getString("dir"));
						if(child.has("isZhenTiHuiBian"))
						{
							b.isZhenTiHuiBian=child.getInt("isZhenTiHuiBian");
						}
						// Parsing has a side effect: each book flagged 1 is written to SharedUtil
						// before the entity is returned.
						if(b.isZhenTiHuiBian==1){
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, b.getId(),
									"-1");
						}
						mChildEntity.bookBean = b;
						q.ebookNum++;
						break;
					case "2":
						// Here continue targets the inner for loop, not the switch, so unless
						// isDowned is true a "2" entry is never added to the group.
						if (!isDowned)
							continue;

						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						mChildEntity.bookBean = b;
						break;
					case "chap":
					case "course":
						v = new VideoBean();
						v.setCourseName(child.getString("name"));
						v.setCourseOrderId(child.getString("id"));
						if (child.has("time"))
							v.setSeconds((int) Math.ceil((double) TimeUtil
									.getStringTimeToSecond(child
											.getString("time")) / 1000));
						ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
						if (child.has("chapList")) {
							JSONArray chapList = child.getJSONArray("chapList");
							for (int k = 0; k < chapList.length(); k++) {
								VideoBean video = new VideoBean();
								JSONObject chap = chapList.getJSONObject(k);
								video.setId(chap.getString("ChapUID"));
								video.setName(chap.getString("Name"));
								video.setvTime(chap.getString("Interval"));
								video.setvSize(chap.getInt("Size"));
								video.setVideoUrl(chap.getString("ChapFileName"));
								videos.add(video);
							}
						} else if (child.has("chap")) {
							JSONObject chap = child.getJSONObject("chap");
							VideoBean video = new VideoBean();
							video.setId(chap.getString("ChapUID"));
							video.setName(chap.getString("Name"));
							video.setvTime(chap.getString("Interval"));
							video.setvSize(chap.getInt("Size"));
							video.setVideoUrl(chap.getString("ChapFileName"));
							videos.add(video);
							// With a single chap, its Interval replaces any value already set from
							// "time".
							v.setSeconds((int) Math.ceil((double) TimeUtil
									.getStringTimeToSecond(chap
											.getString("Interval")) / 1000));
						}
						v.setVedios(videos);
						mChildEntity.videoBean = v;
						// videoNum counts individual chapters, so a course with three chapters
						// adds 3.
						q.videoNum += videos.size();
						q.videoSeconds += v.getSeconds();
						break;
					case "file":
						DataBean o = new DataBean();
						o.dataUID = child.getString("id");
						o.title = child.getString("name");
						o.fileUrl = child.getString("downUrl");
						mChildEntity.dataBean = o;
						break;
					case "3":
						OffLineTikuBean bean = new OffLineTikuBean();
						bean.setQuestionID(child.getString("id"));
						bean.setQuestionName(child.getString("name"));
						bean.setQuestionImage(child.getString("pic"));
						// The size goes through Double and back to String, so "12" is stored as
						// "12.0". A non-numeric size throws.
						bean.setQuestionSize(String.valueOf(Double.parseDouble(child
								.getString("size"))));
						bean.setPrice(child.getString("price"));
						bean.setAllProgress("0");
						bean.setProgress("0");
						bean.setIsBuy("0");
						bean.setDownloadState("0");
						bean.setAbstractUrl(child.getString("abstract"));
						bean.setCatalogUrl(child.getString("dir"));
						mChildEntity.tkBean = bean;
						q.tkNum ++;
						break;
					default:
						break;
					}
					mGroupEntity.children.add(mChildEntity);
				}
				q.groups.add(mGroupEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return q;
	}
	/**
	 * 解析按章节文件夹（chapFolder）分组的目录
	 */
	public static QTDetailEntity qtDetailParserNew(String json,
			boolean isDowned) {
		if (TextUtils.isEmpty(json))
			return null;
		QTDetailEntity q = null;
		JSONObject jObject;
		JSONArray books;
		try {
			jObject = new JSONObject(json);
			if (jObject.has("result") && jObject.getInt("result") == 1) {
				books = jObject.getJSONArray("list");
			} else
				return null;
			q = new QTDetailEntity();
			if (jObject.has("categoryType")) {
				q.categoryType = jObject.getString("categoryType");
			}
			if (jObject.has("dianZiBanServiceDesc")) {
				q.bookDesc = jObject.getString("dianZiBanServiceDesc");
			}
			if (jObject.has("daYinBanServiceDesc")) {
				q.printDesc = jObject.getString("daYinBanServiceDesc");
			}
			JSONObject group;
			GroupEntity mGroupEntity;
			JSONArray children;
			JSONObject child;
			ChildEntity mChildEntity;
			for (int i = 0; i < books.length(); i++) {
				group = books.getJSONObject(i);
				mGroupEntity = new GroupEntity();
				// Without chapFolder, the group keeps the default title and description from
				// GroupEntity.
				if (group.has("chapFolder")) {
					JSONObject chapFolder = group.getJSONObject("chapFolder");
					mGroupEntity.title = JsonUtil.getObjValue(chapFolder,
							"_Name", "");
					mGroupEntity.description = ToolsUtil
							.unEscapeHtml(JsonUtil.getObjValue(chapFolder,
									"_Remark", ""));
				}
				children = group.getJSONArray("books");
				for (int j = 0; j < children.length(); j++) {
					child = children.getJSONObject(j);
					mChildEntity = new ChildEntity();
					mChildEntity.platnum = child.getString("platnum");
					BookBean b;
					switch (mChildEntity.platnum) {
					case "-1":
					case "-3":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						mChildEntity.bookBean = b;
						if ("-3".equals(mChildEntity.platnum)) {
							q.tkNum++;
						} else {
							q.ebookNum++;
						}
						if (!q.hasYuShou) {
							q.hasYuShou = true;
						}
						break;
					case "1":
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setSize(Integer.parseInt(child.getString("size")));
						b.setDownum(child.getString("downNum"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						b.setVersion(Integer.parseInt(child
								.getString("version")));
						b.setBook_file(child.getString("book_file").replace(
								"files.host.example", "books.host.example"));
						b.setInfo(child.getString("abstract"));
						b.setCatalogUrl(child.getString("dir"));
						if(child.has("isZhenTiHuiBian"))
						{
							b.isZhenTiHuiBian=child.getInt("isZhenTiHuiBian");
						}
						if(b.isZhenTiHuiBian==1){
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, b.getId(),
									"-1");
						}
						mChildEntity.bookBean = b;
						q.ebookNum++;
						break;
					case "2":
						// This continue skips the inner for loop iteration, so a "2" entry is
						// dropped from the group entirely unless isDowned is true.
						if (!isDowned)
							continue;
						b = new BookBean();
						b.setId(child.getString("id"));
						b.setName(child.getString("name"));
						b.setPic(child.getString("small_pic"));
						b.setBigPic(child.getString("pic"));
						b.setPrice(Double.parseDouble(child.getString("price")));
						mChildEntity.bookBean = b;
						break;
					case "3":
						OffLineTikuBean bean = new OffLineTikuBean();
						bean.setQuestionID(child.getString("id"));
						bean.setQuestionName(child.getString("name"));
						bean.setQuestionImage(child.getString("pic"));
						bean.setQuestionSize(String.valueOf(Double.parseDouble(child
								.getString("size"))));
						bean.setPrice(child.getString("price"));
						bean.setAllProgress("0");
						bean.setProgress("0");
						bean.setIsBuy("0");
						bean.setDownloadState("0");
						bean.setAbstractUrl(child.getString("abstract"));
						bean.setCatalogUrl(child.getString("dir"));
						mChildEntity.tkBean = bean;
						q.tkNum++;
						break;
					case "chap":
					case "course":
						/*视频条目直接保存原始json，时长累加到videoSeconds*/
						mChildEntity.platnum="videoNew";
						mChildEntity.newVideo=child;
						q.videoNum++;
						// A missing "interval" passes an empty string to TimeUtil. The result is
						// divided by 1000 and rounded up, so 90500 adds 91.
						q.videoSeconds += (int) Math.ceil((double) TimeUtil
								.getStringTimeToSecond(JsonUtil.getObjValue(child, "interval", "")) / 1000);
						break;
					case "file":
						DataBean o = new DataBean();
						o.dataUID = child.getString("id");
						o.title = child.getString("name");
						o.fileUrl = child.getString("downUrl");
						mChildEntity.dataBean = o;
						break;
					default:
						break;
					}
					mGroupEntity.children.add(mChildEntity);
				}
				q.groups.add(mGroupEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return q;
	}
}
