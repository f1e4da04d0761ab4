package com.alrovia.util;

import android.text.TextUtils;

import com.zenlavia.PlugEntity;
import com.alrovia.AutoEntity;
import com.alrovia.SCApplication;
import com.alrovia.bean.MakeListEntity;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bean.ModeTypeBean;
import com.alrovia.bean.NewsEntity;
import com.alrovia.bean.PaperBookBean;
import com.alrovia.bean.ProductBean;
import com.alrovia.bean.RightEntity;
import com.alrovia.bean.ShopEntity;
import com.alrovia.bookeditor.TitleBgEntity;
import com.alrovia.bookeditor.VideoInfo;
import com.alrovia.unicom.PackageEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析工具类
 */
public class ParserJson
{

	/**
	 * Each "data" element becomes one "Upload" entry; an empty body, invalid JSON or a missing
	 * "data" key gives an empty list, never null.
	 */
	public static ArrayList<MakeListEntity> getUploadVideos(String body)
	{
		ArrayList<MakeListEntity> lstMake = new ArrayList<MakeListEntity>();
		if(TextUtils.isEmpty(body)) return lstMake;

		try
		{
			JSONObject json = new JSONObject(body);
			if(!json.has("data")) return lstMake;

			JSONArray jArray = json.getJSONArray("data");
			for(int i = 0; i < jArray.length(); i++)
			{
				JSONObject object = (JSONObject)jArray.get(i);
				VideoInfo newVideo = new VideoInfo();

				if(object.has("video"))
				{
					// A missing or mistyped video field is caught here, so the entry is still
					// added with the fields read before the failure and defaults after it.
					try
					{
						JSONObject video = object.getJSONObject("video");
						newVideo.bookId = video.getString("bookId");
						newVideo.videoName = video.getString("videoName");
						newVideo.curTime = video.getLong("curTime");
						newVideo.url = video.getString("url");
						newVideo.filePath = video.getString("filePath");
						newVideo.html = video.getString("html");
						newVideo.poster = video.getString("poster");
						newVideo.duration = video.getInt("duration");
						newVideo.size = video.getInt("size");
						newVideo.ebookId = video.getString("ebookId");
						newVideo.isPublish = video.getInt("isPublish") == 1 ? true : false;
						newVideo.IsComplete = video.getInt("IsComplete");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// a failure here ends parsing; the entries read so far are returned
				MediaEntity newMedia = new MediaEntity();
				if(object.has("media"))
				{
					JSONObject media = object.getJSONObject("media");
					if(media.has("type")) newMedia.type = media.getInt("type");
					if(media.has("size")) newMedia.size = media.getInt("size");
					if(media.has("duration")) newMedia.duration = media.getInt("duration");
					if(media.has("filePath")) newMedia.filePath = media.getString("filePath");
					if(media.has("url")) newMedia.url = media.getString("url");
					if(media.has("posterUrl")) newMedia.posterUrl = media.getString("posterUrl");
				}
				// "music" and "musicName" are required; if either is absent the exception ends the
				// loop like a bad media block.
				MakeListEntity make = new MakeListEntity("Upload", newVideo, newMedia, object.getString("music"), object.getString("musicName"));

				lstMake.add(make);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return lstMake;
	}

	/**
	 * 获取题目背景列表
	 * 
	 * @param body
	 * @return
	 */
	public static List<TitleBgEntity> getTitleList(String body)
	{
		// An empty body or a JSON error returns null, but a result other than 1 returns an empty
		// list, so callers must handle both.
		if(TextUtils.isEmpty(body)) { return null; }
		List<TitleBgEntity> lst = new ArrayList<TitleBgEntity>();
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				JSONArray temp = object.getJSONArray("list");
				if(temp.length() > 0)
				{
					for(int j = 0; j < temp.length(); j++)
					{
						JSONObject row = temp.getJSONObject(j);
						TitleBgEntity entity = new TitleBgEntity();
						if(row.has("Id"))
						{
							entity.Id = row.getInt("Id");
						}
						entity.Name = row.getString("Name");
						entity.Thumbnail = row.getString("Thumbnail");
						entity.UpdateTime = row.getString("UpdateTime");
						entity.UpdateTimeStamp = row.getLong("UpdateTimeStamp");
						if(row.has("ContextHTML"))
						{
							entity.ContextHTML = row.getString("ContextHTML");
						}
						lst.add(entity);
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return lst;
	}

	/**
	 * Returns the first entry whose type id is "11", or null when there is none or the list is
	 * null.
	 */
	public static ModeTypeBean getCarousel(ArrayList<ModeTypeBean> lst)
	{
		try
		{
			if(lst == null) return null;
			for(int i = 0; i < lst.size(); i++)
			{
				if(lst.get(i).getTypeId() != null)
				{
					if(lst.get(i).getTypeId().equals("11"))
					{
						return lst.get(i);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取热词
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<AutoEntity> getKeyUpDo(String body)
	{
		ArrayList<AutoEntity> list = new ArrayList<AutoEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject keyObject = (JSONObject)temp.get(i);
						AutoEntity autoEntity = new AutoEntity();
						autoEntity.objectId = keyObject.getString("objectId");
						autoEntity.objectName = keyObject.getString("objectName");
						autoEntity.objectType = keyObject.getString("objectType");
						autoEntity.PlatNum = keyObject.getInt("PlatNum");
						int isPackage = keyObject.getInt("IsPackage");
						autoEntity.typeName = getBeforeName(autoEntity.objectType, isPackage);
						if(keyObject.has("url"))
						{
							autoEntity.url = keyObject.getString("url");
						}
						list.add(autoEntity);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public static String getBeforeName(String str, int isPackage)
	{
		String name = "";
		// A null type would throw here; getKeyUpDo always passes a string from getString.
		switch(str)
		{
		case "book":
			name = "图书";
			break;
		case "shop":
			name = "店铺";
			break;
		case "ZhenTiHuiBianPlat":
			name = "真题汇总";
			break;
		case "zhibo":
			name = "直播";
			break;
		case "sku":
			name = "专题";
			break;
		case "EbookPlat":
			// For "EbookPlat" only isPackage 0, 1, 2, 3 and 9 have labels; any other value, like
			// any unknown type, gives "".
			if(isPackage == 0) name = "电子书";
			if(isPackage == 1) name = "全套资料";
			if(isPackage == 2) name = "视频";
			if(isPackage == 3) name = "大礼包";
			if(isPackage == 9) name = "题库";
			break;
		}
		return name;
	}

	public static ArrayList<String> getKeyWords(String body)
	{
		ArrayList<String> list = new ArrayList<String>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("splitWords"))
			{
				JSONArray wordsArray = object.getJSONArray("splitWords");
				for(int i = 0; i < wordsArray.length(); i++)
				{
					// A non-string element throws ClassCastException, which is caught, so only the
					// words before it are returned.
					list.add((String)wordsArray.get(i));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取店铺列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<ShopEntity> getShopList(String body)
	{
		ArrayList<ShopEntity> list = new ArrayList<ShopEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					// Every field below is required; a row missing one ends the loop, keeping the
					// rows already added.
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject shopObject = (JSONObject)temp.get(i);
						ShopEntity shop = new ShopEntity();
						shop._UserID = shopObject.getInt("_UserID");
						shop._ShopName = shopObject.getString("_ShopName");
						shop._UserHead = shopObject.getString("_UserHead");
						shop._Intro = shopObject.getString("_Intro");
						shop._isFocus = shopObject.getInt("_isFocus");
						list.add(shop);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取图书列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<ProductBean> getBookList(String body)
	{

		ArrayList<ProductBean> list = new ArrayList<ProductBean>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject bookeObject = (JSONObject)temp.get(i);
						ProductBean book = new ProductBean();
						book.setBookid(bookeObject.getInt("id"));
						book.setType(String.valueOf(bookeObject.getInt("type")));
						// Parsing a type 12 book also writes "-1" to the SharedUtil flag for that
						// book id.
						if("12".equals(book.getType()))
						{
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, book.getBookid()+"", "-1");
						}
						// Type "9" maps to plat 3 and every other type to plat 1.
						if(book.getType().equals("9"))
						{
							book.setPlat(3);
						}
						else
						{
							book.setPlat(1);
						}
						book.setName(bookeObject.getString("name"));
						book.setCover(bookeObject.getString("pic"));
						book.setNum(bookeObject.getInt("buynum"));
						try
						{
							String price = bookeObject.getString("price");
							// Takes the first positive number in the text: "¥12.50" gives "12.50",
							// "12元" gives "12", "0.50" gives "0.5". With no match the raw text is
							// parsed, so "0.00" becomes 0.0, while non-numeric text throws and
							// leaves the price unset without dropping the book.
							Pattern pattern = Pattern.compile("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])");
							Matcher matcher = pattern.matcher(price);
							if(matcher.find())
							{
								price = matcher.group(0);
							}
							book.setPrice(Double.parseDouble(price));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						if(bookeObject.has("isPrint")) book.isPrint = bookeObject.getInt("isPrint");
						if(bookeObject.has("coverAppTip")) book.coverAppTip = bookeObject.getString("coverAppTip");
						if(bookeObject.has("isJiaJing")) book.isReCommend = bookeObject.getInt("isJiaJing");
						list.add(book);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取页面总数
	 * 
	 * @param body
	 * @return
	 */
	public static int getPageCount(String body)
	{
		// Returns 0 for an empty body, a missing "pageCount" or invalid JSON.
		int pageCount = 0;
		if(TextUtils.isEmpty(body)) { return pageCount; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("pageCount"))
			{
				pageCount = object.getInt("pageCount");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return pageCount;
	}

	/**
	 * 获取插件列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PlugEntity> getPlugList(String body)
	{
		ArrayList<PlugEntity> list = new ArrayList<PlugEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("list"))
				{
					JSONArray temp = object.getJSONArray("list");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject plugObject = (JSONObject)temp.get(i);
						PlugEntity plugEntity = new PlugEntity();
						plugEntity.id = plugObject.getInt("_Id");
						plugEntity.name = plugObject.getString("_Name");
						plugEntity.packageName = plugObject.getString("_PackageName");
						// A package name that ToolsUtil.in matches against this list is skipped
						// before its remaining fields are read, so it never reaches the returned
						// list.
						if(ToolsUtil.in(plugEntity.packageName, new Object[]{"com.alrovia.newshare"})) continue;
						plugEntity.md5 = plugObject.getString("_MD5");
						plugEntity.version = plugObject.getString("_Version");
						plugEntity.downloadUrl = plugObject.getString("_DownUrl");
						list.add(plugEntity);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取套餐列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PackageEntity> GetPackageList(String body)
	{
		ArrayList<PackageEntity> list = new ArrayList<PackageEntity>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("data"))
				{
					JSONArray temp = object.getJSONArray("data");
					for(int i = 0; i < temp.length(); i++)
					{
						JSONObject packageObject = (JSONObject)temp.get(i);
						PackageEntity packageEntity = new PackageEntity();
						packageEntity.Id = packageObject.getInt("Id");
						packageEntity.Name = packageObject.getString("Name");
						// getInt accepts a number or numeric string and keeps only the integer
						// part.
						packageEntity.Price = packageObject.getInt("Price");
						packageEntity.Remark = packageObject.getString("Remark");
						packageEntity.BuyCode = packageObject.getString("BuyCode");
						packageEntity.CancelBuyCode = packageObject.getString("CancelBuyCode");
						if(packageObject.has("serviceId"))
						{
							packageEntity.serviceId = packageObject.getString("serviceId");
						}
						if(packageObject.has("fullServiceId"))
						{
							packageEntity.fullServiceId = packageObject.getString("fullServiceId");
						}
						if(packageObject.has("orderid"))
						{
							packageEntity.orderId = packageObject.getString("orderid");
						}
						list.add(packageEntity);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取套装内图书列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<ProductBean> GetPackageDetail(String body)
	{
		ArrayList<ProductBean> list = new ArrayList<ProductBean>();

		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("data"))
				{
					JSONObject object2 = object.getJSONObject("data");
					if(object2.has("productList"))
					{
						JSONArray temp = object2.getJSONArray("productList");
						for(int i = 0; i < temp.length(); i++)
						{
							JSONObject bookeObject = (JSONObject)temp.get(i);
							ProductBean book = new ProductBean();
							book.setBookid(bookeObject.getInt("BookId"));
							book.setPlat(bookeObject.getInt("PlatNum"));
							book.setName(bookeObject.getString("BookName"));
							book.setCover(bookeObject.getString("CoverUrl"));
							// Here the type holds the IsPackage value as a string, and plat comes
							// straight from PlatNum rather than being derived from the type.
							book.setType(String.valueOf(bookeObject.getInt("IsPackage")));
							list.add(book);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取书籍版权付费信息
	 * 
	 * @param body
	 * @return
	 */
	public static RightEntity getBookRight(String body)
	{
		// Null is returned for an empty body, a result other than 1, a missing "model" or any
		// parse error, so callers never see a partly filled entity.
		RightEntity rEntity = new RightEntity();
		if(TextUtils.isEmpty(body)) { return null; }
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("model"))
				{
					JSONObject modelObj = object.getJSONObject("model");
					rEntity.code = modelObj.getString("code");
					rEntity.osType = modelObj.getString("osType");
					String timeStr = modelObj.getString("addTime");
					// Every non-digit is removed and the remaining digits are joined:
					// "/Date(123)/" gives 123, but "/Date(123+0800)/" gives 1230800. No digits, or
					// more than a long can hold, throws and returns null.
					Pattern p = Pattern.compile("[^0-9]");
					Matcher m = p.matcher(timeStr);
					long time = Long.parseLong(m.replaceAll("").trim());
					rEntity.time = time;
				}
				else return null;
			}
			else return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return rEntity;
	}

	public static String getRealPath(String body)
	{
		// Returns null for an empty body, a result other than 1, a missing "chapVideoSafeUrl" or
		// invalid JSON.
		if(TextUtils.isEmpty(body)) { return null; }
		String path = null;
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("chapVideoSafeUrl"))
				{
					path = object.getString("chapVideoSafeUrl");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	public static String getDownloadPath(String body)
	{
		// Returns null for an empty body, a result other than 1, a missing "downloadUrl" or
		// invalid JSON.
		if(TextUtils.isEmpty(body)) { return null; }
		String path = null;
		try
		{
			JSONObject object = new JSONObject(body);
			int result = object.getInt("result");
			if(result == 1)
			{
				if(object.has("downloadUrl"))
				{
					path = object.getString("downloadUrl");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	/**
	 * 获取纸质书推荐或搜索列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PaperBookBean> GetBookRecommand(String body)
	{
		ArrayList<PaperBookBean> list = new ArrayList<PaperBookBean>();
		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("books"))
			{
				JSONArray bookArray = object.getJSONArray("books");
				PaperBookBean baseBean = null;
				JSONObject jobj = null;
				for(int i = 0; i < bookArray.length(); i++)
				{
					baseBean = new PaperBookBean();
					jobj = bookArray.getJSONObject(i);
					// Only the exact string "1" marks the book as new; every field here is
					// required, and a missing one ends the loop.
					baseBean.isTodday = "1" .equals(jobj.getString("isTodday")) ? true : false;// 是否是今日新品
					baseBean.cover = jobj.getString("frontCovers");
					baseBean.name = jobj.getString("pname");
					baseBean.url = jobj.getString("webgo");
					list.add(baseBean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取纸质书籍列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<PaperBookBean> getPaperBook(String body)
	{
		ArrayList<PaperBookBean> list = new ArrayList<PaperBookBean>();
		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("list"))
			{
				JSONArray bookArray = object.getJSONArray("list");
				PaperBookBean baseBean = null;
				JSONObject jobj = null;
				for(int i = 0; i < bookArray.length(); i++)
				{
					baseBean = new PaperBookBean();
					jobj = bookArray.getJSONObject(i);
					baseBean.isTodday = "1" .equals(jobj.getString("exStr3")) ? true : false;
					baseBean.cover = jobj.getString("frontCovers");
					baseBean.name = jobj.getString("pname");
					baseBean.url = jobj.getString("webgo");
					baseBean.type = jobj.getString("tushuType");
					// The type is kept only when it is exactly "图书"; any other value becomes "".
					baseBean.type = "图书" .equals(baseBean.type) ? baseBean.type : "";
					try
					{
						String sellprice = jobj.getString("SellPrice");
						String minprice = jobj.getString("minPrice");
						// The larger of the two prices is used, e.g. SellPrice "30" and minPrice
						// "25" give 30.0; if either fails to parse, the price keeps its default
						// and the book is still added.
						baseBean.price = Math.max(Double.parseDouble(sellprice), Double.parseDouble(minprice));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					list.add(baseBean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取最新动态列表
	 * 
	 * @param body
	 * @return
	 */
	public static ArrayList<NewsEntity> getNewsList(String body)
	{
		ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
		if(TextUtils.isEmpty(body)) { return list; }
		try
		{
			JSONObject object = new JSONObject(body);
			if(object.has("list"))
			{
				JSONArray bookArray = object.getJSONArray("list");
				NewsEntity baseBean = null;
				JSONObject jobj = null;
				for(int i = 0; i < bookArray.length(); i++)
				{
					baseBean = new NewsEntity();
					jobj = bookArray.getJSONObject(i);
					baseBean.Id = jobj.getInt("Id");
					baseBean.Dotted = jobj.getInt("Dotted");
					baseBean.Title = jobj.getString("Title");
					baseBean.PubDate = jobj.getString("PubDate");
					baseBean.PageUrl = jobj.getString("PageUrl");
					// The timestamp is the digits of PubDate joined as in getBookRight; a PubDate
					// without digits throws and ends the loop, keeping earlier items.
					Pattern p = Pattern.compile("[^0-9]");
					Matcher m = p.matcher(baseBean.PubDate);
					long time = Long.parseLong(m.replaceAll("").trim());
					baseBean.timestamp = time;
					list.add(baseBean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

}
