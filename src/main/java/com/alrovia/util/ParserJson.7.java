package com.alrovia.util;

import android.app.Activity;
import android.text.TextUtils;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.LivingEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.ModeTypeBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	/**
	 * Builds the page module list from the pageconf response. It returns null for null or empty
	 * input and for any exception that reaches the outer catch. It returns an empty list when the
	 * result code is not 0. Callers must therefore tell null (failure) apart from empty (no
	 * modules).
	 */
	public static ArrayList<ModeTypeBean> getModeTypeData(Activity con, String str) {
		ArrayList<ModeTypeBean> typeList = null;
		ModeTypeBean calendarBean = null;
		// The two early exits keep null input away from the JSONObject constructor.
		if (str == null || "".equals(str)) {
			return null;
		}
		try {

			// The list is created before the result code is checked, so a non-zero code yields an
			// empty list rather than null.
			typeList = new ArrayList<ModeTypeBean>();
			JSONObject mainJO = new JSONObject(str);
			// 返回码
			String result_code = mainJO.getString("result");
			// A non-numeric result code throws NumberFormatException. The outer catch turns this
			// into a null return.
			if (Integer.parseInt(result_code) == 0) {
				JSONArray modeArray = mainJO.getJSONArray("pageconf");
				if (modeArray.length() > 0) {
					// This container only collects modules that have a direction, as handled
					// below. Type 22 with a 14 margin is its own list entry.
					calendarBean = new ModeTypeBean();
					calendarBean.setTypeId("22");
					calendarBean.setMarginBottom(14);
				}

				for (int i = 0; i < modeArray.length(); i++) {
					JSONObject modeObject = modeArray.getJSONObject(i);
					ModeTypeBean modeTypeBean = new ModeTypeBean();
					modeTypeBean.setTypeId(modeObject.getString("model_type"));
					try {
						// A missing or non-numeric margin_bottom leaves the bean's default margin
						// in place.
						modeTypeBean.setMarginBottom(Integer.parseInt(modeObject.getString("margin_bottom")));
					} catch (Exception e) {
					}
					
					// Each type-specific block has its own try. A missing key drops the rest of
					// that block, but the module is still added with whatever fields were already
					// set. The typeId holds only one value, so at most one block applies.
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("100"))) {
							JSONArray rolling_pics = modeObject.getJSONArray("rolling_pics");
							if (rolling_pics != null && rolling_pics.length() > 0) {
								ArrayList<AdsBean> adsList = new ArrayList<AdsBean>();
								for (int j = 0; j < rolling_pics.length(); j++) {
									JSONObject rolling_picsObject = rolling_pics.getJSONObject(j);
									AdsBean ads = new AdsBean();
									ads.setImgUrl(rolling_picsObject.getString("pic_url"));
									ads.setTitle(rolling_picsObject.getString("title"));

									adsList.add(ads);
								}
								modeTypeBean.setAds(adsList);
							}
							// height and width are read after the ads are stored. If either is
							// missing, the ads stay but the ext fields and the more link are not
							// set.
							modeTypeBean.setAdsHeight(Integer.parseInt(modeObject.getString("height")));
							modeTypeBean.setAdsWidth(Integer.parseInt(modeObject.getString("width")));
							// The colours are trimmed because surrounding whitespace would stop
							// them from being read as colour values.
							modeTypeBean.setExt_bg_color(modeObject.getString("ext_model_bg_color").trim());
							modeTypeBean.setExt_text(modeObject.getString("ext_title_extend_text"));
							modeTypeBean.setExt_text_color(modeObject.getString("ext_title_extend_text_color").trim());
							
							// The "more" link is built only when ext_link_type is present. Its
							// display name reuses the extend text.
							if(modeObject.has("ext_link_type"))
							{
								ModeBean moreBean = new ModeBean();
								moreBean.setLinkType(modeObject.getString("ext_link_type"));
								moreBean.setModeName(modeTypeBean.getExt_text());
								// Link type "0" means a structured link: an "android" target plus
								// key/value paras. Any other value treats more_href_link as a
								// plain URL string.
								if(moreBean.getLinkType() != null && moreBean.getLinkType().equals("0"))
								{
									JSONObject ext_link = modeObject.getJSONObject("more_href_link");
									moreBean.setModeLink(ext_link.getString("android"));
									JSONArray moreArray = ext_link.getJSONArray("paras");
									if(moreArray.length()>0){
										Map<String,String> moreMap=new HashMap<String, String>();
										for (int x = 0; x < moreArray.length(); x++) {
											try {
												JSONObject objs=moreArray.getJSONObject(x);
												// A malformed paras entry is skipped alone, and the
												// other entries are kept. A duplicate key keeps the
												// last value.
												moreMap.put(objs.getString("key"), objs.getString("value"));
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											
										}
										moreBean.setParams(moreMap);
									}
								}
								else
								{
									moreBean.setModeUrl(modeObject.getString("more_href_link"));
								}
								modeTypeBean.setMoreBean(moreBean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("11"))) {
							JSONArray rolling_pics = modeObject.getJSONArray("rolling_pics");
							if (rolling_pics != null && rolling_pics.length() > 0) {
								ArrayList<AdsBean> adsList = new ArrayList<AdsBean>();
								for (int j = 0; j < rolling_pics.length(); j++) {
									JSONObject rolling_picsObject = rolling_pics.getJSONObject(j);
									AdsBean ads = new AdsBean();
									ads.setImgUrl(rolling_picsObject.getString("pic_url"));
									ads.setTitle(rolling_picsObject.getString("title"));
									ads.setLinkType(rolling_picsObject.getString("href_link_type"));
									if(ads.getLinkType()!= null && ads.getLinkType().equals("0"))
									{
										JSONObject modelObj = rolling_picsObject.getJSONObject("href_link");
										ads.setModeLink(modelObj.getString("android"));
										JSONArray moreArray = modelObj.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												// Unlike the other paras loops, nothing is caught
												// per entry here. One bad entry ends the whole
												// type-11 block, and setAds is never reached.
												JSONObject objs=moreArray.getJSONObject(x);
												moreMap.put(objs.getString("key"), objs.getString("value"));
											}
											ads.setParams(moreMap);
										}
									}
									else
										ads.setModeUrl(rolling_picsObject.getString("href_link"));
									adsList.add(ads);
								}
								modeTypeBean.setAds(adsList);
							}
							modeTypeBean.setAdsHeight(Integer.parseInt(modeObject.getString("height")));
							modeTypeBean.setAdsWidth(Integer.parseInt(modeObject.getString("width")));
							// timespan arrives in seconds and is stored in milliseconds. For
							// example, "5" becomes 5000.
							modeTypeBean.setTimespan(Integer.parseInt(modeObject.getString("timespan")) * 1000);
							
							String leftShow = modeObject.getString("left_show");
							// left_count only gates the left list; the number of entries actually
							// comes from the length of left_pics. The key must still be numeric,
							// or the rest of the block is skipped.
							int leftCount = Integer.parseInt(modeObject.getString("left_count"));
							if(leftShow != null && (leftShow.equals("1") && leftCount > 0))
							{
								ArrayList<ModeBean> leftList = new ArrayList<ModeBean>();
								JSONArray left_pics = modeObject.getJSONArray("left_pics");
								if(left_pics.length() > 0){
									for (int k = 0; k < left_pics.length(); k++) {
										JSONObject lptObj = left_pics.getJSONObject(k);
										ModeBean leftBean = new ModeBean();
										leftBean.setModeName(lptObj.getString("pic_name"));
										leftBean.setModePic(lptObj.getString("pic_url"));
										leftBean.setLinkType(lptObj.getString("href_link_type"));
										if(leftBean.getLinkType() != null && leftBean.getLinkType().equals("0"))
										{
											JSONObject modelObj = lptObj.getJSONObject("href_link");
											leftBean.setModeLink(modelObj.getString("android"));
											JSONArray moreArray = modelObj.getJSONArray("paras");
											if(moreArray.length()>0){
												Map<String,String> moreMap=new HashMap<String, String>();
												for (int x = 0; x < moreArray.length(); x++) {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												}
												leftBean.setParams(moreMap);
											}
										}
										else
											leftBean.setModeUrl(lptObj.getString("href_link"));
										leftList.add(leftBean);
									}
									modeTypeBean.setListbean(leftList);
								}
								
							}
							
						}
					} catch (Exception e) {
					}

					try {
						// Types 20 and 99 share this parsing. Type 99 switches the content to live
						// courses.
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("20")||modeTypeBean.getTypeId().equals("99"))) {
							try {
								String directionType = modeObject.getString("directionType");
								if(directionType != null && directionType.equals("1")){
									modeTypeBean.setDirection(true);
								}
							} catch (Exception e) {
							}
							// The category must be set before the books and tabs below, because
							// both branch on category_type 2.
							if(modeTypeBean.getTypeId().equals("99")){
								modeTypeBean.setCategory_type(2);
							}
							modeTypeBean.setTypeName(modeObject.getString("title"));
							modeTypeBean.setRownum(Integer.parseInt(modeObject.getString("show_row")));
							ModeBean moreBean = new ModeBean();
							// more_id must be present, since getString throws otherwise, but its
							// value is replaced by more_href_link_type a few lines later.
							moreBean.setLinkType(modeObject.getString("more_id"));
							moreBean.setModeName(modeObject.getString("more_name"));
							try {
								// A missing ishow_name is tolerated. The name is shown only for
								// the exact value "1".
								String isshow_title = modeObject.getString("ishow_name");
								if(isshow_title.equals("1")){
									modeTypeBean.setIsShowName(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							moreBean.setLinkType(modeObject.getString("more_href_link_type"));
							if(moreBean.getLinkType() !=null && moreBean.getLinkType().equals("0"))
							{
								JSONObject ext_link = modeObject.getJSONObject("more_href_link");
								moreBean.setModeLink(ext_link.getString("android"));
								JSONArray moreArray = ext_link.getJSONArray("paras");
								if(moreArray.length()>0){
									Map<String,String> moreMap=new HashMap<String, String>();
									for (int x = 0; x < moreArray.length(); x++) {
										try {
											JSONObject objs=moreArray.getJSONObject(x);
											moreMap.put(objs.getString("key"), objs.getString("value"));
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										
									}
									moreBean.setParams(moreMap);
								}
							}
							else
							{
								moreBean.setModeUrl(modeObject.getString("more_href_link"));
							}
							modeTypeBean.setMoreBean(moreBean);
							ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
							// The main bean is always the first entry of infoList, ahead of any
							// tabs.
							ModeBean mBean = new ModeBean();
							mBean.setMoreBean(moreBean);
							mBean.setModeName(modeObject.getString("title"));
							String showtab_default = null;
							// showtab_default and model_backDesc share one try. If showtab_default
							// is missing, model_backDesc is not read either, and the title stays
							// as the main bean's name.
							try {
								showtab_default = modeObject.getString("showtab_default");
								String modelBackDesc = modeObject.getString("model_backDesc");
								// A non-blank model_backDesc replaces the title as the main bean's
								// name.
								if(!TextUtils.isEmpty(modelBackDesc.trim()))
								{
									mBean.setModeName(modeObject.getString("model_backDesc"));
								}
							} catch (Exception e) {
							}
							
							// showtab_default "0" selects the main bean. Otherwise the first
							// server tab is selected below, so exactly one of the two starts
							// selected.
							if(showtab_default != null && showtab_default.equals("0")){
								mBean.setSelect(true);
							}
							
							// One bad book drops the whole book list for this bean, and
							// model_bookList_Url is skipped with it. The fields set earlier are
							// kept.
							try {
								
								JSONArray books = modeObject.getJSONArray("books");
								if(books != null && books.length() > 0){
									if(modeTypeBean.getCategory_type() == 2)
									{
										
										ArrayList<LivingEntity> bookList = new ArrayList<LivingEntity>();
										for (int j = 0; j < books.length(); j++) {
											JSONObject booksObject = books.getJSONObject(j);
											LivingEntity bookBean = new LivingEntity();
											bookBean.Id = Integer.parseInt(booksObject.getString("LiveCourseId"));
											bookBean.CoverUrl = booksObject.getString("HeadUrl");
											bookBean.Status = Integer.parseInt(booksObject.getString("Status"));
											bookBean.StartTime = timeformat(booksObject.getString("StartTime"));
											bookBean.IsOvert = Integer.parseInt(booksObject.getString("IsOvert"));
											bookBean.Name = booksObject.getString("CourseName");
											bookBean.CourseUrl = booksObject.getString("CourseUrl");
											bookBean.isRight = Integer.parseInt(booksObject.getString("isRight"));
											bookBean.Count = Integer.parseInt(booksObject.getString("TotalCount"));
											bookList.add(bookBean);
										}
										mBean.setLives(bookList);
									}
									else{
										ArrayList<BookBean> bookList = new ArrayList<BookBean>();
										for (int j = 0; j < books.length(); j++) {
											JSONObject booksObject = books.getJSONObject(j);
											BookBean bookBean = new BookBean();
											bookBean.setId(booksObject.getString("id"));
											bookBean.setName(booksObject.getString("name"));
											bookBean.setPic(booksObject.getString("pic"));
											bookBean.setBgImg(booksObject.getString("bgImg"));
											// size may come with decimals and is truncated toward
											// zero. For example, "12.7" becomes 12.
											bookBean.setSize((int) Double.parseDouble(booksObject.getString("size")));
											bookBean.setDownum(booksObject.getString("downum"));
											// Thousands separators are stripped before parsing.
											// For example, "1,299.00" becomes 1299.0.
											bookBean.setPrice(Double.parseDouble(booksObject.getString("price").replace(",", "")));
											bookBean.setDate(booksObject.getString("date"));
											bookBean.setPackageType(Integer.parseInt(booksObject.getString("type")));
											bookList.add(bookBean);
										}
										mBean.setBooks(bookList);
									}
									
								}
								if(modeObject.has("model_bookList_Url"))
								{
									mBean.setModel_bookList_Url(modeObject.getString("model_bookList_Url"));
								}
							} catch (Exception e1) {
							}
							
							try {
								
								JSONArray info_directbroad = modeObject.getJSONArray("info_directbroad");
								if(info_directbroad != null && info_directbroad.length() > 0){
									ArrayList<ModeBean> lifes = new ArrayList<ModeBean>();
									for (int x = 0; x < info_directbroad.length(); x++) {
										JSONObject liveObj = info_directbroad.getJSONObject(x);
										ModeBean live = new ModeBean();
										live.setModeName(liveObj.getString("CourseName"));
										// Live broadcast entries are always treated as plain URL
										// links (type "1") pointing at CourseUrl.
										live.setLinkType("1");
										live.setModeUrl(liveObj.getString("CourseUrl"));
										lifes.add(live);
									}
									mBean.setLifes(lifes);
								}
							} catch (Exception e1) {
							}
							
							infoList.add(mBean);
							// The main bean and the "more" bean are stored before tabs is read. If
							// tabs is missing, they stay set, but listbean is not.
							modeTypeBean.setMainBean(mBean);
							
							
							// tabs is required for types 20 and 99. If it is absent, listbean is
							// skipped for this module.
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs.length()>0){
								// For live content, a fixed "free live" tab is inserted after the
								// main bean and before the server tabs. It is never the selected
								// one. Its link always requests the first page of 36 free courses.
								if(modeTypeBean.getCategory_type() == 2)
								{
									ModeBean mb = new ModeBean();
									mb.setModeName("免费直播");
									ModeBean mfore = new ModeBean();
									mfore.setLinkType("0");
									mfore.setModeLink("discover_living");
									mb.setMoreBean(mfore);
									mb.setModel_bookList_Url(URL.BaseInterface_ZhiBo + "/App/CourseService.ashx?Action=GetLiveCourseByChoice_EbookCategory&isFree=1&PageIndex=1&PageSize=36");
									infoList.add(mb);
								}
								
								
								
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									// Only the first server tab can start selected, and only when
									// the main bean was not.
									if(t == 0 && (showtab_default == null || !showtab_default.equals("0"))){
										bean.setSelect(true);
									}
									else{
										bean.setSelect(false);
									}
									ModeBean moreBean1 = new ModeBean();
									// A failure while reading a tab's "more" fields leaves that
									// tab without a "more" bean. The tab itself is still added.
									try {
										moreBean1.setLinkType(tabObj.getString("more_id"));
										moreBean1.setModeName(tabObj.getString("more_name"));
										moreBean1.setLinkType(tabObj.getString("more_href_link_type"));
										if(moreBean1.getLinkType() !=null && moreBean1.getLinkType().equals("0"))
										{
											// a broken native link still keeps the "more" entry
											try {
												JSONObject ext_link = tabObj.getJSONObject("more_href_link");
												moreBean1.setModeLink(ext_link.getString("android"));
												JSONArray moreArray = ext_link.getJSONArray("paras");
												if(moreArray.length()>0){
													Map<String,String> moreMap=new HashMap<String, String>();
													for (int x = 0; x < moreArray.length(); x++) {
														try {
															JSONObject objs=moreArray.getJSONObject(x);
															moreMap.put(objs.getString("key"), objs.getString("value"));
														} catch (JSONException e1) {
															e1.printStackTrace();
														}
														
													}
													moreBean1.setParams(moreMap);
												}
											} catch (Exception e1) {
											}
										}
										else
										{
											moreBean1.setModeUrl(tabObj.getString("more_href_link"));
										}
										bean.setMoreBean(moreBean1);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									
									// Tab books follow the same rules as the module books. isPrint
									// and coverAppTip are read only when present.
									try {
										
										JSONArray books1 = tabObj.getJSONArray("books");
										if(books1 != null && books1.length() > 0){
											
											if(modeTypeBean.getCategory_type() == 2)
											{
												ArrayList<LivingEntity> bookList = new ArrayList<LivingEntity>();
												for (int j = 0; j < books1.length(); j++) {
													JSONObject booksObject = books1.getJSONObject(j);
													LivingEntity bookBean = new LivingEntity();
													bookBean.Id = Integer.parseInt(booksObject.getString("LiveCourseId"));
													bookBean.CoverUrl = booksObject.getString("HeadUrl");
													bookBean.Status = Integer.parseInt(booksObject.getString("Status"));
													bookBean.StartTime = timeformat(booksObject.getString("StartTime"));
													bookBean.IsOvert = Integer.parseInt(booksObject.getString("IsOvert"));
													bookBean.Name = booksObject.getString("CourseName");
													bookBean.CourseUrl = booksObject.getString("CourseUrl");
													bookBean.isRight = Integer.parseInt(booksObject.getString("isRight"));
													bookBean.Count = Integer.parseInt(booksObject.getString("TotalCount"));
													bookList.add(bookBean);
												}
												bean.setLives(bookList);
											}
											else{
												ArrayList<BookBean> bookList1 = new ArrayList<BookBean>();
												for (int j = 0; j < books1.length(); j++) {
													JSONObject booksObject1 = books1.getJSONObject(j);
													BookBean bookBean1 = new BookBean();
													bookBean1.setId(booksObject1.getString("id"));
													bookBean1.setName(booksObject1.getString("name"));
													bookBean1.setPic(booksObject1.getString("pic"));
													bookBean1.setBgImg(booksObject1.getString("bgImg"));
													bookBean1.setSize((int) Double.parseDouble(booksObject1
															.getString("size")));
													bookBean1.setDownum(booksObject1.getString("downum"));
													bookBean1.setPrice(Double.parseDouble(booksObject1.getString(
															"price").replace(",", "")));
													bookBean1.setDate(booksObject1.getString("date"));
													bookBean1.setPackageType(Integer.parseInt(booksObject1
															.getString("type")));
													if(booksObject1.has("isPrint"))
													{
														bookBean1.isPrint = booksObject1.getInt("isPrint");
													}
													if(booksObject1.has("coverAppTip"))
													{
														bookBean1.coverAppTip = booksObject1.getString("coverAppTip");
													}
													bookList1.add(bookBean1);
												}
												bean.setBooks(bookList1);
											}
											
										}
										if(tabObj.has("model_bookList_Url"))
										{
											bean.setModel_bookList_Url(tabObj.getString("model_bookList_Url"));
										}
									} catch (Exception e1) {
									}
									try {
										
										JSONArray info_directbroad = tabObj.getJSONArray("info_directbroad");
										if(info_directbroad != null && info_directbroad.length() > 0){
											ArrayList<ModeBean> lifes = new ArrayList<ModeBean>();
											for (int x = 0; x < info_directbroad.length(); x++) {
												JSONObject liveObj = info_directbroad.getJSONObject(x);
												ModeBean live = new ModeBean();
												live.setModeName(liveObj.getString("CourseName"));
												live.setLinkType("1");
												live.setModeUrl(liveObj.getString("CourseUrl"));
												lifes.add(live);
											}
											bean.setLifes(lifes);
										}
									} catch (Exception e1) {
									}
									
									infoList.add(bean);
								}
							}
							modeTypeBean.setListbean(infoList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("30"))) {
							
							// Type 30 is always marked as both flash and wheel.
							modeTypeBean.setFlash(true);
							modeTypeBean.setWheel(true);
							
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs.length()>0){
								ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									bean.setLinkType(tabObj.getString("href_link_type"));
									if(bean.getLinkType() !=null && bean.getLinkType().equals("0"))
									{
										JSONObject ext_link = tabObj.getJSONObject("href_link");
										bean.setModeLink(ext_link.getString("android"));
										JSONArray moreArray = ext_link.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												try {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												
											}
											bean.setParams(moreMap);
										}
									}
									else  if (bean.getLinkType() != null && bean.getLinkType().equals("1")) {
										bean.setModeUrl(tabObj.getString("href_link"));
									}
									infoList.add(bean);
								}
								modeTypeBean.setListbean(infoList);
							}
						}
					} catch (Exception e) {
					}
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("40"))) {
							modeTypeBean.setTypeName(modeObject.getString("title"));
							// The title is hidden only when ishow_title is present and equals "0".
							if(modeObject.has("ishow_title") && modeObject.getString("ishow_title").equals("0"))
							{
								modeTypeBean.setIshide(true);
							}
							
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs.length()>0){
								ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									bean.setLinkType(tabObj.getString("href_link_type"));
									bean.setModePic(tabObj.getString("tab_icon"));
									if(bean.getLinkType() !=null && bean.getLinkType().equals("0"))
									{
										JSONObject ext_link = tabObj.getJSONObject("href_link");
										bean.setModeLink(ext_link.getString("android"));
										JSONArray moreArray = ext_link.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												try {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												
											}
											bean.setParams(moreMap);
										}
									}
									else if(bean.getLinkType() != null && bean.getLinkType().equals("1"))
									{
										bean.setModeUrl(tabObj.getString("href_link"));
									}
									infoList.add(bean);
								}
								modeTypeBean.setListbean(infoList);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// This block and the type-80 block have no try of their own. A missing key
					// here reaches the outer catch, and the whole method returns null.
					if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("50"))) {
						JSONArray tabs = modeObject.getJSONArray("tabs");
						if(tabs.length()>0){
							ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
							for (int t = 0; t < tabs.length(); t++) {
								JSONObject tabObj = tabs.getJSONObject(t);
								ModeBean bean = new ModeBean();
								bean.setModeName(tabObj.getString("tab_name"));
								// Type 50 reads href_url_type and href_url, not href_link, and
								// never builds a structured link.
								bean.setLinkType(tabObj.getString("href_url_type"));
								bean.setModePic(tabObj.getString("tab_icon"));
								bean.setModeUrl(tabObj.getString("href_url") );


								infoList.add(bean);
							}
							modeTypeBean.setListbean(infoList);
						}
					}
					
					if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("80"))) {
						modeTypeBean.setTypeName(modeObject.getString("model_name"));
						JSONArray paralist = modeObject.getJSONArray("paralist");
						if(paralist != null && paralist.length()>0){
							ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
							for (int t = 0; t < paralist.length(); t++) {
								// A malformed paralist entry is skipped alone. The key becomes the
								// name and the value becomes the URL.
								try {

									JSONObject paraObj = paralist.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(paraObj.getString("key"));

									bean.setModeUrl(paraObj.getString("value"));
									infoList.add(bean);
								} catch (Exception e) {
								}
							}
							modeTypeBean.setListbean(infoList);
						}
					}

					
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("90"))) {
							modeTypeBean.setTypeName(modeObject.getString("title"));
							// The module's own picture and title form a single-entry ad list.
							if(modeObject.has("pic_url")){
								ArrayList<AdsBean> adsList = new ArrayList<AdsBean>();
								AdsBean ads = new AdsBean();
								ads.setImgUrl(modeObject.getString("pic_url"));
								ads.setTitle(modeObject.getString("title"));

								adsList.add(ads);
								modeTypeBean.setAds(adsList);
							}
							
							// interface_data is optional. If present, it must contain a list
							// array.
							if(modeObject.has("interface_data"))
							{
								JSONObject interfaceObj = modeObject.getJSONObject("interface_data");
								JSONArray datalist = interfaceObj.getJSONArray("list");
								if(datalist.length()>0){
									ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
									for (int t = 0; t < datalist.length(); t++) {
										JSONObject tabObj = datalist.getJSONObject(t);
										ModeBean bean = new ModeBean();
										bean.setModeName(tabObj.getString("title"));
										bean.setModeUrl(tabObj.getString("url"));
										bean.setModePic(tabObj.getString("imgUrl"));
										infoList.add(bean);
									}
									modeTypeBean.setListbean(infoList);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						if ((modeTypeBean.getTypeId() != null) && (modeTypeBean.getTypeId().equals("42"))) {
							JSONArray tabs = modeObject.getJSONArray("tabs");
							if(tabs != null && tabs.length()>0){
								ArrayList<ModeBean> infoList = new ArrayList<ModeBean>();
								for (int t = 0; t < tabs.length(); t++) {
									JSONObject tabObj = tabs.getJSONObject(t);
									ModeBean bean = new ModeBean();
									bean.setModeName(tabObj.getString("tab_name"));
									bean.setLinkType(tabObj.getString("href_link_type"));
									if(bean.getLinkType() !=null && bean.getLinkType().equals("0"))
									{
										JSONObject ext_link = tabObj.getJSONObject("href_link");
										bean.setModeLink(ext_link.getString("android"));
										JSONArray moreArray = ext_link.getJSONArray("paras");
										if(moreArray.length()>0){
											Map<String,String> moreMap=new HashMap<String, String>();
											for (int x = 0; x < moreArray.length(); x++) {
												try {
													JSONObject objs=moreArray.getJSONObject(x);
													moreMap.put(objs.getString("key"), objs.getString("value"));
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												
											}
											bean.setParams(moreMap);
										}
									}
									else  if (bean.getLinkType() != null && bean.getLinkType().equals("1")) {
										bean.setModeUrl(tabObj.getString("href_link"));
									}
									// The icon is read after the link, so a missing tab_icon ends
									// the block after the link is set but before the tab is added.
									bean.setModePic(tabObj.getString("tab_icon"));
									infoList.add(bean);
								}
								modeTypeBean.setListbean(infoList);
							}
						}
					} catch (Exception e) {
					}
					// modules with a direction are collected into a shared container bean
					if (modeTypeBean.isDirection()) {
						// The first module in a run creates the container's list, is marked
						// selected, and places the container in typeList at that module's
						// position. Later modules in the same run are appended to that list
						// without being selected.
						if (calendarBean.calendarList == null) {
							ArrayList<ModeTypeBean> calendarList = new ArrayList<ModeTypeBean>();
							modeTypeBean.setSelect(true);
							calendarList.add(modeTypeBean);
							calendarBean.calendarList = calendarList;
							typeList.add(calendarBean);
						} else {
							calendarBean.calendarList.add(modeTypeBean);
						}
					} else {
						typeList.add(modeTypeBean);
						// A module without a direction ends the current run. A fresh container is
						// started so that a later run of direction modules forms a separate group.
						// For example, the types 20(dir), 20(dir), 40, 99(dir) give [container{20,
						// 20}, 40, container{99}]. The new container's margin is not set to 14.
						if (calendarBean.calendarList != null) {
							calendarBean = new ModeTypeBean();
							calendarBean.setTypeId("22");
						}
					}

				}

			}
			// The list keeps the order of pageconf. The exception is that direction modules appear
			// inside their container at the position of the first module in each run.
			return typeList;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
