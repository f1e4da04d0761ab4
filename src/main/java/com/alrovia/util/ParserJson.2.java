package com.alrovia.util;

import android.text.TextUtils;
import com.alrovia.SCApplication;
import com.alrovia.bean.AdBean;
import com.alrovia.bean.BaseBookBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.SettingBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	/*保留所有从网络请求的Series*/
	public static BookBean bookDetailParser_V2(String jsonString, String bookid,boolean boolSave) {
		if (null != jsonString && !"".equals(jsonString)) {
			BookBean mBean = new BookBean();
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));

				if (json.has("book")) {
					JSONObject obj = json.getJSONObject("book");
					mBean.setId(obj.getString("id"));
					mBean.setName(obj.getString("name"));
					mBean.setPic(obj.getString("small_pic"));
					mBean.setBigPic(obj.getString("pic"));
					mBean.setAuthor(obj.getString("author"));
					mBean.setSize(JsonUtil.getObjValue(obj, "size", 0).intValue());
					mBean.setDir(obj.getString("dir"));
					mBean.setInfo(obj.getString("abstract"));
					mBean.setDownum(obj.getString("downum"));
					mBean.setPrice(obj.getDouble("price"));
					mBean.setDate(obj.getString("date"));
					// The download host is rewritten before storing.
					mBean.setBook_file(obj.getString("book_file").replace("e.100xuexi.com", "eshu.100xuexi.com"));
					mBean.setClassid(obj.getInt("class_id"));
					mBean.setClassname(obj.getString("class_name"));
					mBean.setVersion(obj.getInt("version"));
					mBean.setTotal_pages(obj.getInt("pages"));
					// Free books (price 0) make every page a free page, so FreePageNums is not
					// read for them.
					if(0==mBean.getPrice()){
						mBean.setFree_pages(mBean.getTotal_pages());
					}else{
						mBean.setFree_pages(obj.getInt("FreePageNums"));
					}
					if (!"".equals(obj.getString("IsPackageCount"))) {
						mBean.setPackageCount(obj.getString("IsPackageCount"));
					}
					mBean.setPackageType(obj.getInt("IsPackage"));

					mBean.setUserId(obj.getString("userId"));
					mBean.setPublisher(obj.getString("publisher"));
					mBean.setBookNum(obj.getString("bookNumber"));
					mBean.setPublishTime(obj.getString("publishtime"));
					if (obj.has("isZhenTiHuiBian")) {//精选真题集 预制图书
						mBean.isZhenTiHuiBian = obj.getInt("isZhenTiHuiBian");
					}
					// The strings "null" and "0" both count as having no parent set.
					if (obj.has("ParentQuanTaoId") && !"null".equals(obj.getString("ParentQuanTaoId")) && !"0".equals(obj.getString("ParentQuanTaoId"))) {//判断是不是真题集
						mBean.qtBookId = obj.getString("ParentQuanTaoId");
					}		
					// 为空判断
					mBean.setBook_file_back(obj.getString("book_file_back") == null ? "" : obj.getString("book_file_back"));
					Logger.i("bookDetailParser ::", obj.getString("book_file_back"));

					mBean.setReadnum(obj.getInt("readnum"));
					
					// 权限
					mBean.setViewRight(obj.getString("viewRight"));

					// APP Maker
					mBean.setMakeTool(obj.getString("makeTool"));
					// The ZhenTiHuiBian flag is stored only for non-package books not made with
					// AppMakerPlat. "-1" is stored when there is no parent QuanTao id.
					if (mBean.getPackageType()==0&&!"AppMakerPlat".equals(mBean.getMakeTool())) {
						if (mBean.isZhenTiHuiBian==1) {		
						  SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, bookid, TextUtils.isEmpty(mBean.qtBookId) ? "-1" : mBean.qtBookId);
						}
					}

					// The readTool key becomes "free" only when all three hold: the maker tool is
					// AppMakerPlat, viewRight is "free" and price is <= 0. Every other case writes
					// "" so an earlier "free" does not linger.
					if (mBean.getMakeTool() != null && mBean.getMakeTool().equals("AppMakerPlat")) {
						if (mBean.getViewRight() != null && mBean.getViewRight().equals("free") && mBean.getPrice() <= 0) {
							SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "readTool", "free");
							} else {
							SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "readTool", "");
						  }
					    }
					else {
						SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "readTool", "");
					}
					
					// This must run before the user-id check below. When the book's userId matches
					// the current user, that check overwrites the stored type with "free".
					if (!TextUtils.isEmpty(mBean.getViewRight())) {
						SharedUtil.setBookFreeType(SCApplication.appcontext, mBean.getViewRight(), bookid);
					}
					
					// 用户id和接口给的id一致，视为免费
					if (mBean.getUserId() != null && mBean.getUserId().equals(SharedUtil.getUserId(SCApplication.appcontext))) {
						SharedUtil.setBookFreeType(SCApplication.appcontext, "free", bookid);
					}
					
						//阅读密码
					mBean.setViewPassword(obj.getString("viewPassword"));
					
					// For password books, the stored password is dropped when its uppercased MD5
					// digest no longer equals the server's viewPassword. This forces a fresh entry
					// after the password changes.
					if (mBean.getViewRight() != null && mBean.getViewRight().equals("password")) {
						String rightPassWord = SharedUtil.getRightPassWord(SCApplication.appcontext, bookid);
						if (!TextUtils.isEmpty(rightPassWord)) {
							String password = MD5Util.md5To32(rightPassWord).toUpperCase();
							if (!password.equals(mBean.getViewPassword())) {
								SharedUtil.setRightPassWord(SCApplication.appcontext, bookid, "");
							}
						}
					}
					
					mBean.setCommentUrl(obj.getString("commentUrl"));
					
					//背景音乐
					mBean.setBgMusic(obj.getString("musicUrl"));
					if (!TextUtils.isEmpty(mBean.getBgMusic())) {
						SharedUtil.setBgMusic(SCApplication.appcontext, bookid, mBean.getBgMusic());
					}
					
					mBean.setCatalogVersion(obj.getInt("catalogVersion"));
					//课时目录 catalogUrl
					mBean.setCatalogUrl(obj.getString("catalogUrl"));

					//分享描述文件
					try {
						mBean.setShareDescription(obj.getString("shareDescription"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// 版权
					try {
						mBean.setBanquan(obj.getInt("isHaveBanquan"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 教辅版权
					try {
						int isHaveJiaoFuBanquan = obj.getInt("isHaveJiaoFuBanquan");
						if (isHaveJiaoFuBanquan > 0) {
							// When the CertNo data is present and its ZuoZheShuMing is non-empty,
							// it replaces the author. The author stored further down sees the
							// replaced value.
							String certNo = obj.getJSONObject("jiaoFuBanquanData").getString("CertNo");
							mBean.setCertNo(certNo);
							
							// 教辅版权作者书名
							String zuoZheShuMing = obj.getJSONObject("jiaoFuBanquanData").getString("ZuoZheShuMing");
							if (!TextUtils.isEmpty(zuoZheShuMing)) {
								mBean.setAuthor(zuoZheShuMing);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						mBean.setXiajia(obj.getInt("isXiaJia"));//isXiaJia
						// Key format is "1_<bookid>_isXiaJia", so bookid 123 gives
						// "1_123_isXiaJia". The value is the int as text.
						SharedUtil.setLocalJson(SCApplication.appcontext, 1 +"_"+bookid+"_isXiaJia", mBean.getXiajia() +"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					SharedUtil.setLocalBookInfo(SCApplication.appcontext, bookid, mBean.getCatalogUrl(), mBean.getBigPic(), mBean.getBook_file(),  mBean.getPrice(), mBean.getMakeTool());
					// The +"" turns a null field into the text "null" rather than failing.
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid+"bookName", mBean.getName()+"");
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid+"shareDesc", mBean.getShareDescription()+"");
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid+"bookAuthor", mBean.getAuthor()+"");
		            //切换钱包用户数据
					try {
						SharedUtil.setLocalBookBuyInfo(SCApplication.appcontext,SharedUtil.getFriendId(SCApplication.appcontext), mBean.getId(),obj.getInt("isMoneyOpen"), obj.getInt("isExpired"),obj.getString("endTime"));	
					} catch (Exception e) {
						e.printStackTrace();
					}
					//试读数据
					try {
						if (obj.getInt("isLimitTime")==1) {
							SharedUtil.setLocalLimitInfo(SCApplication.appcontext,  mBean.getId(),  obj.getInt("isExpired"),  obj.getString("limitStartTime"),  obj.getString("limitEndTime"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//书籍使用有效期
					try {
						SharedUtil.setLocalJson(SCApplication.appcontext, 1 +"_"+bookid+"_validity",obj.getInt("useYear")+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//分销码= 分销折扣 ；vipPrice=>vip价格
					if (obj.has("fenXiaoInch")) {
					SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "fenXiaoInch", obj.getDouble("fenXiaoInch") + "");
					}
					if (obj.has("vipBuyPrice")) {
						SharedUtil.setLocalJson(SCApplication.appcontext, bookid + "vipPrice", obj.getDouble("vipBuyPrice") + "");
					}
					
					// The book counts as bought only when "user" is exactly "Y".
					mBean.setBuy("Y".equals(obj.getString("user")));
					if (boolSave) {
						// bookid must parse as an int, so "123" works and "abc" throws. Only this
						// write and the vip state depend on boolSave. The local book info above is
						// always stored.
						SharedUtil.setLocalProduct(SCApplication.appcontext, 1, Integer.parseInt(bookid), jsonString, mBean.isBuy());//Series表
						//写套餐类vip权限
						if (obj.has("isVip")) {
							SharedUtil.setVipState(SCApplication.appcontext, "",
									obj);
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException anywhere in the block, including a missing "query" or
				// "run_number", makes the method return null. Other exceptions fall through to the
				// next catch and return the partly filled bean.
				mBean = null;
			} catch (Exception e) {
				e.printStackTrace();
				// A non-numeric bookid in Integer.parseInt lands here. The partly filled bean is
				// still returned, with book_file_back forced to "".
				mBean.setBook_file_back("");
			}
			return mBean;
		} else {
			return null;
		}
	}
	/**
	 * 解析图书详情
	 * 
	 * @param jsonString
	 * @return
	 */
	public static BookBean bookCheckParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			BookBean mBean = new BookBean();
			JSONObject json = null;
			JSONArray jsonArray = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));

				if (json.has("books")) {
					jsonArray = json.getJSONArray("books");
					ArrayList<BookBean> list = new ArrayList<BookBean>();
					BookBean item = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						item = new BookBean();
						item.setId(object.getString("id"));
						item.setName(object.getString("name"));
						item.setPic(object.getString("small_pic"));
						item.setAuthor(object.getString("author"));
						item.setSize(object.getInt("size"));
						item.setDir(object.getString("dir"));
						item.setInfo(object.getString("abstract"));
						item.setDownum(object.getString("downum"));
						item.setPrice(object.getDouble("price"));
						item.setBook_file(object.getString("book_file").replace("e.100xuexi.com", "eshu.100xuexi.com"));
						item.setUser(object.getString("user"));
						item.setVersion(object.getInt("version"));
						// A missing book_file_back is ignored silently. The item keeps its
						// default.
						try {
							item.setBook_file_back(object.getString("book_file_back") == null ? "" : object.getString("book_file_back"));
						} catch (Exception e) {
							
						}
						try {
							if (object.getString("IsPackageCount")!=null) {
								item.setPackageCount(object.getString("IsPackageCount"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.setPackageType(object.getInt("IsPackage"));
						try {
							SharedUtil.setLocalBookBuyInfo(SCApplication.appcontext,SharedUtil.getFriendId(SCApplication.appcontext), item.getId(),object.getInt("isMoneyOpen"), object.getInt("isExpired"),object.getString("endTime"));	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							if (object.getInt("isLimitTime")==1) {
								SharedUtil.setLocalLimitInfo(SCApplication.appcontext,  item.getId(),  object.getInt("isExpired"),  object.getString("limitStartTime"),  object.getString("limitEndTime"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (object.has("isZhenTiHuiBian")) {
							item.isZhenTiHuiBian =object.getInt("isZhenTiHuiBian"); 
						}
						if (item.isZhenTiHuiBian==1) {
							SharedUtil.setZhenTiHuiBian(SCApplication.appcontext,  item.getId(), TextUtils.isEmpty(mBean.qtBookId) ? "-1":mBean.qtBookId);
						}
						if (object.has("fenXiaoInch")) {
							SharedUtil.setLocalJson(SCApplication.appcontext, item.getId() + "fenXiaoInch", object.getDouble("fenXiaoInch") + "");
						}
						list.add(item);
					}
					mBean.setBooks(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}

	/**
	 * 解析支付返回信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static OrderBean bookBuyParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			OrderBean mBean = new OrderBean();
			JSONObject json = null;
			BookBean mBookBean = new BookBean();
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));
				if (json.has("order")) {
					JSONObject obj = json.getJSONObject("order");
					// An order carrying order_state sets only that field. Otherwise the full order
					// details are read and all five keys are required.
					if (obj.has("order_state")) {
						mBean.setOrder_state(obj.getString("order_state"));
					} else {
						mBean.setSerial_number(obj.getString("serial_number"));
						mBean.setOrder_number(obj.getString("order_number"));
						mBean.setOrder_price(obj.getString("order_price"));
						mBean.setOrder_time(obj.getString("order_time"));
						mBean.setType(obj.getString("order_type"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}

	/**
	 * 解析广告返回信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static AdBean advParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			AdBean mBean = new AdBean();
			JSONObject json = null;
			JSONArray jsonArray = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));
				if (json.has("adv")) {
					jsonArray = json.getJSONArray("adv");
					ArrayList<AdBean> list = new ArrayList<AdBean>();
					AdBean item = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						item = new AdBean();
						item.setId(object.getString("id"));
						item.setPic(object.getString("pic"));
						item.setType(object.getString("type"));
						item.setUrl(object.getString("url"));
						item.setPush(object.getString("push"));
						item.setPush_time(object.getString("push_time"));
						item.setPush_count(object.getInt("push_count"));
						item.setPush_space(object.getInt("push_space"));
						item.setAdd_data(object.getString("add_date"));
						list.add(item);
					}
					mBean.setAdv(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}

	/**
	 * 解析帮助、关于
	 * 
	 * @param jsonString
	 * @return
	 */
	public static SettingBean settingParser(String jsonString) {
		if (null != jsonString && !"".equals(jsonString)) {
			SettingBean mBean = new SettingBean();
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
				mBean.setRun_number(json.getJSONObject("query").getInt("run_number"));
				if (json.has("about")) {
					JSONObject info = json.getJSONObject("about");
					mBean.setInfo(info.getString("info"));
				}
				// If both "about" and "help" are present, help's info overwrites about's.
				if (json.has("help")) {
					JSONObject info = json.getJSONObject("help");
					mBean.setInfo(info.getString("info"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBean;
		} else {
			return null;
		}
	}
	
	/*辅助字段*/
	public static ArrayList<BaseBookBean> parseExtra(ArrayList<BaseBookBean> beanlist,String jsonString){
		if (null!=jsonString&&!"".equals(jsonString)) {
			if (null==beanlist) {
				beanlist = new ArrayList<BaseBookBean>();
			}
			JSONObject json = null;
			JSONArray jsonArray = null;
			try {
				json = new JSONObject(jsonString);
				int runNum = json.getJSONObject("query").getInt("run_number");
				// Any run_number other than 1 returns null, and the passed-in list is not
				// returned.
				if (1!=runNum) {
					return null;
				}
				jsonArray = json.getJSONArray("BookInfo");
				// At most the first 5 entries are appended. Seven entries add five.
				int mlen =  (jsonArray.length()>5)?5:jsonArray.length();
				for(int i=0;i<mlen;i++){
					BookBean item = new BookBean();
					JSONObject mJson = jsonArray.getJSONObject(i);
					item.setId(mJson.getString("id"));
					item.setName(mJson.getString("name"));
					item.setPic(mJson.getString("pic"));
					item.setSize(mJson.getInt("size"));
					item.setPackageType(mJson.getInt("IsPackage"));
					item.setDownum(mJson.getString("downNum"));
					item.setPrice(mJson.getInt("price"));
					if (mJson.has("isPrint")) {
						item.isPrint = mJson.getInt("isPrint");
					}
					beanlist.add(item);
				}
			} catch (JSONException e) {
			}
			return beanlist;
		}else{
			return null;
		}
	}
	
	/**
	 * 解析全套图书信息 (新加ID)
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<QTBookBean> parseQTBookNew(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		ArrayList<QTBookBean> list = new ArrayList<QTBookBean>();
		JSONObject json = null;
		int tikunum = 0;
		int booknum = 0;
		try {
			json = new JSONObject(jsonString);
			if (json.has("books")) {
				JSONArray jsonArraybig = json.getJSONArray("books");
				for (int i = 0; i < jsonArraybig.length(); i++) {
					JSONObject jobig = jsonArraybig.getJSONObject(i);
					String typeTitle = "";
					String typeDesc = "";
					if (jobig.has("type_title")) {
						typeTitle = jobig.getString("type_title");
					}
					if (jobig.has("type_description")) {
						typeDesc = jobig.getString("type_description");
						// Only the escaped quote entities are replaced. Other entities stay as
						// they are.
						typeDesc = typeDesc.replace("&amp;ldquo;", "“").replace("&amp;rdquo;", "”");
					}
					if (jobig.has("books")) {
						JSONArray jsonArray = jobig.getJSONArray("books");
						for (int j = 0; j < jsonArray.length(); j++) {
							QTBookBean item = new QTBookBean();
							JSONObject object = jsonArray.getJSONObject(j);
							// platnum 1 is a book. Any other value is treated as a tiku.
							int platform = object.getInt("platnum");
							if (platform == 1) {// 图书
								booknum++;
								BookBean book = new BookBean();
								book.setId(object.getString("id"));
								book.setName(object.getString("name"));
								book.setPic(object.getString("small_pic"));
								book.setBigPic(object.getString("pic"));
								// size, price and version arrive as strings. A non-numeric value
								// throws, ends the whole parse and returns the items collected so
								// far.
								book.setSize(Integer.parseInt(object.getString("size")));
								book.setDownum(object.getString("downNum"));
								book.setPrice(Double.parseDouble(object.getString("price")));
								book.setVersion(Integer.parseInt(object.getString("version")));
								book.setBook_file(object.getString("book_file").replace("e.100xuexi.com", "eshu.100xuexi.com"));
								book.setInfo(object.getString("abstract"));
								book.setCatalogUrl(object.getString("dir"));
								item.setBookBean(book);
							} else {// 题库
								tikunum++;
								OffLineTikuBean tiku = new OffLineTikuBean();
								tiku.setQuestionID(object.getString("id"));
								tiku.setQuestionName(object.getString("name"));
								tiku.setQuestionImage(object.getString("pic"));
								// The size is normalised through double, so "12" becomes "12.0".
								tiku.setQuestionSize(String.valueOf(Double.parseDouble(object.getString("size"))));
								tiku.setPrice(object.getString("price"));
								tiku.setAllProgress("0");
								tiku.setProgress("0");
								tiku.setIsBuy("0");
								tiku.setDownloadState("0");
								tiku.setAbstractUrl(object.getString("abstract"));
								tiku.setCatalogUrl(object.getString("dir"));
								item.setTikuBean(tiku);
							}
							item.setPlat(platform);
							// id must be numeric here, even though it was read as a string above.
							item.setId(object.getInt("id"));
							// The group title goes on the group's first item and the description
							// on its last. A one-item group gets both.
							if (j == 0 && !TextUtils.isEmpty(typeTitle)) {
								item.setType(typeTitle);
							}
							if (j == jsonArray.length() - 1 && !TextUtils.isEmpty(typeDesc)) {
								item.setDescription(typeDesc);
							}
							item.setPic(object.getString("pic"));
							item.setName(object.getString("name"));
							list.add(item);
						}
					}
				}
			}
			// The totals across all groups are stored on the first item only.
			if (list.size() > 0) {
				list.get(0).setTikunum(tikunum);
				list.get(0).setBooknum(booknum);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 获取未读得问题反馈
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<ProblemFeedBean> parserUnreadProblemFeedback(String jsonString) {
		if (null != jsonString && !jsonString.equals("")) {
			List<ProblemFeedBean> problemFeedBeans = new ArrayList<ProblemFeedBean>();
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				// Any Result other than 1 yields an empty list, not null. A JSONException returns
				// the items read before it.
				if (json.getInt("Result") == 1) {
					JSONArray array = json.getJSONArray("ReplyList");
					for (int i = 0; i < array.length(); i++) {
						ProblemFeedBean item = new ProblemFeedBean();
						JSONObject object = array.getJSONObject(i);
						item.setProblemId(object.getString("id"));
						item.setFeedContent(object.getString("ReplyContent"));
						item.setProblem(object.getString("Title"));
						problemFeedBeans.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return problemFeedBeans;
		} else {
			return null;
		}

	}
	
}
