package com.alrovia.util;

import android.text.TextUtils;
import com.alrovia.bean.ArticleBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.OpenBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.hudong.CollectionBean;
import com.alrovia.hudong.ContactBean;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn JSON response strings into bean objects and simple
 * values.
 */
public class ParserJson {

	/**
	 * Returns null unless result is 1 and both imageUrl and smallImageUrl are present.
	 */
	public static HeadBean getHeadBean(String response) {
		if (response != null && !"".equals(response)) {
			HeadBean headbean = new HeadBean();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("result") == 1) {
					headbean.setImageUrl(json.getString("imageUrl"));
					headbean.setSmallUrl(json.getString("smallImageUrl"));
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return headbean;
		} else {
			return null;
		}
	}

	/**
	 * Returns null for empty input, unparsable JSON, or a missing city.
	 */
	public static String getCity(String response) {
		try {
			if (TextUtils.isEmpty(response)) {
				return null;
			}
			JSONObject json = new JSONObject(response);
			return json.getString("city");
		} catch (Exception e) {
			return null;
		}
	}

	public static LivingResult getLiveCourse(String response) {
		if (response == null) {
			return null;
		}
		LivingResult result = new LivingResult();
		// Result stays -1 unless the response parses and its Result is 1.
		result.Result = -1;
		int resultCode = -1;
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			resultCode = json.getInt("Result");
		} catch (Exception e) {
		}
		if (resultCode == 1) {
			result.Result = resultCode;
			JSONObject jsData = null;
			try {
				jsData = json.getJSONObject("Data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				result.CourseUrl = jsData.getString("CourseUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.Status = jsData.getInt("Status");
			} catch (JSONException e) {
			}

			// Only Status 2 carries a lowercase "data" array. Only its first element is used for
			// the head image, and an empty array leaves headUrl unset.
			if (result.Status == 2) {
				JSONArray jsArray = null;
				try {
					jsArray = jsData.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsArray != null) {
					JSONObject jsObj = null;
					try {
						jsObj = (JSONObject) jsArray.get(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (jsObj != null) {
						try {
							result.headUrl = jsObj.getString("HeadUrl");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return result;
		} else {
			result.CourseUrl = null;
		}
		return result;
	}

	public static LivingResult getLiveCourse2(String response) {
		if (response == null) {
			return null;
		}
		LivingResult result = new LivingResult();
		// Status starts at 0. It changes only for Result -1 (set to -1) or for Result 1 (taken
		// from Data).
		result.Status = 0;
		int resultCode = -1;

		JSONObject json = null;
		try {
			json = new JSONObject(response);
			resultCode = json.getInt("Result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A Result of -1 carries a plain message string in Data instead of an object. Status -1
		// and desc mark that case for callers.
		if (resultCode == -1) {
			try {
				String dataStr = json.getString("Data");
				result.Status = -1;
				result.desc = dataStr;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resultCode == 1) {
			JSONObject jsData = null;
			try {
				jsData = json.getJSONObject("Data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Each field is read in its own try, so a missing key leaves only that field at its
			// default and the rest are still filled.
			try {
				result.Status = jsData.getInt("Status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.liveCourseId = jsData.getLong("LiveCourseId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.vhallLiveId = jsData.getLong("VHallLiveId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.genderSex = jsData.getString("Sex");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.age = jsData.getInt("HowOld");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.telPhone = jsData.getString("Tel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.livingStartTime = jsData.getString("StartTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.livingName = jsData.getString("Name");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				result.livingUrl = jsData.getString("CourseUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * True only when result is exactly 1. Any parse failure gives false.
	 */
	public static boolean getAddNotesResult(String data) {
		Logger.i("getAddNotesResult", data);
		int code = 0;
		try {
			JSONObject json = new JSONObject(data);
			code = json.getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (code == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns an empty list when result is not 1 or there are no items. Returns null for empty
	 * input or when any item lacks a field, so one bad item drops the whole list.
	 */
	public static ArrayList<CollectionBean> getColletList(String response) {
		if (response != null && !"".equals(response)) {
			ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("result") == 1) {
					// Every item gets the same total, taken from book.count, which is the overall
					// record count and not the size of this page.
					int c = json.getJSONObject("book").getInt("count");
					JSONArray book = json.getJSONObject("book").getJSONArray("item");
					if (book.length() > 0) {
						for (int i = 0; i < book.length(); i++) {
							JSONObject bookJson = book.getJSONObject(i);
							CollectionBean cb = new CollectionBean();
							cb.setTotal(c);
							cb.setBookId(String.valueOf(bookJson.getInt("id")));
							cb.setBookName(bookJson.getString("name"));
							cb.setPic(bookJson.getString("pic"));
							cb.setBgPic(bookJson.getString("bgImg"));
							cb.setSize((float) bookJson.getDouble("size"));
							cb.setDownNum(bookJson.getInt("downum"));
							cb.setPrice(bookJson.getDouble("price"));
							cb.setDate(bookJson.getString("date"));
							cb.setPubDate(bookJson.getString("pubDate"));
							cb.setBookType(bookJson.getInt("type"));
							cb.setTypeName(bookJson.getString("typename"));
							cb.setNoRec(bookJson.getInt("noRec"));
							list.add(cb);
						}
					}
				}
			} catch (Exception e) {
				return null;
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * -1 means empty or unparsable input. Any other value is the server's result code as sent, so
	 * a server -1 looks the same as a failure.
	 */
	public static int parseCollectState(String response) {
		int result = -1;
		if (response == null || "".equals(response)) {
			return result;
		}
		try {
			JSONObject json = new JSONObject(response);
			result = json.getInt("result");
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public static int parseAddCollectState(String data) {
		int r_code = -1;
		if (data == null || "".equals(data)) {
			return r_code;
		}
		try {
			JSONObject json = new JSONObject(data);
			r_code = json.getInt("result");
		} catch (Exception e) {
			return r_code;
		}
		return r_code;
	}

	public static int parseDeleteCollectState(String data) {
		int r_code = -1;
		if (data == null || "".equals(data)) {
			return r_code;
		}
		try {
			JSONObject json = new JSONObject(data);
			r_code = json.getInt("result");
		} catch (Exception e) {
			return r_code;
		}
		return r_code;
	}

	/**
	 * The map holds two kinds of keys. "UserEmail" and "UserMobile" map to beans that carry only
	 * the email or the mobile. Every other key is an OpenUserType written as a decimal string,
	 * such as "2". The result is an empty map when status is not 1, and null on any bad field.
	 */
	public static Map<String, OpenBean> getThirdOpenedl(String response) {
		if (response != null && !"".equals(response)) {
			Map<String, OpenBean> map = new HashMap<String, OpenBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("status") == 1) {
					JSONArray jsonArr = json.getJSONObject("data").getJSONArray("thirdOpenClasses");
					String email = json.getJSONObject("data").getString("UserEmail");
					OpenBean open = new OpenBean();
					open.setEmail(email);
					map.put("UserEmail", open);
					String mobile = json.getJSONObject("data").getString("UserMobile");
					OpenBean o = new OpenBean();
					o.setMobile(mobile);
					map.put("UserMobile", o);
					if (jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject bookJson = jsonArr.getJSONObject(i);
							OpenBean ob = new OpenBean();
							ob.setOpenType(bookJson.getInt("OpenUserType"));
							// Bound only when IsOpen reads exactly "true". A JSON boolean true
							// also reads back as "true" through getString.
							ob.setBind(bookJson.getString("IsOpen").equals("true") ? true : false);
							// A non-numeric CT throws NumberFormatException, and the outer catch
							// turns that into a null result for the whole call.
							ob.setBindNum(Integer.parseInt(bookJson.getString("CT")));
							// A repeated OpenUserType overwrites the earlier entry.
							map.put(String.valueOf(bookJson.getInt("OpenUserType")), ob);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return map;
		}
		return null;
	}

	/**
	 * str[0] is the status as text. str[1] is filled only when status is 0. A parse failure still
	 * returns the array, with both slots null.
	 */
	public static String[] ThirdOpenedChange(String response) {
		if (response != null && !"".equals(response)) {
			String[] str = new String[2];
			try {
				JSONObject json = new JSONObject(response);
				int status = json.getInt("status");
				str[0] = String.valueOf(status);
				if (status == 0) {
					str[1] = json.getString("err");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}
		return null;
	}

	public static ArrayList<ContactBean> getBindUsers(String response) {
		if (response != null && !"".equals(response)) {
			ArrayList<ContactBean> list = new ArrayList<ContactBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("status") == 1) {
					JSONArray bookJson = json.getJSONArray("data");
					if (bookJson.length() > 0) {
						for (int i = 0; i < bookJson.length(); i++) {
							JSONObject bookJson2 = bookJson.getJSONObject(i);
							ContactBean cb = new ContactBean();
							cb.setPhoto(bookJson2.getString("UserHead"));
							cb.setOpenid(bookJson2.getString("OpenID"));
							cb.setContactName(bookJson2.getString("OpenNickName"));
							cb.setUserid(bookJson2.getString("UserID"));
							cb.setNickname(bookJson2.getString("NickName"));
							// Every bound user gets the same fixed relation label.
							cb.setRelation("未添加");
							list.add(cb);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}
		return null;
	}

	public static String getYue(String data) {
		// The balance is always returned with two decimals, for example 12.5 becomes "12.50".
		// "0.00" comes back for empty input, a parse failure or a status other than 1. The
		// separators follow the default locale.
		String dStr = new DecimalFormat("#0.00").format(0);
		if (TextUtils.isEmpty(data)) {
			return dStr;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("status") == 1) {
				double d = json.getDouble("data");
				dStr = new DecimalFormat("#0.00").format(d);
			}
		} catch (Exception e) {
		}
		return dStr;
	}

	public static ArrayList<ArticleBean> getArticleList(String response) {
		if (response != null && !"".equals(response)) {
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("result") == 1) {
					// The total comes from page.RecordCount and is copied onto every article.
					int c = json.getJSONObject("page").getInt("RecordCount");
					JSONArray book = json.getJSONArray("talks");
					if (book.length() > 0) {
						for (int i = 0; i < book.length(); i++) {
							JSONObject bookJson = book.getJSONObject(i);
							ArticleBean cb = new ArticleBean();
							cb.setTotal(c);
							cb.setTalkID(String.valueOf(bookJson.getInt("talkID")));
							cb.setProductName(bookJson.getString("productName"));
							cb.setCutOut(bookJson.getString("cutOut"));
							cb.setMediaUrl(bookJson.getString("mediaUrl"));
							cb.setTalkTime(bookJson.getString("talkTime"));
							JSONArray butJsonArr2 = bookJson.getJSONArray("mediaImgList");
							ArrayList<String> ls = new ArrayList<String>();
							// A non-empty mediaUrl is placed first in the image list, ahead of the
							// entries from mediaImgList.
							if (cb.getMediaUrl() != null && !cb.getMediaUrl().equals("")) {
								ls.add(cb.getMediaUrl());
							}
							if (butJsonArr2.length() > 0) {
								for (int j = 0; j < butJsonArr2.length(); j++) {
									ls.add(butJsonArr2.getString(j));
								}
							}
							cb.setImages(ls);
							cb.setMediaFrom(bookJson.getString("mediaFrom"));
							cb.setMediaType(bookJson.getString("mediaType"));
							cb.setTab(bookJson.getString("mediaTypeDisplayName"));
							list.add(cb);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		} else {
			return null;
		}
	}

	public static FriendSpeakBean getFriendSpeakBean(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		} else {
			FriendSpeakBean pb = new FriendSpeakBean();
			try {
				JSONObject json = new JSONObject(data);
				// A result other than 1 returns an empty bean, not null.
				if (json.getInt("result") == 1) {
					JSONObject talk = json.getJSONObject("talk");
					pb.setTalkID(String.valueOf(talk.getInt("talkID")));
					pb.setTalkTarget(String.valueOf(talk.getInt("talkTarget")));
					pb.setTalkType(talk.getString("talkType"));
					pb.setTalkTime(talk.getString("talkTime"));
					pb.setDevice(talk.getString("device"));
					pb.setContent(talk.getString("content"));
					JSONArray imgs = talk.getJSONArray("images");
					ArrayList<String> ls = new ArrayList<String>();
					if (imgs.length() > 0) {
						for (int i = 0; i < imgs.length(); i++) {
							JSONObject img = imgs.getJSONObject(i);
							// Each image is stored as one string, "large,small", joined by a
							// comma. Readers split on that comma, so a URL that contains a comma
							// would split in the wrong place.
							ls.add(img.getString("ImageUrl") + "," + img.getString("SmallImageUrl"));
						}
					}
					pb.setImages(ls);
					JSONArray replies = talk.getJSONArray("replies");
					ArrayList<ReplyBean> rls = new ArrayList<ReplyBean>();
					if (replies.length() > 0) {
						for (int k = 0; k < replies.length(); k++) {
							JSONObject rep = replies.getJSONObject(k);
							ReplyBean r2 = new ReplyBean();
							JSONArray replyImgs = rep.getJSONArray("Images");
							ArrayList<String> rIls = new ArrayList<String>();
							if (replyImgs.length() > 0) {
								for (int j = 0; j < replyImgs.length(); j++) {
									JSONObject rimg = replyImgs.getJSONObject(j);
									rIls.add(rimg.getString("ImageUrl") + ","
											+ rimg.getString("SmallImageUrl"));
								}
							}
							r2.setImages(rIls);
							r2.setReplyType(String.valueOf(rep.getInt("ReplyType")));
							r2.setID(String.valueOf(rep.getString("ID")));
							r2.setTalkID(String.valueOf(rep.getString("TalkID")));
							r2.setParentID(String.valueOf(rep.getString("ParentID")));
							r2.setReplyContent(rep.getString("ReplyContent"));
							r2.setReplyTimeString(rep.getString("ReplyTimeString"));
							r2.setReplyUserType(String.valueOf(rep.getString("ReplyUserType")));
							r2.setUserID(String.valueOf(rep.getString("UserID")));
							// nicknames that look like mobile numbers are shown as "guest"
							String repnickName = rep.getString("NickName");
							repnickName = ToolsUtil.checkMobile(repnickName) ? "游客" : repnickName;
							r2.setNickName(repnickName);
							r2.setUserHead(rep.getString("UserHead"));
							String tononickName = rep.getString("ToNickName");
							// The reply target's nickname is masked by the same mobile-number
							// rule.
							tononickName = ToolsUtil.checkMobile(tononickName) ? "游客" : tononickName;
							r2.setToNickName(tononickName);
							rls.add(r2);
						}
						// Replies are sorted by ID as an integer, ascending, so "10" comes after
						// "9". Any ID that doesn't parse as an int compares equal to everything,
						// and because the sort is stable those replies keep their server order
						// relative to each other.
						Collections.sort(rls, new Comparator<ReplyBean>() {
							@Override
							public int compare(ReplyBean lhs, ReplyBean rhs) {
								try {
									return Integer.valueOf(lhs.getID()).compareTo(Integer.valueOf(rhs.getID()));
								} catch (NumberFormatException e) {
									return 0;
								}
							}
						});
					}
					pb.setReplies(rls);
					pb.setGood(talk.getInt("good"));
					pb.setBad(talk.getInt("bad"));
					pb.setUserID(String.valueOf(talk.getInt("userID")));
					String nickName = talk.getString("nickName");
					// The author's nickname is masked by the same mobile-number rule.
					nickName = ToolsUtil.checkMobile(nickName) ? "游客" : nickName;
					pb.setNickName(nickName);
					pb.setUserHead(talk.getString("userHead"));
					pb.setProductPlat(String.valueOf(talk.getInt("productPlat")));
					pb.setProductID(String.valueOf(talk.getInt("productID")));
					pb.setProductName(talk.getString("productName"));
					pb.setCutOut(talk.getString("cutOut"));
					pb.setPage(String.valueOf(talk.getInt("page")));
					pb.setAddress(talk.getString("Address"));
					pb.setPaperID(talk.getString("paperID"));
					pb.setQuestionID(talk.getString("questionID"));
					pb.setMediaUrl(talk.getString("mediaUrl"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return pb;
		}
	}
}
