/*
 * Turns server JSON replies into app beans. org.json reads the book lists, update info, login,
 * registration, purchase and run-number replies field by field, while Gson maps the question-menu
 * and feedback arrays. Parse errors are printed and swallowed, so callers get null (an empty bean
 * for the update reply) instead of an exception and must check the result. The list parsers return
 * null rather than an empty list when the array is empty.
 */
package com.sc.tk.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk2.bean.DoTikuQuemMenuBean;
import com.sc.tk2.bean.FeedBackBean;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.bean.UpdateApkBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtils {

	/**
	 * Expects {"book":{"item":[...]}}, and every listed key is required. The list is allocated
	 * before the loop, so a missing key in a later item stops parsing and returns only the items
	 * read up to that point.
	 */
	public  static   ArrayList<TikuBean>  parTiKuJson(String data){
		ArrayList<TikuBean> listBean=null;

		try {
			JSONObject jo=new JSONObject(data);
			JSONObject jo1=jo.getJSONObject("book");
			JSONArray jarray=jo1.getJSONArray("item");

			if(jarray!=null){
				if(jarray.length()>0){
					listBean=new ArrayList<TikuBean>();
					for (int i = 0; i < jarray.length(); i++) {
						 JSONObject jo3=jarray.getJSONObject(i);
						 String id =jo3.getString("id");
						 String name=jo3.getString("name");
						 String pic=jo3.getString("pic");
						 String author =jo3.getString("author");
						 String size=jo3.getString("size");
						 // The raw byte count becomes megabyte text. A non-numeric value throws in
						 // getSizeString, which is caught below.
						 size=StringUtils.getSizeString(size);
						 String downum =jo3.getString("downum");
						 String price =jo3.getString("price");
						 String user=jo3.getString("user");
						 String date =jo3.getString("date");
						 String version =jo3.getString("version");
						 TikuBean bean=new TikuBean(id, name, pic, author, size, downum, price, user, date, version);
						 listBean.add(bean);
					}
				}
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return listBean;
	}

	// 详情页 - 相关推荐的解析JSOn，
	public static ArrayList<TikuBean> parseTiKuDetailTuiJianJson(String json) {
		ArrayList<TikuBean> listBean=null;

		try {
			JSONObject jo=new JSONObject(json);
			JSONArray jarray=jo.getJSONArray("BookInfo");

			if(jarray!=null){
				if(jarray.length()>0){
					listBean=new ArrayList<TikuBean>();
					for (int i = 0; i < jarray.length(); i++) {
						 JSONObject jo3=jarray.getJSONObject(i);
						 String id =jo3.getString("id");
						 String name=jo3.getString("name");
						 String pic=jo3.getString("pic");
						 String size=jo3.getString("size");
						 size=StringUtils.getSizeString(size);
						 String downum =jo3.getString("downNum");
						 String price =jo3.getString("price");
						 TikuBean bean=new TikuBean(id,name,pic,"",
						 size,downum,price,"","","");
						 // Only the first five books are kept, but every item is still parsed, so
						 // a bad item after the fifth still ends the method through the catch.
						 if (listBean.size() < 5) {
							listBean.add(bean);
						}
						
					}
				}
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return listBean;
	}

	 /**
	  * The returned bean is never null, and its fields stay unset when Status is not "1" or
	  * parsing fails.
	  */
	 public static UpdateApkBean parseUpdateApkJson(String result){
			UpdateApkBean bean=new UpdateApkBean();

			try {
				JSONObject jo=new JSONObject(result);
				// get() returns the raw value, so this matches only when Status is the JSON string
				// "1"; a numeric 1 is an Integer and does not match.
				if (jo.get("Status").equals("1")) {
					 JSONObject jo2=(JSONObject)jo.get("Data");
					 String ApkCode =jo2.getString("ApkCode");
					 String Version =jo2.getString("Version");
					 String ApkUrl =jo2.getString("ApkUrl");
					 String Memo =jo2.getString("Memo");
					 String UpdateTime =jo2.getString("UpdateTime");
					 String Name =jo2.getString("Name");
					 String SoftSize =jo2.getString("SoftSize");
					 bean.setApkCode(ApkCode);
					 bean.setVersion(Version);
					 bean.setApkUrl(ApkUrl);
					 bean.setMemo(Memo);
					 bean.setUpdateTime(UpdateTime);
					 bean.setName(Name);
					 bean.setSoftSize(SoftSize);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bean;
		}
	  /**
	   * Returns null unless status is "1". getString turns a numeric 1 into "1", so both forms
	   * match here.
	   */
	  public static LoginBean parseLoginJson(String data){
		  LoginBean bean=null;
		  try {
			JSONObject jo=new JSONObject(data);
			String status=jo.getString("status");
			if (status.equals("1")) {
				bean=new LoginBean();
				JSONObject jo1=jo.getJSONObject("data");
				bean.setName(jo1.getString("user_name"));
				bean.setUserID(jo1.getString("user_id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  return bean;
	  }
	  //注册信息   
	  public static LoginBean parseRegistson(String data){
		  LoginBean bean=null;
		  try {
			JSONObject jo=new JSONObject(data);	
			// getJSONObject throws when "user" is absent, so a missing object reaches the catch
			// and the method returns null.
			JSONObject jo1=jo.getJSONObject("user");
			if (jo1!=null) {	
				bean=new LoginBean();
				bean.setName(jo1.getString("user_name"));
				bean.setUserID(jo1.getString("user_id"));
			}
		} catch (JSONException e) {	
			e.printStackTrace();
		}
		  return bean;
	  }
	  /**
	   * Marks every book as bought ("1") with download state "0" and stamps it with the stored
	   * user's ID. The size is kept raw, without the getSizeString conversion the other book
	   * parsers apply.
	   */
	  public static ArrayList<OffLineTikuBean> parseHasBuyBooks(Context context, String data){
		  String userId=com.sc.tk.store.Preferences.getUserInfo(context).getUserID();
		  ArrayList<OffLineTikuBean> listBean=null;
		  try {
				JSONObject jo=new JSONObject(data);
				JSONArray jarray=jo.getJSONArray("BookInfo");

				if(jarray!=null){
					if(jarray.length()>0){
						listBean=new ArrayList<OffLineTikuBean>();
						for (int i = 0; i < jarray.length(); i++) {
							 JSONObject jo3=jarray.getJSONObject(i);
							 String id =jo3.getString("id");
							 String name=jo3.getString("name");
							 String pic=jo3.getString("pic");
							 String size=jo3.getString("size");
							 String price =jo3.getString("price");
							 OffLineTikuBean bean=new OffLineTikuBean();
							 bean.setQuestionID(id);
							 bean.setQuestionName(name);
							 bean.setQuestionImage(pic);
							 bean.setQuestionSize(size);
							 bean.setPrice(price);
							 bean.setDownloadState("0");
							 bean.setIsBuy("1");
							 if(userId!=null){
								 bean.setUserID(userId);
							 }
							 listBean.add(bean);
						}
					}
				}
			} catch (Exception e) {	
				e.printStackTrace();
			}
		  return listBean;
	  }
	  /**
	   * Returns run_number from the "query" object, or null when either key is missing.
	   */
	  public static String parseBuyFreeJson(String data){
		  String run_number=null;
		  try {
			JSONObject jo=new JSONObject(data);
			JSONObject jo1=jo.getJSONObject("query");
			run_number=jo1.getString("run_number");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  return run_number;
	  }

	public static List<DoTikuQuemMenuBean> parseDoTikuQuemMenuBeanJson(String data){
		List<DoTikuQuemMenuBean> list=null;
		JSONObject jo;
		try {
			jo = new JSONObject(data);
			// Logs the whole response at error level on every call.
			Log.e("dotiku1",jo.toString());
			String status= jo.getString("status");
			if (status.equals("1")){
				JSONArray ja=jo.getJSONArray("QuemMenu");
				// The anonymous TypeToken subclass captures the generic List<DoTikuQuemMenuBean>
				// type, so Gson builds bean elements rather than maps. The JSONArray is turned
				// back into text so Gson can read it.
				Type type = new TypeToken<List<DoTikuQuemMenuBean>>() {}.getType();
				Gson gson = new GsonBuilder().create();

				list = gson.fromJson(ja.toString(), type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<FeedBackBean> parseFeedBackBeanJson(String data){
		List<FeedBackBean> list=null;
		JSONObject jo;
		try {
			jo = new JSONObject(data);
			// The status key here is "Result", not "status" as in the other parsers.
			String status= jo.getString("Result");
			if (status.equals("1")){
				list =new ArrayList<FeedBackBean>();
				// getString on an array value returns its JSON text, which Gson then maps. The
				// Gson result replaces the empty list allocated above.
				String execute=jo.getString("ReplyList");
				Type type = new TypeToken<List<FeedBackBean>>() {}.getType();
				Gson gson=new GsonBuilder().create();

				list=gson.fromJson(execute, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}




}
