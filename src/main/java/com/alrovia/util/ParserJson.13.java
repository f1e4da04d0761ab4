package com.alrovia.util;
import android.text.TextUtils;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.CouponBean;
import com.alrovia.bookeditor.ChapModeEntity;
import com.alrovia.bookeditor.FontAdapter;
import com.alrovia.bookeditor.FontEntity;
import com.alrovia.bookeditor.MusicEntity;
import com.alrovia.gift.GiftClass;
import com.alrovia.gift.GiftEntity;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers for server JSON replies. Most list parsers return an empty list for blank input
 * or a missing top-level key, and null when a needed field is missing or has the wrong type, so
 * callers must check for null.
 */
public class ParserJson {
	/** 背景音乐 搜索 music **/
	public static ArrayList<MusicEntity> getSearchMusic(String result) {
		ArrayList<MusicEntity> musicList = new ArrayList<MusicEntity>();
		if (result == null || "".equals(result)) {
			return musicList;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("data")) {
				return musicList;
			}
			Json = Json.getJSONObject("data");
			if (Json.has("onlineMusicList")
					&& (array = Json.getJSONArray("onlineMusicList")) != null
					&& array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					MusicEntity getMusic = new MusicEntity();
					getMusic.MusicName = json.getString("fileName");
					getMusic.MusicUrl = json.getString("url");
					getMusic.MusicSinger = json.getString("singername");
					musicList.add(getMusic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			musicList = null;
		}
		return musicList;
	}

	// 搜索图书数据
	public static ArrayList<BookBean> getSearchBooks(String result) {
		ArrayList<BookBean> bookList = new ArrayList<BookBean>();
		if (result == null || "".equals(result)) {
			return bookList;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("book")) {
				return bookList;
			}
			Json = Json.getJSONObject("book");
			if (Json.has("item") && (array = Json.getJSONArray("item")) != null
					&& array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					BookBean book = new BookBean();
					book.setId(json.getString("id"));
					book.setName(json.getString("name"));
					book.setPic(json.getString("pic"));
					book.setBgImg(json.getString("bgImg"));
					// The size may arrive with a fraction and is cut to an int, e.g. "12.7"
					// becomes 12.
					book.setSize((int) Double.parseDouble(json
							.getString("size")));
					book.setDownum(json.getString("downum"));
					// Thousands separators are stripped first, e.g. "1,299.50" becomes 1299.5.
					book.setPrice(Double.parseDouble(json.getString("price")
							.replace(",", "")));
					book.setDate(json.getString("date"));
					book.setPackageType(Integer.parseInt(json.getString("type")));
					// These two fields are optional. The book is still added without them. If
					// "makeTool" is missing, "pubDate" is not read either.
					try {
						book.setMakeTool(json.getString("makeTool"));
						book.setPubDate(json.getString("pubDate"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (json.has("isPrint")) {
						book.isPrint = json.getInt("isPrint");
					}
					if (json.has("coverAppTip")) {
						book.coverAppTip = json.getString("coverAppTip");
					}
					bookList.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bookList = null;
		}
		return bookList;
	}

	// 编辑器相关处理
	/** 页数据 **/
	public static ArrayList<ChapModeEntity> getChapModes(String json) {
		ArrayList<ChapModeEntity> chapModes = new ArrayList<ChapModeEntity>();
		if (json == null || "".equals(json)) {
			return chapModes;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(json);
			if (!Json.has("data")) {
				return chapModes;
			}
			// "data" must be an array here. An object or any other value makes the result null.
			array = Json.getJSONArray("data");
			if (array == null || array.length() <= 0) {
				return chapModes;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ChapModeEntity chapMode = new ChapModeEntity();
				chapMode.id = o.getInt("id");
				chapMode.title = o.getString("title");
				chapMode.categoryId = o.getString("categoryId");
				chapMode.categoryName = o.getString("categoryName");
				chapMode.orderId = o.getInt("orderId");
				chapMode.thumbnail = o.getString("thumbnail");
				chapMode.thumbnail_small = o.getString("thumbnail_small");
				// The bytes use the platform default charset and are then decoded as UTF-8.
				chapMode.html = new String(o.getString("html").getBytes(),
						"UTF-8");
				chapModes.add(chapMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			chapModes = null;
		}
		return chapModes;
	}

	/** 节数据 **/
	public static ArrayList<ChapModeEntity> getSectionModes(String json) {
		ArrayList<ChapModeEntity> chapModes = new ArrayList<ChapModeEntity>();
		if (json == null || "".equals(json)) {
			return chapModes;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(json);
			if (!Json.has("data")) {
				return chapModes;
			}
			array = Json.getJSONArray("data");
			if (array == null || array.length() <= 0) {
				return chapModes;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ChapModeEntity chapMode = new ChapModeEntity();
				chapMode.id = o.getInt("id");
				chapMode.title = o.getString("title");
				chapMode.categoryId = o.getString("categoryId");
				chapMode.categoryName = o.getString("categoryName");
				chapMode.orderId = o.getInt("orderId");
				chapMode.thumbnail = o.getString("thumbnail");
				chapMode.thumbnail_small = o.getString("thumbnail_small");
				chapMode.html = new String(o.getString("html").getBytes(),
						"UTF-8");
				// Every section must carry a "relation" object with both class ids, or the whole
				// list becomes null.
				chapMode.chapClassId = o.getJSONObject("relation").getInt(
						"chapClassId");
				chapMode.sectClassId = o.getJSONObject("relation").getInt(
						"sectClassId");
				chapModes.add(chapMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			chapModes = null;
		}
		return chapModes;
	}

	// 字库相关
	public static ArrayList<FontEntity> GetAllFonts(String result) {
		ArrayList<FontEntity> fontList = new ArrayList<FontEntity>();
		if (result == null || "".equals(result)) {
			return fontList;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("fontFamilys")) {
				return fontList;
			}
			array = Json.getJSONArray("fontFamilys");
			if (array == null || array.length() <= 0) {
				return fontList;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				FontEntity fontEntity = new FontEntity();
				fontEntity.Id = o.getInt("Id");
				fontEntity.Name = o.getString("Name");
				fontEntity.DownloadUrl = o.getString("DownloadUrl");
				fontEntity.Format = o.getString("Format");
				fontEntity.FontFamily = o.getString("FontFamily");
				// The preview image comes from the "DemoImg" key, not a key of the same name.
				fontEntity.PreviewImg = o.getString("DemoImg");
				// The state is 0 when FontAdapter.checkDownloadFont accepts the URL and 1
				// otherwise.
				if (FontAdapter.checkDownloadFont(fontEntity.DownloadUrl))
					fontEntity.fontState = 0;
				else
					fontEntity.fontState = 1;
				fontList.add(fontEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fontList = null;
		}
		return fontList;
	}

	/**
	 * 粘贴板的内容
	 */
	public static String[] getPasteHtml(String result) {

		// Never null. [0] holds the result code and [1] holds the text. Either stays null when its
		// key is absent or parsing fails.
		String[] msg = new String[2];
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("result")) {
				int re = Json.getInt("result");
				msg[0] = re + "";
				if (re == 1 && Json.has("htmlText")) {
					msg[1] = new String(Json.getString("htmlText").getBytes(),
							"UTF-8");
					// Entities are decoded before "<br>" is replaced, so an escaped break also
					// becomes a newline: "a&lt;br&gt;b" becomes "a<br>b" and then "a\nb". Single
					// quotes are removed last.
					msg[1] = msg[1].replace("&gt;", ">").replace("&lt;", "<")
							.replace("&quot;", "\"").replace("<br>", "\n")
							.replace("'", "");
				}

				if (re == -1 && Json.has("errMsg")) {
					msg[1] = new String(Json.getString("errMsg").getBytes(),
							"UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/** 获取优惠券 **/
	public static ArrayList<CouponBean> GetMyCouponForOrder(String result) {
		// Only JSONException is caught. It returns the coupons parsed so far, not null.
		// NumberFormatException from the date parsing reaches the caller.
		ArrayList<CouponBean> coupons = new ArrayList<CouponBean>();
		if (TextUtils.isEmpty(result)) {
			return coupons;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("result") != 1) {
				return coupons;
			}
			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				CouponBean bean = new CouponBean();
				JSONObject js = array.getJSONObject(i);
				JSONObject couponInfo = js.getJSONObject("couponInfo");
				if (couponInfo != null) {
					bean.id = couponInfo.getString("_Code");
					bean.type = couponInfo.getString("_CouponTypeCode");
					bean.userId = couponInfo.getString("_OwnUserId");
					// Any nonzero value counts as usable.
					bean.canUse = couponInfo.getDouble("_IsCanUse") != 0;
					bean.reason = couponInfo.getString("_NoCanUseReason");
				}

				JSONObject couponBatchInfo = js
						.getJSONObject("couponBatchInfo");
				if (couponBatchInfo != null) {
					// Every non-digit is removed before parsing, e.g. "x12y34" becomes 1234. A
					// minus sign is dropped too. A value with no digits makes parseLong fail.
					Pattern p = Pattern.compile("[^0-9]");
					bean.startTime = Long
							.parseLong(p.matcher(
									couponBatchInfo.getString("_UseStart"))
									.replaceAll("").trim());
					bean.endTime = Long.parseLong(p.matcher(
							couponBatchInfo.getString("_UseEnd")).replaceAll(
							"").trim());
					bean.xianJin = couponBatchInfo.getDouble("_MianZhi");
					bean.zheKou = couponBatchInfo.getDouble("_ZheKou");
					bean.man = couponBatchInfo.getDouble("_Man");
					bean.jian = couponBatchInfo.getDouble("_Jian");
				}
				coupons.add(bean);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return coupons;
	}

	/** 获取抵扣金额 **/
	public static String[] GetCouponCut(String result) {
		// The default pair is returned for blank input, and for parse failures that happen before
		// the code is read.
		String s[] = new String[] { "-1", "网络不给力哦，请稍后重试" };
		if (result == null || "".equals(result)) {
			return s;
		}
		try {
			JSONObject json = new JSONObject(result);
			int j = json.getInt("result");
			s[0] = String.valueOf(j);
			if (j == 1) {
				// The amount is the double's text, e.g. 5 becomes "5.0".
				s[1] = json.getDouble("couponCut") + "";
			} else {
				s[1] = json.getString("errMsg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	// 送礼相关
	/**
	 * 下载电子书获得的礼物Parse
	 */
	public static ArrayList<GiftEntity> BookGiftsParser(String result) {
		ArrayList<GiftEntity> giftEntitys = new ArrayList<GiftEntity>();
		if (TextUtils.isEmpty(result)) {
			return giftEntitys;
		}
		JSONArray array;
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("receiveGifts")) {
				return giftEntitys;
			}
			array = Json.getJSONArray("receiveGifts");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					GiftEntity gift = new GiftEntity();
					gift.UserID = json.getJSONObject("giftSender").getString(
							"UserID");
					// An empty open nickname falls back to the sender's "NickName".
					String userName = json.getString("sendOpenNickName");
					if (TextUtils.isEmpty(userName))
						userName = json.getJSONObject("giftSender").getString(
								"NickName");
					// When ToolsUtil.isMobile accepts the name, the characters at indexes 3 to 6
					// are replaced with "****", e.g. "12345678901" becomes "123****8901".
					if (ToolsUtil.isMobile(userName))
						userName = userName.replace(
								userName.substring(3, 7), "****");
					gift.UserName = userName;
					String UserHead = json.getString("sendOpenHeadPic");
					if (TextUtils.isEmpty(UserHead))
						UserHead = json.getJSONObject("giftSender").getString(
								"UserHead");
					gift.UserHead = UserHead;
					JSONObject ebookGift = json.getJSONObject("ebookGift");
					gift.Id = ebookGift.getInt("Id");
					gift.Name = ebookGift.getString("Name");
					gift.Quantifier = ebookGift.getString("Quantifier");
					gift.Price = ebookGift.getDouble("Price");
					gift.ThumbImg = ebookGift.getString("ThumbImg");
					gift.Img = ebookGift.getString("Img");
					gift.CategoryId = ebookGift.getInt("CategoryId");
					gift.IsCanConfigAnimate = ebookGift
							.getInt("IsCanConfigAnimate");
					gift.AnimateType = ebookGift.getString("AnimateType");
					gift.OrderId = ebookGift.getInt("OrderId");
					gift.TimeLen = ebookGift.getInt("TimeLen");
					giftEntitys.add(gift);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			giftEntitys = null;
		}
		return giftEntitys;
	}

	/**
	 * Returns the server's "recordCount", not the number of gifts. Any failure yields 0.
	 */
	public static int getBookGiftsNum(String result) {
		ArrayList<GiftEntity> giftEntitys = new ArrayList<GiftEntity>();
		int num = 0;
		if (TextUtils.isEmpty(result)) {
			return num;
		}
		try {
			JSONObject Json = new JSONObject(result);
			num = Json.getInt("recordCount");
		} catch (Exception e) {
		}
		return num;
	}

	/** 礼物种类 **/
	public static ArrayList<GiftClass> giftClassParser(String result) {
		ArrayList<GiftClass> giftlist = new ArrayList<GiftClass>();

		if (TextUtils.isEmpty(result))
			return giftlist;
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("list")) {
				JSONArray array = object.getJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						GiftClass gc = new GiftClass();
						gc.Id = json.getInt("Id");
						gc.Name = json.getString("Name");
						gc.GiftCount = json.getInt("GiftCount");
						gc.OrderId = json.getInt("OrderId");
						giftlist.add(gc);
					}
				}
			}
		} catch (Exception e) {
		}
		return giftlist;
	}

	/**
	 * 礼物Parse
	 */
	public static ArrayList<GiftEntity> getGiftsParser(String result) {
		ArrayList<GiftEntity> giftList = new ArrayList<GiftEntity>();
		JSONArray array;
		if (TextUtils.isEmpty(result)) {
			return giftList;
		}
		try {
			JSONObject Json = new JSONObject(result);
			if (!Json.has("gifts")) {
				return giftList;
			}
			array = Json.getJSONArray("gifts");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					GiftEntity gift = new GiftEntity();
					gift.Id = json.getInt("Id");
					gift.Name = json.getString("Name");
					gift.Quantifier = json.getString("Quantifier");
					gift.Price = json.getDouble("Price");
					gift.ThumbImg = json.getString("ThumbImg");
					gift.Img = json.getString("Img");
					gift.CategoryId = json.getInt("CategoryId");
					gift.IsCanConfigAnimate = json
							.getInt("IsCanConfigAnimate");
					gift.AnimateType = json.getString("AnimateType");
					gift.OrderId = json.getInt("OrderId");
					gift.TimeLen = json.getInt("TimeLen");
					giftList.add(gift);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			giftList = null;
		}
		return giftList;
	}

	/**
	 * Returns null for blank input, otherwise a three-element array: code, kind and detail.
	 */
	public static String[] getSendGiftResult(String result) {
		String[] msg = null;
		if (result == null || "".equals(result)) {
			return msg;
		}
		msg = new String[3];
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("result")) {
				int re = Json.getInt("result");
				msg[0] = re + "";
				if (re == -1) {
					msg[1] = "0";
					msg[2] = Json.getString("errMsg");
				}
				// Later checks overwrite earlier ones, so "orderNo" wins over "isYuE", which wins
				// over "giftPriceStatus". If none apply, [1] and [2] stay null.
				if (re == 1) {
					if (Json.has("giftPriceStatus")) {
						boolean istrue = Json.getBoolean("giftPriceStatus");
						if (istrue) {
							msg[1] = "1";
							msg[2] = "free";
						}
					}
					if (Json.has("isYuE")) {
						boolean istrue = Json.getBoolean("isYuE");
						if (istrue) {
							msg[1] = "1";
							msg[2] = "yue";
						}
					}
					if (Json.has("orderNo")) {
						msg[1] = "2";
						msg[2] = Json.getString("orderNo");
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Fills in and returns the caller's gf, which must not be null. Without a "receiveGift" key,
	 * sendSuccess keeps the value the caller set.
	 */
	public static GiftEntity getSendGift(String result, GiftEntity gf) {
		if (TextUtils.isEmpty(result)) {
			gf.sendSuccess = false;
			return gf;
		}
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("receiveGift")) {
				Json = Json.getJSONObject("receiveGift");
				String userName = Json.getString("sendOpenNickName");
				if (TextUtils.isEmpty(userName))
					userName = Json.getJSONObject("giftSender").getString(
							"NickName");
				if (ToolsUtil.isMobile(userName))
					userName = userName.replace(
							userName.substring(3, 7), "****");
				gf.UserName = userName;
				String UserHead = Json.getString("sendOpenHeadPic");
				if (TextUtils.isEmpty(UserHead))
					UserHead = Json.getJSONObject("giftSender").getString(
							"UserHead");
				gf.UserHead = UserHead;
				// This is set before "UserID" is read. A failure there resets it to false in the
				// catch block.
				gf.sendSuccess = true;
				gf.UserID = Json.getJSONObject("giftSender").getString("UserID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			gf.sendSuccess = false;
		}
		return gf;
	}

	/**
	 * Returns null for blank input. Otherwise [3] and [4] are filled only when payModel is
	 * "thirdPay".
	 */
	public static String[] getGiftOrder(String result) {
		// 0 result 1 paymodel 2 orderNo
		String[] msg = null;
		if (result == null || "".equals(result)) {
			return msg;
		}
		msg = new String[5];
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("result")) {
				int re = Json.getInt("result");
				msg[0] = re + "";
				if (msg[0].equals("1")) {
					msg[1] = Json.getString("payModel");
					msg[2] = Json.getString("orderNo");
					if (msg[1].equals("thirdPay")) {
						msg[3] = Json.getString("payCenterBusinessCode");
						msg[4] = Json.getString("payCenterToken");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Returns null for blank input or when "receiveGift" is absent. A failure midway returns the
	 * partly filled gift, not null.
	 */
	public static GiftEntity getReceiveGift(String result) {
		GiftEntity gift = null;
		if (TextUtils.isEmpty(result)) {
			return gift;
		}
		try {
			JSONObject Json = new JSONObject(result);
			if (Json.has("receiveGift")) {
				gift = new GiftEntity();
				Json = Json.getJSONObject("receiveGift");
				String userName = Json.getString("sendOpenNickName");
				if (TextUtils.isEmpty(userName))
					userName = Json.getJSONObject("giftSender").getString(
							"NickName");
				if (ToolsUtil.isMobile(userName))
					userName = userName.replace(
							userName.substring(3, 7), "****");
				gift.UserName = userName;
				String UserHead = Json.getString("sendOpenHeadPic");
				if (TextUtils.isEmpty(UserHead))
					UserHead = Json.getJSONObject("giftSender").getString(
							"UserHead");
				gift.UserHead = UserHead;
				gift.sendSuccess = true;
				gift.UserID = Json.getJSONObject("giftSender").getString(
						"UserID");
				JSONObject ebookGift = Json.getJSONObject("ebookGift");
				gift.Id = ebookGift.getInt("Id");
				gift.Name = ebookGift.getString("Name");
				gift.Quantifier = ebookGift.getString("Quantifier");
				gift.Price = ebookGift.getDouble("Price");
				gift.ThumbImg = ebookGift.getString("ThumbImg");
				gift.Img = ebookGift.getString("Img");
				gift.CategoryId = ebookGift.getInt("CategoryId");
				gift.IsCanConfigAnimate = ebookGift
						.getInt("IsCanConfigAnimate");
				gift.AnimateType = ebookGift.getString("AnimateType");
				gift.OrderId = ebookGift.getInt("OrderId");
				gift.TimeLen = ebookGift.getInt("TimeLen");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gift;
	}

	/** 获取电子书阅读器的安全域名列表 */
	public static ArrayList<String> GetEbookReaderSecurityDomain(String result) {
		// Blank input and parse failures return null. An absent "securityDomains" key returns an
		// empty list.
		ArrayList<String> arrayList = new ArrayList<>();
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("securityDomains")) {
				JSONArray jsonArray = json.getJSONArray("securityDomains");
				for (int i = 0; i < jsonArray.length(); i++) {
					arrayList.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arrayList;
	}
}
