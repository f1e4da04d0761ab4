package com.alrovia.util;

import android.app.Activity;
import android.text.TextUtils;
import com.alrovia.SCApplication;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.LivingEntity;
import com.alrovia.bean.ThemeBean;
import com.alrovia.bean.VideoBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {
	/**
	 * Any exception partway leaves the fields set before it filled and the rest at their defaults.
	 */
	public static LivingEntity getLivingDetail(String content) {
		LivingEntity entity=new LivingEntity();
		if(TextUtils.isEmpty(content))
			return entity;
		try {
			JSONObject jsonObject = new JSONObject(content);
			// Fields are filled only on Result 1; otherwise, or on empty input, the caller gets a
			// default entity, never null.
			if (jsonObject.getInt("Result") == 1) {
				entity.isRight=jsonObject.getInt("isRight");
				entity.isZhubo = jsonObject.getInt("isZhubo");
				entity.isGuest=jsonObject.getInt("isGuest");
				entity.isSignUp=jsonObject.getInt("isSignUp");
				entity.totalCountJoinUp=jsonObject.getInt("totalCountJoinUp");
				entity.totalCount= jsonObject.getInt("totalCount");
				// Kept in its own try so a missing price or a failed VIP save does not stop the
				// Data block from being read.
				try{
					if(jsonObject.has("vipBuyPrice")){
						entity.vipBuyPrice=jsonObject.getDouble("vipBuyPrice");
					}
					SharedUtil.setVipInfo(SCApplication.appcontext, SharedUtil.getFriendId(SCApplication.appcontext), jsonObject);
				}catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject dataJson = jsonObject.getJSONObject("Data");
				if (dataJson != null) {
					Pattern p = Pattern.compile("[^-|+|\\d]");
					entity.CoverUrl = dataJson.getString("CoverUrl");
					entity.Description = dataJson.getString("Description");
					entity.Id = dataJson.getInt("Id");
					entity.Name = dataJson.getString("Name");
					entity.OwenrPublisher = dataJson.getString("OwenrPublisher");
					entity.Speaker = dataJson.getString("Speaker");
					entity.Status = dataJson.getInt("Status");
					entity.SalePrice = dataJson.getDouble("SalePrice");
					entity.Price = dataJson.getDouble("Price");
					entity.IsOvert =dataJson.getInt("IsOvert");
					// Only digits, '-', '+' and '|' survive, so "/Date(1500000000000)/" becomes
					// 1500000000000; a parse failure jumps to the outer catch and leaves
					// LiveCourseType unset.
					entity.StartTime = Long.parseLong(p.matcher(dataJson.getString("StartTime")).replaceAll("").trim());
					entity.LiveCourseType=dataJson.getString("LiveCourseType");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static ArrayList<VideoBean> getLivingVideoList(String content) {
		ArrayList<VideoBean> mList = new ArrayList<VideoBean>();
		if (TextUtils.isEmpty(content))
			return mList;
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.getInt("result") == 1) {
				JSONArray videoArray = jsonObject
						.getJSONArray("liveCoursePlanList");
				if (videoArray != null && videoArray.length() > 0) {
					// Builds one flat list: a header row per plan, followed by that plan's plays
					// (head false).
					for (int i = 0; i < videoArray.length(); i++) {
						JSONObject obj = (JSONObject) videoArray.get(i);
						VideoBean videoModel = new VideoBean();
						videoModel.setId(String.valueOf(obj.getInt("Id")));
						// Header and play rows share the plan's index as order id, which is how
						// plays group under their header.
						videoModel.setCourseOrderId(String.valueOf(i));
						videoModel.setCourseName(obj.getString("Name"));
						videoModel.setName("");
						videoModel.setVideoUrl("");
						videoModel.setvTime("");
						videoModel.setHead(true);
						mList.add(videoModel);
						// A plan without a "Play" array throws here, ending the whole list after
						// its header row.
						JSONArray videoArray1 = obj.getJSONArray("Play");
						if (videoArray1 != null && videoArray1.length() > 0) {
							for (int j = 0; j < videoArray1.length(); j++) {
								JSONObject obj1 = (JSONObject) videoArray1
										.get(j);
								VideoBean videoModel1 = new VideoBean();
								videoModel1.setId(String.valueOf(obj1
										.getInt("Id")));
								videoModel1.setName(obj1.getString("Name"));
								videoModel1.setCourseOrderId(String.valueOf(i));
								videoModel1.setStartDateTime(obj1
										.getString("StartDateTime"));
								videoModel1.setStatus(obj1.getInt("Status"));
								videoModel1.setTeacher(obj1
										.getString("Speaker"));
								videoModel1.setFreePlay(obj1
										.getBoolean("IsFreePlay"));
								videoModel1.setHead(false);
								mList.add(videoModel1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	public static ArrayList<LivingEntity> getLivingEntity(String content) {
		ArrayList<LivingEntity> mList = new ArrayList<LivingEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("list")) {
				JSONArray itemArray = jsonObject.getJSONArray("list");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					LivingEntity ib=new LivingEntity();
					// These fields arrive as strings and go through parseInt; one bad item ends
					// the loop, keeping only the items before it.
					ib.Id=Integer.parseInt(obj.getString("LiveCourseId"));
					ib.CoverUrl=obj.getString("HeadUrl");
					ib.Status=Integer.parseInt(obj.getString("Status"));
					ib.StartTime=timeformat(obj.getString("StartTime"));
					ib.IsOvert=Integer.parseInt(obj.getString("IsOvert"));
					ib.Name=obj.getString("CourseName");
					ib.CourseUrl=obj.getString("CourseUrl");
					ib.isRight=Integer.parseInt(obj.getString("isRight"));
					ib.Count=Integer.parseInt(obj.getString("TotalCount"));
					mList.add(ib);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<LivingEntity> getSearchLives(String content) {
		ArrayList<LivingEntity> mList = new ArrayList<LivingEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("Data")) {
				JSONArray itemArray = jsonObject.getJSONArray("Data");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					LivingEntity ib=new LivingEntity();
					// Same item layout as getLivingEntity, read from "Data" instead of "list"; a
					// bad item likewise ends the loop.
					ib.Id=Integer.parseInt(obj.getString("LiveCourseId"));
					ib.CoverUrl=obj.getString("HeadUrl");
					ib.Status=Integer.parseInt(obj.getString("Status"));
					ib.StartTime=timeformat(obj.getString("StartTime"));
					ib.IsOvert=Integer.parseInt(obj.getString("IsOvert"));
					ib.Name=obj.getString("CourseName");
					ib.CourseUrl=obj.getString("CourseUrl");
					ib.isRight=Integer.parseInt(obj.getString("isRight"));
					ib.Count=Integer.parseInt(obj.getString("TotalCount"));
					mList.add(ib);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<BookTypeBean> getLocalTags(Activity act,String content) {
		ArrayList<BookTypeBean> mList = new ArrayList<BookTypeBean>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("list")) {
				JSONArray itemArray = jsonObject.getJSONArray("list");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookTypeBean type=new BookTypeBean();
					type.setId(obj.getInt("id")+"");
					type.setName(obj.getString("name"));
					mList.add(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<BookMakeEntity> getHotPointEntity(String content) {
		ArrayList<BookMakeEntity> mList = new ArrayList<BookMakeEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("talks")) {
				JSONArray itemArray = jsonObject.getJSONArray("talks");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookMakeEntity entity=new BookMakeEntity();
					entity.ebookId=obj.getString("talkID");
					entity.name=obj.getString("productName");
					entity.publishTime=obj.getString("talkTime1");
					entity.coverImg="";
					entity.coverImgThumb="";
					entity.bookType="HotPoint";
					entity.VideoUrl=obj.getString("cutOut");;
					String urls="";
					try {
						JSONArray imageArray=obj.getJSONArray("images");
						if(imageArray.length()>0){
							for(int i=0;i<imageArray.length();i++){
								String url=imageArray.getJSONObject(i).getString("ImageUrl");
								if(!TextUtils.isEmpty(url)){
									urls+=url+",";
								}
							}
						}
					} catch (Exception e) {
						// no usable "images": fall back to the media url and media image list
						if (!TextUtils.isEmpty(obj.getString("mediaUrl"))) {
							urls+=obj.getString("mediaUrl")+",";
						}
						// A missing "mediaImgList" throws out of this catch to the outer one and
						// ends the whole list.
						JSONArray mediaImgs=obj.getJSONArray("mediaImgList");
						if(mediaImgs.length()>0){
							for(int i=0;i<mediaImgs.length();i++){
								String url=mediaImgs.getString(i);
								if(!TextUtils.isEmpty(url)){
									urls+=url+",";
								}
							}
						}
					}
					// Drops the trailing comma: "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
					if(urls.length()>0){
						urls=urls.substring(0, urls.length()-1);
					}
					entity.ImageUrls=urls;
					entity.videoPic="";
					entity.author=obj.getString("nickName");
					try {
						// An empty nickName falls back to "device"; if that key is missing the
						// author stays empty.
						if(TextUtils.isEmpty(entity.author)){
							String device=obj.getString("device");
							entity.author=device;
						}
					} catch (Exception e) {
					}
					// readCount is optional here and stays at its default when absent.
					try {
						entity.readCount=obj.getInt("readCount");
					} catch (Exception e) {
					}
					entity.headPic="";
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static ArrayList<BookMakeEntity> getBookMakeEntity(String content) {
		ArrayList<BookMakeEntity> mList = new ArrayList<BookMakeEntity>();
		if (TextUtils.isEmpty(content))
			return mList;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has("list")) {
				JSONArray itemArray = jsonObject.getJSONArray("list");
				for (int index = 0; index < itemArray.length(); index++) {
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookMakeEntity entity=new BookMakeEntity();
					entity.ebookId=obj.getString("ebookId");
					entity.name=obj.getString("name");
					entity.publishTime=obj.getString("publishTime");
					entity.coverImg=obj.getString("coverImg");
					entity.coverImgThumb=obj.getString("coverImgThumb");
					entity.bookType=obj.getString("bookType");
					entity.ImageUrls=obj.getString("ImageUrls");
					entity.VideoUrl=obj.getString("VideoUrl");
					// Live items with no video url are skipped and never reach the list.
					if(entity.bookType.equals("Live")&&TextUtils.isEmpty(entity.VideoUrl)){
						continue;
					}
					try {
						// Stored as an absolute value, so "-120" becomes 120; a non-numeric value
						// keeps the default.
						entity.VideoDuration=Math.abs(Integer.parseInt(obj.getString("VideoDuration")));
					} catch (Exception e) {
					}
					try {
						entity.summary=obj.getString("summary");
					} catch (Exception e) {
					}
					try {
						entity.commentCount=obj.getInt("commentCount");
					} catch (Exception e) {
					}
					entity.videoPic=obj.getString("videoPic");
					entity.author=obj.getString("author");
					entity.authorId=obj.getInt("authorId");
					entity.headPic=obj.getString("authorHeadPic");
					entity.feeType=obj.getString("viewRight");
					// readCount is a string here and is parsed, unlike the getInt used in
					// getRecommendList.
					entity.readCount=Integer.parseInt(obj.getString("readCount"));
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	public static ArrayList<AdsBean> GetInformation(String SearchContent) {
		ArrayList<AdsBean> list = new ArrayList<AdsBean>();
		if (TextUtils.isEmpty(SearchContent))
			return list;
		JSONObject obj;
		try {
			obj = new JSONObject(SearchContent);
			if (obj.has("list")) {
				JSONArray array = obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					AdsBean beann = new AdsBean();
					JSONObject jsonObject = array.getJSONObject(i);
					beann.setId(jsonObject.getInt("Id"));
					beann.setTitle(jsonObject.getString("Title"));
					beann.setImgUrl(jsonObject.getString("IconUrl"));
					beann.setModeUrl(jsonObject.getString("PageUrl"));
					// A bad PubDate only leaves the content unset; the item is still added.
					try{
						Pattern p = Pattern.compile("[^0-9]");
						// All non-digits are stripped and the rest is read as epoch milliseconds,
						// e.g. "/Date(1500000000000)/" becomes 1500000000000.
						long time=Long.parseLong(p.matcher(jsonObject.getString("PubDate")).replaceAll("").trim());
						// Formatted in the device's default time zone, so the month-day can differ
						// near midnight.
						SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
						beann.setContent(formatter.format(time));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					list.add(beann);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * There is no empty-input check; any parse failure returns the bean with only the fields set
	 * before it.
	 */
	public static ThemeBean getTheme(String content) {
		ThemeBean bean = new ThemeBean();
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.has("appTopic")) {
				JSONObject obj = jsonObject.getJSONObject("appTopic");
				bean.setId(obj.getInt("_Id") + "");
				bean.setMd5(obj.getString("_MD5"));
				bean.setUrl(obj.getString("_DownUrl"));
				Pattern p = Pattern.compile("[^0-9]");
				// Start and end times keep only their digits and stay strings.
				bean.setStartTime(p.matcher(obj.getString("_StartTime")).replaceAll("").trim());
				bean.setEndTime(p.matcher(obj.getString("_EndTime")).replaceAll("").trim());
			}
		} catch (Exception e) {

		}
		return bean;
	}

	/**
	 * Returns an empty map when appId is absent or the content does not parse.
	 */
	public static HashMap<String, String> getThemeConfig(String content, String appId) {
		HashMap<String, String> test = new HashMap<String, String>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject.has(appId)) {
				JSONObject obj = jsonObject.getJSONObject(appId);
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = obj.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// Every value is flattened with toString, so nested objects or arrays are
					// stored as their JSON text.
					test.put(key, obj.get(key).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return test;
	}

	public static BookMakeEntity getImageTextDetail(String content) {
		BookMakeEntity entity=new BookMakeEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Returns null when result is not 1, but a default entity when parsing fails, so
			// callers must handle both.
			if(jsonObject.getInt("result")!=1){
				return null;
			}
			JSONObject description=jsonObject.getJSONObject("imageText");
			if(description!=null){
				entity.ebookId=description.getString("ebookId");
				entity.tempBookId=description.getString("tempBookId");
				entity.name=description.getString("name");
				entity.html=description.getString("Html");
				entity.readCount=description.getInt("playCount");
				entity.goodCount=description.getInt("goodCount");
				entity.badCount=description.getInt("badCount");
				entity.publishTime=description.getString("publishTime");
				entity.author=description.getString("author");
				entity.authorId=description.getInt("authorId");
				entity.headPic=description.getString("authorHead");
				entity.description=description.getString("description");
				// summary is optional; its absence does not stop the rest of the entity.
				try {
					entity.summary=description.getString("summary");
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.coverImg=description.getString("pic");
				entity.musicUrl=description.getString("musicUrl");
				entity.titleHtml=description.getString("intro");
				try {
					if(description.has("zhuanFaObj")){
						// zhuanFaObj holds JSON as a string and is parsed a second time; a failure
						// here leaves the fields above filled.
						String zhuanfa=description.getString("zhuanFaObj");
						if (!TextUtils.isEmpty(zhuanfa)) {
							JSONObject zhuanfaObj = new JSONObject(zhuanfa);
							entity.originalPublishTime = zhuanfaObj.getString("publishTime");
							entity.originalAuthor = zhuanfaObj.getString("author");
							entity.originalOrganization = zhuanfaObj.getString("organization");
							entity.originalLink = zhuanfaObj.getString("link");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}
		return entity;
	}
	public static BookMakeEntity getVideoDetail(String content) {
		BookMakeEntity entity=new BookMakeEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Same contract as getImageTextDetail: null on result not 1, a partly or fully default
			// entity on a parse failure.
			if(jsonObject.getInt("result")!=1){
				return null;
			}
			JSONObject description=jsonObject.getJSONObject("video");
			if(description!=null){
				entity.ebookId=description.getString("ebookId");
				entity.name=description.getString("name");
				entity.videoPic=description.getString("videoPic");
				entity.VideoDuration=description.getInt("videoDuration");
				entity.VideoUrl=description.getString("videoUrl");
				entity.readCount=description.getInt("playCount");
				entity.goodCount=description.getInt("goodCount");
				entity.badCount=description.getInt("badCount");
				entity.publishTime=description.getString("publishTime");
				entity.author=description.getString("author");
				entity.authorId=description.getInt("authorId");
				entity.headPic=description.getString("authorHead");
				entity.description=description.getString("description");
				entity.coverImg=description.getString("pic");
				entity.musicUrl=description.getString("musicUrl");
			}
		} catch (Exception e) {
		}
		return entity;
	}
	public static BookMakeEntity getLiveDetail(String content) {
		BookMakeEntity entity=new BookMakeEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Null when result is not 1; any failure after this returns the fields read so far.
			if(jsonObject.getInt("result")!=1){
				return null;
			}
			JSONObject description=jsonObject.getJSONObject("Live");
			entity=new BookMakeEntity();
			// ebookId arrives as a number and is stored as a string, like the other entities.
			entity.ebookId=String.valueOf(description.getInt("ebookId"));
			entity.name=description.getString("name");
			entity.videoPic=description.getString("liveRecordPic");
			entity.coverImg=description.getString("liveRecordPic");
			entity.VideoDuration=description.getInt("liveRecordDuration");
			entity.VideoUrl=description.getString("liveRecordUrl");
			entity.readCount=description.getInt("playCount");
			entity.goodCount=description.getInt("goodCount");
			entity.badCount=description.getInt("badCount");
			entity.publishTime=description.getString("publishTime");
			entity.author=description.getString("author");
			entity.headPic=description.getString("authorHead");
			entity.authorId=description.getInt("authorId");
		} catch (Exception e) {
		}
		return entity;
	}
	public static ArrayList<BookMakeEntity> getRecommendList(String content) {
		ArrayList<BookMakeEntity> mList=new ArrayList<BookMakeEntity>();
		if(TextUtils.isEmpty(content))
			return mList;
		try {
			JSONObject jsonObject=new JSONObject(content);
			// Any result other than 1 yields an empty list, never null.
			if(jsonObject.getInt("result")!=1){
				return mList;
			}
			if(jsonObject.has("data")){
				JSONArray itemArray=jsonObject.getJSONArray("data");
				for(int index=0;index<itemArray.length();index++){
					JSONObject obj = (JSONObject) itemArray.get(index);
					BookMakeEntity entity=new BookMakeEntity();
					entity.ebookId=obj.getString("ebookId");
					entity.name=obj.getString("name");
					entity.publishTime=obj.getString("publishTime");
					entity.bookType=obj.getString("bookType");
					entity.ImageUrls=obj.getString("imageUrls");
					entity.VideoUrl=obj.getString("videoUrl");
					entity.videoPic=obj.getString("videoPic");
					entity.feeType=obj.getString("viewRight");
					entity.readCount=obj.getInt("readCount");
					// This check comes after the required reads above, so an item missing any of
					// them ends the loop even if it would have been skipped.
					if(entity.bookType.equals("Live")&&TextUtils.isEmpty(entity.VideoUrl)){
						continue;
					}
					try {
						// videoDuration is optional and, unlike getBookMakeEntity, keeps its sign.
						entity.VideoDuration=Integer.parseInt(obj.getString("videoDuration"));
					} catch (Exception e) {
					}
					entity.author=obj.getString("author");
					entity.authorId=obj.getInt("authorId");
					entity.headPic=obj.getString("authorHeadPic");
					entity.isPackage=obj.getInt("isPackage");
					entity.makeTool=obj.getString("makeTool");
					entity.platNum=obj.getInt("platNum");
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

}
