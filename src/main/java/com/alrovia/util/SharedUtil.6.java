package com.alrovia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.alrovia.bean.ArticleBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bean.ThemeBean;
import com.alrovia.bookeditor.BookEntity;
import com.alrovia.bookeditor.CoverModeEntity;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.bookeditor.ImageTextTabEntity;
import com.alrovia.bookeditor.TextureTabEntity;
import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.MixedBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each cache lives in its own preference file named by a literal string ("mode_class_info",
 * "lcoal_json" and so on). These names are what sits on disk, so changing any spelling makes
 * earlier stored data unreachable. Every write uses commit(), which writes synchronously on the
 * calling thread, and its boolean result is ignored.
 */
public class SharedUtil {

	public static Boolean getAddFriendNotificatoinFlag(Context context) {
		try {
			return getSharedPreferences(context).getBoolean("AddFriendNotificatoinFlag", false);
		} catch (Exception e) { }
		// False is the answer both when the key is absent and when the lookup throws.
		return false;
	}
	
	/**
	 * 封面模板列表  本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setModeClassList(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("mode_class_info", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 分类列表及分类下热门画报  本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setChildCategoryAndHotBook(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("class_and_hot", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}

	/**
	 * 画报的分类列表  本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setChildCategoryAndHotBookForLevel2(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("class_and_child", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 取封面模板列表  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<CoverModeEntity> getModeClassList(Activity activity,String propertyName){
		ArrayList<CoverModeEntity> result = new ArrayList<CoverModeEntity>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("mode_class_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			ArrayList<CoverModeEntity> rs = ParserJson.getCoverModes(jsonString, propertyName);
			// A null or empty parse result keeps the fresh empty list, so this getter never
			// returns null.
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 取画报分类列表及分类下热门画报  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<BookTypeBean> getChildCategoryAndHotBook(Activity activity,String propertyName){
		ArrayList<BookTypeBean> result = new ArrayList<BookTypeBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("class_and_hot", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			ArrayList<BookTypeBean> rs = ParserJson.GetChildCategoryAndHotBook(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 取画报分类列表本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<BookTypeBean> getChildCategoryAndHotBookForLevel2(Activity activity,String propertyName){
		ArrayList<BookTypeBean> result = new ArrayList<BookTypeBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("class_and_child", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			ArrayList<BookTypeBean> rs = ParserJson.GetChildCategoryAndHotBookForLevel2(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	/**
	 *画报分类本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setBookClassList(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("book_class_info", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 取画报分类列表  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<EditBookBean> getBookClassList(Activity activity,String propertyName){
		ArrayList<EditBookBean> result = new ArrayList<EditBookBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("book_class_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			ArrayList<EditBookBean> rs = ParserJson.getEditBookList(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 文章分类本地数据缓存
	 * @param activity 传入本类
	 * @param propertyName   属性名
	 * @param propertyJson   属性JSON
	 */
	public static void setClassList(Activity activity,String propertyName,String propertyJson){
		SharedPreferences mySharePref = activity.getSharedPreferences("circle_class_info", Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		localEditor.putString(propertyName, propertyJson);
		localEditor.commit(); // 提交修改
	}
	
	/**
	 * 取文章分类列表  本地数据缓存
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 缓存的列表，无缓存时为空列表
	 */
	public static ArrayList<ArticleBean> getClassList(Activity activity,String propertyName){
		ArrayList<ArticleBean> result = new ArrayList<ArticleBean>();
		try {
			SharedPreferences mySharePref = activity.getSharedPreferences("circle_class_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			ArrayList<ArticleBean> rs = ParserJson.getArticleList(jsonString);
			if (rs != null && rs.size() > 0) {
				result = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 主题是否过期
	 * @param activity    传入本类
	 * @param propertyName 要取的属性名
	 * @return 当前时间不在主题起止时间内时为true
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean expiredTheme(Activity activity,String propertyName){
		// Starts as true, so a missing start or end time, or an unparsable one, makes the theme
		// count as expired.
		boolean flag = true;
		try {
			ThemeBean bean = getTheme(activity, propertyName);
			if (bean.getStartTime()!=null&&bean.getEndTime()!=null) {
			long now = System.currentTimeMillis();
			// The pattern has two spaces between the date and the time. Stored times must match it
			// exactly, or parse throws and the theme counts as expired.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
			long start = sdf.parse(bean.getStartTime()).getTime();
			long end = sdf.parse(bean.getEndTime()).getTime();
			// Both bounds are exclusive, so a time exactly equal to the start or the end counts as
			// expired.
			if (now>start&&now<end) {
				flag=false;
			}else {
				flag=true;
			}
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 上传文件的本地存取设置
	 * @param activity 类
	 * @param propertyName 属性名
	 * @param filePath 文件路径
	 */
	public static void setUpload(Context activity,String propertyName,MediaEntity filePath){
		try{
		SharedPreferences mySharePref = activity.getSharedPreferences("upload_file", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		// Stored as "url,posterUrl". A null posterUrl is written as the text "null", and a comma
		// inside url would move part of it into the second field on read.
		localEditor.putString(propertyName, filePath.url+","+filePath.posterUrl);
		localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传文件的本地存取获取
	 * @param activity 类
	 * @param propertyName 属性名
	 * @return 文件路径
	 */
	public static MediaEntity getUpload(Context activity,String propertyName){
		MediaEntity filePath = null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("upload_file", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, "");
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				filePath =new MediaEntity();
				 // String.split drops trailing empty fields. "a.mp4," gives one element, which is
				 // why posterUrl is only set when there are two.
				 String[] s = jsonString.split(",");
				 filePath.url =s[0];
				 if (s.length>1) {
				 		filePath.posterUrl = s[1]!=null?s[1]:"";
				 }
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return filePath;
		
	}
	
	/**
	 * 网络上传文件的本地存取设置
	 * @param activity 类
	 * @param propertyName 属性名
	 * @param filePath 文件路径
	 */
	public static void setNetUpload(Context activity,String propertyName,String[] filePath){
		try{
		SharedPreferences mySharePref = activity.getSharedPreferences("upload_file_net", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor localEditor =  mySharePref.edit();
		// Element 0 of the array is never stored. Index 1 and, if present, index 2 are joined, so
		// getNetUpload returns them shifted to indexes 0 and 1. An array shorter than two throws
		// before commit, and nothing is written.
		if (filePath.length>2) {
			String path = filePath[1]+","+filePath[2];
			localEditor.putString(propertyName, path);
		}else {
			String path = filePath[1]+",";
			localEditor.putString(propertyName, path);
		}
		localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络上传文件的本地存取获取
	 * @param activity 类
	 * @param propertyName 属性名
	 * @return 文件路径
	 */
	public static String[] getNetUpload(Context activity,String propertyName){
		String[] filePath = null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("upload_file_net", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString(propertyName, null);
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				 // A value written as "x," splits to {"x"} because trailing empty fields are
				 // dropped. Callers must check the length before reading index 1.
				 filePath =jsonString.split(",");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return filePath;
		
	}

	/**
	 * 清空富文本的本地存储
	 * @param activity 类
	 */
	public static void setEmptySave(Activity activity){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			// Writing empty strings instead of removing keys still makes every getsave* getter
			// return null, since they treat "" as absent.
			localEditor.putString("coverPage", "");
			localEditor.putString("title","");
			localEditor.putString("data","");
			localEditor.putString("file", "");
			localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 富文本的本地存取设置
	 * @param activity 类
	 * @param coverPage 封面图
	 * @param title 标题
	 * @param list 内容
	 * @param file 文件
	 */
	public static void saveArticleData(Activity activity,String coverPage,String title,ArrayList<MixedBean> list,String file){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			localEditor.putString("coverPage", coverPage);
			localEditor.putString("title",title);
			localEditor.putString("data",getDataStr(list));
			Logger.e("", getDataStr(list));
			localEditor.putString("file", file);
			localEditor.commit(); // 提交修改
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 富文本封面图的本地存取获取
	 * @param activity 类
	 * @return 封面图，无则为null
	 */
	public static String getsavePage(Activity activity){
		String filePath ="";
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString("coverPage", "");
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				 filePath =jsonString;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return filePath;
	}
	
	/**
	 * 富文本标题的本地存取获取
	 * @param activity 类
	 * @return 标题，无则为null
	 */
	public static String getsaveTitle(Activity activity){
		String filePath ="";
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString("title", "");
			if (jsonString==null ||jsonString.equals("")) {
				return null;
			}else {
				 filePath =jsonString;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return filePath;
	}
	
	/**
	 * 富文本内容的本地存取获取
	 * @param activity 类
	 * @return 内容列表，无则为null
	 */
	public static ArrayList<MixedBean> getsaveContext(Activity activity){
		String filePath = "";
		ArrayList<MixedBean> list= null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("article_info", Activity.MODE_PRIVATE); 
			String jsonString = mySharePref.getString("data", "");
			// Returns null both when nothing is stored and when parsing fails, since list stays
			// null in the catch.
			if (jsonString == null || jsonString.equals("")) {
				return null;
			} else {
				filePath = jsonString;
				list = ParserJson.getMixedBeanList(filePath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * This builds the JSON by concatenation, so each getJsonInfo() must already be a complete JSON
	 * value. For two items A and B, "A,B," is trimmed to "A,B" and wrapped as
	 * {"MixedBeans":[A,B]}. An empty list gives {"MixedBeans":[]}.
	 */
	private static String getDataStr(ArrayList<MixedBean> mixedBeans){
		String MixedBeanStr="";
		for(int i=0;i<mixedBeans.size();i++){
			String MixedBean_json= mixedBeans.get(i).getJsonInfo();
			MixedBeanStr=MixedBeanStr+MixedBean_json+",";
		}
		MixedBeanStr = MixedBeanStr.endsWith(",") ? MixedBeanStr.substring(0,MixedBeanStr.length() - 1):MixedBeanStr;
		
		String jsonString="{\"MixedBeans\":[" + MixedBeanStr + "]}";
		return jsonString;
	}
	
	public static List<TextureTabEntity> getLocalTextures(Activity activity){
		List<TextureTabEntity> data = new ArrayList<TextureTabEntity>();
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			String json = mySharePref.getString("texture", "");
			// Nothing stored gives an empty list, while a read or parse failure gives null.
			// Callers can tell the two apart.
			if(json == null || json.equals("")){
				return data;
			}else{
				data = ParserJson.getLocalTextures(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
		return data;
	}
	
	public static void setLocalTextures(Activity activity,List<TextureTabEntity> tempInfos){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			localEditor.putString("texture",getDataStr(tempInfos));
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the MixedBean version, each item is parsed back into a JSONObject. If one item is not
	 * valid JSON, the loop stops and "data" is never added, so the result is just {"status":1}.
	 */
	private static String getDataStr(List<TextureTabEntity> tempInfos){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("status",1);
			JSONArray jArray = new JSONArray();
			for(int i=0;i<tempInfos.size();i++){
				String TexturtInfo_json= tempInfos.get(i).getJsonInfo();
				JSONObject tempJsonObj = new JSONObject(TexturtInfo_json);
				jArray.put(tempJsonObj);
			}
			jsonObj.put("data", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	public static List<ImageTextTabEntity> getLocalTexts(Activity activity){
		List<ImageTextTabEntity> data = new ArrayList<ImageTextTabEntity>();
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			String json = mySharePref.getString("text", "");
			if(json == null || json.equals("")){
				return data;
			}else{
				data = ParserJson.getLocalTexts(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
		return data;
	}
	
	public static void setLocalTexts(Activity activity,List<ImageTextTabEntity> tempInfos){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			localEditor.putString("text",getDataJson(tempInfos));
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static String getDataJson(List<ImageTextTabEntity> tempInfos){
		String content = "";
		for(int i=0;i<tempInfos.size();i++){
			String info = tempInfos.get(i).getJsonInfo();
			content = content+info+",";
		}
		content = content.endsWith(",") ? content.substring(0,content.length() - 1) : content;
		// Produces the same {"status":1,"data":[...]} shape as the texture overload, but by string
		// concatenation, so items are not validated.
		String jtext = "{\"status\":1,\"data\":[" + content + "]}";
		return jtext;
	}
	
	public static void setBookEntity(Activity activity,BookEntity entity){
		try{
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor localEditor =  mySharePref.edit();
			localEditor.putString("book",entity.getJsonInfo());
			localEditor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static BookEntity getBookEntity(Activity activity){
		BookEntity entity = null;
		try{ 
			SharedPreferences mySharePref = activity.getSharedPreferences("lcoal_json", Activity.MODE_PRIVATE); 
			String json = mySharePref.getString("book", "");
			// Returns null both when no book is stored and when parsing fails.
			if(json == null || json.equals("")){
				return entity;
			}else{
				entity = ParserJson.getLocalBook(json);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
		return entity;
	}
	
	/**
	 * 文件更新
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @return 是否更新成功
	 */
	public static boolean updateEpub(Activity context,String articleId,String urlPath,FileDownloader fileDownloader) {
		try {
			if (!HttpUtil.checkNet(context)) {
				return false;
			}

			String updateFile = urlPath;
			if (ToolsUtil.getFileName(updateFile)!=null) {
				// String.replace changes every occurrence of the file name in the path.
				// "/books/a.epub" becomes "/books/updatea.epub". If getFileName is null, the path
				// is used unchanged.
				updateFile = updateFile.replace(ToolsUtil.getFileName(updateFile), "update"+ToolsUtil.getFileName(updateFile));
			}
			if (!new File(updateFile).exists()) {
				// The update key is "update" plus articleId, separate from the plain articleId
				// used by downloadEpub. It is only dropped when no update file is on disk.
				fileDownloader.deleteFile("update"+ articleId);
			}
			return fileDownloader.urlUpdateEpub(context, articleId, updateFile);

		} catch (IOException e) {
			Logger.e("", "文件异常，更新暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
		} catch (Exception e) {
			Logger.e("", "程序异常，更新停止" + articleId);
		}
		// No network, a false result from the downloader, and any exception all return false. The
		// update file is not copied over urlPath here.
		return false;
	}
	
	/**
	 * 文件下载
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @param listener 
	 * @return boolean[] 下载是否成功,异常信息是否含202
	 */
	public static boolean[] downloadEpub(Activity context,String articleId,String urlPath,FileDownloader fileDownloader,FileDownloader.EpubListener listener) {
		// Index 0 is success. Index 1 is set only when a RuntimeException message contains "202".
		boolean []recover = new boolean[]{false,false};
		try {
		if (!HttpUtil.checkNet(context)) {
			return recover;
		}

		String tempFile = urlPath;
		if (ToolsUtil.getFileName(tempFile)!=null) {
			// The download goes to a "temp"-prefixed file beside the target, for example
			// "/books/a.epub" to "/books/tempa.epub", so urlPath is only written once a download
			// has succeeded.
			tempFile = tempFile.replace(ToolsUtil.getFileName(tempFile), "temp"+ToolsUtil.getFileName(tempFile));
		}
		// deleteFile(articleId) runs only when the temp file is absent. An existing temp file
		// keeps its downloader entry.
		if (!new File(tempFile).exists()) {
			fileDownloader.deleteFile(articleId);
		}
		recover[0] = fileDownloader.urlDownloadEpub(context, articleId, tempFile, listener);
		if (recover[0]) {
			// When getFileName returned null, tempFile equals urlPath and the file is already in
			// place, so copying is skipped.
			if (!tempFile.equals(urlPath)) {
				ToolsUtil.copyFile(tempFile, urlPath);
				File file = new File(tempFile);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		return recover;
		} catch (IOException e) {
			Logger.e("", "文件异常，下载暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
			if (e.getMessage().indexOf("202")>=0) {
				recover[1]=true;
			}
		} catch (Exception e) {
			Logger.e("", "程序异常，下载停止" + articleId);
		}
		return recover;
	}
	
	/**
	 * 文件下载
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @param listener 
	 * @return boolean[] 下载是否成功,异常信息是否含404
	 */
	public static boolean[] downloadFileProgress(Activity context,String articleId,String urlPath,FileDownloader fileDownloader,DownloadListener listener) {
		// Index 0 is success. Index 1 is set only when a RuntimeException message contains "404".
		boolean []recover = new boolean[]{false,false};
		try {
			if (!HttpUtil.checkNet(context)) {
				return recover;
			}
			
			// Unlike downloadEpub, the entry for articleId is always deleted before downloading.
			fileDownloader.deleteFile(articleId);
			
			String tempFile = urlPath;
			if (ToolsUtil.getFileName(tempFile)!=null) {
				tempFile = tempFile.replace(ToolsUtil.getFileName(tempFile), "temp"+ToolsUtil.getFileName(tempFile));
			}
			recover[0] = fileDownloader.urlDownloadZipFile(context, articleId, tempFile, listener);
			if (recover[0]) {
				if (!tempFile.equals(urlPath)) {
					ToolsUtil.copyFile(tempFile, urlPath);
					File file = new File(tempFile);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			
			return recover;
		} catch (IOException e) {
			Logger.e("", "文件异常，下载暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
			if (e.getMessage().indexOf("404")>=0) {
				recover[1]=true;
			}
		} catch (Exception e) {
			Logger.e("", "程序异常，下载停止" + articleId);
		}
		return recover;
	}
	
	/**
	 * 文件下载
	 * @param context 
	 * @param articleId 文件标识
	 * @param urlPath 文件路径
	 * @param fileDownloader 
	 * @return boolean[] 下载是否成功,异常信息是否含404
	 */
	public static boolean[] downloadFile(Context context,String articleId,String urlPath,FileDownloader fileDownloader) {
		boolean[] squence = new boolean[]{false,false}; 
		try {
			// The target directory is created before the network check, so it exists even when the
			// method returns early.
			File filePath = new File(ToolsUtil.getFileDir(urlPath));
			if (!filePath.exists()) {
				filePath.mkdirs();
			}

			// check net
			if (!HttpUtil.checkNet(context)) {
				return squence;
			}
			
			fileDownloader.deleteFile(articleId);
			String tempFile = urlPath;
			if (ToolsUtil.getFileName(tempFile)!=null) {
				// The temp name uses the current millisecond, not the file name, so each call
				// writes to a fresh temp file beside the target.
				tempFile = tempFile.replace(ToolsUtil.getFileName(tempFile), "temp"+System.currentTimeMillis());
			}
			squence[0] = fileDownloader.urlDownloadToFile(context, articleId, tempFile);
			if (squence[0]) {
				if (!tempFile.equals(urlPath)) {
					ToolsUtil.copyFile(tempFile, urlPath);
					File file = new File(tempFile);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			// Every path that does not throw returns here. The catch blocks only log, and may set
			// index 1.
			return squence;
		} catch (IOException e) {
			Logger.e("", "文件异常，下载暂停" + articleId);
		} catch (RuntimeException e) {
			Logger.e("", e.getMessage() + articleId);
			if (e.getMessage().indexOf("404")>=0) {
				squence[1] = true;
			}
		} catch (Exception e) {
			Logger.e("", "程序异常，下载停止" + articleId);
		}
		return squence;
	}
}
