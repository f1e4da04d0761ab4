package com.alrovia.util;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.alrovia.bean.FriendBean;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedUtil
{
	
	public static void deleteAllKeyword(Context context, String userId)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("search_key", 0);  
		String keyWordList = sharedPrefs.getString("searchkeylist", "0");  
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		String str[] = keyWordList.split("mzy_890422");
		
		ArrayList<String> keyWordsList = new ArrayList<String>();
		for(int i = 0; i < str.length; i ++) {
			// Keeps every entry whose part before "mzy_197472" is not userId. If nothing is left,
			// "" is stored, which readers treat as empty.
			if (!str[i].split("mzy_197472")[0].equals(userId)) {
				keyWordsList.add(str[i]);
			}
		}
		
		String result = "";
		if (keyWordsList.size() > 0) {
			result += keyWordsList.get(0);
	 	    for (int i = 1; i < keyWordsList.size(); i ++) {
				result += "mzy_890422" + keyWordsList.get(i);
			}	
		}
		sharedPrefsEditor.putString("searchkeylist", result);
 		sharedPrefsEditor.commit();
	}


	public static void delete(Context context, String userId, String keyWord) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"search_key", 0);
		String keyWordList = sharedPrefs.getString("searchkeylist", "0");

		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

		int index = checkSearchKey(context, keyWord + "mzy_197472" + userId,
				keyWordList);

		String str[] = keyWordList.split("mzy_890422");

		ArrayList<String> keyWordsList = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			if (i != index) {
				keyWordsList.add(str[i]);
			}
		}

		String result = "";
		if (keyWordsList.size() > 0) {
			result += keyWordsList.get(0);
			for (int i = 1; i < keyWordsList.size(); i++) {
				result += "mzy_890422" + keyWordsList.get(i);
			}
		}

		sharedPrefsEditor.putString("searchkeylist", result);
 		sharedPrefsEditor.commit();
	}
	
	/**
	 * 获取搜索记录
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getKeyWordList(Context context, String userID) {
		ArrayList<String> keyWordsList = new ArrayList<String>();
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("search_key", 0);  
		String keyWordList = sharedPrefs.getString("searchkeylist", "0");  

		// "0" (never written) and "" (all entries deleted) both mean an empty history.
		if (keyWordList.equals("0") || keyWordList.equals("")) {
			return keyWordsList;
		}
		
		String str[] = keyWordList.split("mzy_890422");
		// Reads from the end so the newest entries come first. Each entry is userID + "mzy_197472"
		// + keyword. An entry without that separator throws ArrayIndexOutOfBoundsException here.
		for(int i = str.length - 1; i >= 0; i --) {
			String strs[] =str[i].split("mzy_197472");
			if (userID.equals(strs[0])) {
				keyWordsList.add(strs[1]);
			}
		}
		
		return keyWordsList;
	}
	
	/**
	 * 保存搜索关键词
	 * @param userID 用户ID
	 * @param keywords 搜索关键词
	 */
	public static void savaSearchKey(Context context, String userID, String keywords) {
		if (null == keywords || keywords.equals("")) {
			return;
		}

		SharedPreferences sharedPrefs = context.getSharedPreferences("search_key", 0);
		String user = sharedPrefs.getString("userlist", "1");  
		String searchkey = sharedPrefs.getString("searchkeylist", "0");
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

		if (isUserExsist(userID, user) == -1) {  //如果当前用户没有搜索过
			if (user.equals("1")) {  //没有保存过任何用户
				sharedPrefsEditor.putString("userlist", userID);
			}
			else
			{  //存在其它的用户
				sharedPrefsEditor.putString("userlist", user + ";" + userID);
			}
		} 
		
		int i = checkSearchKey(context, userID + "mzy_197472" + keywords, searchkey);
		if (i != -1) {
			String str[] = searchkey.split("mzy_890422");
			String string = str[i];
			// Moves the repeated entry to the end, so that getKeyWordList, which reads from the
			// end, shows it first.
			for(; i < str.length - 1; i ++) {
				str[i] = str[i + 1];
			}
			str[str.length - 1] = string;
			
			String result = str[0];
			for(int k = 1; k < str.length; k ++) {
				result += "mzy_890422" + str[k];	
			}
			
			sharedPrefsEditor.putString("searchkeylist", result);
		} else {
			if (searchkey.equals("0") || searchkey.equals("")) {	
			  sharedPrefsEditor.putString("searchkeylist", userID + "mzy_197472" + keywords);
			} else {
			 sharedPrefsEditor.putString("searchkeylist", searchkey + "mzy_890422" + userID + "mzy_197472" + keywords);
			}
		}  
 		sharedPrefsEditor.commit();
	}
	
	/**
	 * 查询是否保存过同一条搜索记录
	 * @param key
	 * @param searchkey
	 * @return 搜索关键词的位置
	 */
	public static int checkSearchKey(Context context, String key, String searchkeylist) {
		// Only the "0" default is caught here. An empty string splits to [""] and matches no real
		// key.
		if (searchkeylist.equals("0")) {
			return -1;
		}
		
		String str[] = searchkeylist.split("mzy_890422");
		
		for (int i = 0; i < str.length; i ++) {
			if (str[i].equals(key)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 获取当前用户的剩余查询次数
	 * @param context
	 * @param userID
	 * @return
	 */
	public static int getTimes(Context context, String userID, String currDate) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("timeslocal", 0);
		String user = sharedPrefs.getString("userlist", "1");  
		String times = sharedPrefs.getString("times", "0");  
		
		String date = sharedPrefs.getString("date", "0");   //保存的日期
		
		int index = isUserExsist(userID, user);
		// Unknown users, and known users whose stored date differs from currDate, both get the
		// daily start value of 3.
		if (index == -1) {  //如果当前用户没有记录，一天的初始搜索次数是3
			return 3;
		} else {  //当前用户有记录
			// userlist, times and date are parallel ';' lists that share one index. updateTimes
			// must keep all three the same length.
			if (date.split(";")[index].equals(currDate)) {  //如果是同一天则返回查询次数
				return Integer.parseInt(times.split(";")[index]);
			} else {  //否则不是同一天，则返回3次
				return 3;
			}
		}	
	}

	/**
	 * 更新可以查询次数
	 * @ param time 更新后的查询次数
	 * @param userID
	 */
	public static void updateTimes(Context context, int time, String userID, String currDate) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("timeslocal", 0);
		String users = sharedPrefs.getString("userlist", "1");  
		String times = sharedPrefs.getString("times", "0");  
		String date = sharedPrefs.getString("date", "0");   //保存的日期
		
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		int index = isUserExsist(userID, users);
		if (index == -1) {  //如果当前用户没有查询过
			if (users.equals("1") || users.equals("")) {  //没有保存过任何用户
				sharedPrefsEditor.putString("userlist", userID);
				sharedPrefsEditor.putString("times", String.valueOf(time));
				sharedPrefsEditor.putString("date", currDate);
			} else {  //否则存在其它用户
				users += ";" + userID;
				times += ";" + String.valueOf(time);
				date += ";" + currDate;
				sharedPrefsEditor.putString("userlist", users);
				sharedPrefsEditor.putString("times", times);
				sharedPrefsEditor.putString("date", date);
			}
		} else  {  
			// Rebuilds all three lists together so the entries of every user stay at the same
			// index.
			String usersArray[] = users.split(";");
			String timesArray[] = times.split(";");
			String dateArray[] = date.split(";");
			//更新当前用户的时间和日期
			usersArray[index] = userID;
			timesArray[index] = String.valueOf(time);
			dateArray[index] = currDate;
			
			String user = usersArray[0];
			String tim = timesArray[0];
			String dat = dateArray[0];
			//拼接更新后的字符串
			for (int i = 1; i < usersArray.length; i ++) {
				user += ";" + usersArray[i];
				tim += ";" + timesArray[i];
				dat += ";" + dateArray[i];
			}
			sharedPrefsEditor.putString("userlist", user);
			sharedPrefsEditor.putString("times", tim);
			sharedPrefsEditor.putString("date", dat);		
		}
		sharedPrefsEditor.commit();
	}

	
	/**
	 * 清空好友摇列表
	 * @param activity
	 */
	public static void clearShakeList(Activity activity, String userId)
	{
		SharedPreferences shared = activity.getSharedPreferences("peoplelocal", Activity.MODE_PRIVATE);  
		String shakeList = shared.getString("peoplelist", "1");
		
		if (shakeList.equals("1") || shakeList.equals("")) {  //没有摇过人
			return;
		}
		//如果存在摇过的人
		try {
			String str[] = shakeList.split(";");
			String retString = "";
			JSONObject jsonObject;
			
			// Walks backwards, so the kept entries of other users are written back in reverse
			// order on every call.
			for (int i = str.length - 1; i >= 0; i --) {
				jsonObject = new JSONObject(str[i]);
				if (!jsonObject.getString("scuser").equals(userId)) {  //删除掉当前用户的好友摇列表
					if (retString.equals("")) {
						retString = str[i];
					} else {
				    retString += ";" + str[i];
					}	
				}
			}	
			SharedPreferences.Editor sharedPrefsEditor = shared.edit();
			sharedPrefsEditor.putString("peoplelist", retString);
			sharedPrefsEditor.commit();
		} catch (JSONException e) {

			e.printStackTrace();
			
			// On a parse error nothing is written and the stored list is left as it was.
			DialogUtil.showToast(activity, "清空失败");
		}
		
	}
	
	/**
	 * 获取好友摇列表
	 * @param context
	 * @return
	 */
	public static ArrayList<FriendBean>  getShakeList(Context context, String userId)
	{
		SharedPreferences shared = context.getSharedPreferences("peoplelocal", Activity.MODE_PRIVATE);  
		
		ArrayList<FriendBean> shakedList = null;
		
		try {
		   String peopleList = shared.getString("peoplelist", "1");
		
		   if (peopleList.equals("1") || peopleList.equals("")) {
			 return null;
		   }
		  
		   String people[] = peopleList.split(";");
		   shakedList = new ArrayList<FriendBean>();
		   JSONObject jsonObject;   
		   String user;
		   // Newest first. The result is null when nothing is stored or an entry fails to parse,
		   // and an empty list when none belong to userId.
		   for (int i = people.length - 1; i >= 0; i --) {
			  jsonObject = new JSONObject(people[i]);
			  user = jsonObject.getString("scuser");
			  if (user.equals(userId)) {   //是当前用户摇到的人 
				 shakedList.add(ParserJson.ShakeFriendSameTime(people[i]));
			  }			   
					
		   }	

		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}
		return shakedList;
	}
	
	public static void saveMyPeople(Context context, String userId, String peopleJson)
	{
		SharedPreferences shared = context.getSharedPreferences("peoplelocal", Activity.MODE_PRIVATE);  
		
		String userList = shared.getString("userlist", "1");  
		String peopleList = shared.getString("peoplelist", "1");

		SharedPreferences.Editor sharedPrefsEditor = shared.edit();

		
		if (isUserExsist(userId, userList) == -1) {  //如果当前用户没有摇过人
  		    if (userList.equals("1")) {  //没有保存过任何用户
			  sharedPrefsEditor.putString("userlist", userId);
		    } else {
			  sharedPrefsEditor.putString("userlist", userList + ";" + userId);
		    }
		}
		
		switch (isPeopleExsist(userId, peopleJson, peopleList)) {
		case -1:   //如果当前用户没有摇过该人
			
			if (peopleList.equals("1") || peopleList.equals("")) {
			  // Puts "scuser":"<userId>", in front of every "result" key of the object. If
			  // peopleJson has no "result" key, the entry is stored without scuser, and every
			  // later read of it throws JSONException. Entries are split on ';', so peopleJson
			  // must contain no ';'.
			  sharedPrefsEditor.putString("peoplelist", peopleJson.replace("\"result\"", "\"scuser\":\""+ userId + "\",\"result\""));
			} else {
			  sharedPrefsEditor.putString("peoplelist", peopleList + ";" + peopleJson.replace("\"result\"", "\"scuser\":\""+ userId + "\",\"result\""));
			}
	
			break;
		// On a parse failure, peoplelist is left as it was, but a new userlist entry from above is
		// still committed.
		case -2:   //解析错误
			
		
			break;
		default:   //如果存在该人
			String str[] = peopleList.split(";"); 
			// The entry written back must carry the same "scuser" prefix as a new one, so that
			// this lookup keeps finding it on later calls. isPeopleExsist is run again on
			// unchanged inputs, so it gives the same index as the switch.
			str[isPeopleExsist(userId, peopleJson, peopleList)] = peopleJson.replace("\"result\"", "\"scuser\":\""+ userId + "\",\"result\"");
			
			String retString = str[0];
			for(int i = 1; i < str.length; i ++) {
				retString += ";" + str[i];
			}
			
			sharedPrefsEditor.putString("peoplelist", retString);
			
			break;
		}		
		
 		sharedPrefsEditor.commit();

	}
	
	/**
	 * 判断摇过的人是否存在
	 * @param userId
	 * @param peopleJson
	 * @return
	 */
	private static int isPeopleExsist(String userId, String peopleJson, String peopleList)
	{
		if (peopleList.equals("1") || peopleList.equals("")) {
			return -1;
		}
		
		String str[] = peopleList.split(";");
		
		String id;
		try {
			// userBase is read as a string and parsed again. Entries match when both scuser and
			// userBase.userID match. A parse failure in either input returns -2.
			id = new JSONObject(peopleJson).getString("userBase");
		    String u = new JSONObject(id).getString("userID");
		  
		    for (int i = 0; i < str.length; i ++) {
			   JSONObject jsonObject = new JSONObject(str[i]);
			   String peolpe = jsonObject.getString("scuser");
			   String otherId = jsonObject.getString("userBase");
			   String other_id = new JSONObject(otherId).getString("userID");
			   if (userId.equals(peolpe) && u.equals(other_id)) {
					return i;
			   }
			
		    }
		} catch (JSONException e) {
		
			e.printStackTrace();
			return -2;
		}
	
		
		return -1;
	}
	
	/**
	 * 查询用户是否存在
	 * @param userId
	 * @param user
	 * @return
	 */
	private static int isUserExsist(String userId, String user)
	{
		// Only the "1" default means no users. "" splits to [""] and matches no non-empty id.
		if (user.equals("1")) {  //没有保存过任何用户
			return -1;
		}
		
		String strings[] = user.split(";");
		
		for (int i = 0; i < strings.length; i ++) {
			if (strings[i].equals(userId)) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	public static String getName(Context context, String userinfo)
	{
		String regEx = "\"remark\":\"(.*?)\"";
	    Pattern p = Pattern.compile(regEx); 
	    
	    try {
	      Matcher m = p.matcher(userinfo); 
	      while(m.find())
		  {
		    String str = m.group(0);
		    // `"remark":"` is 10 characters. So for `"remark":"Tom"` this gives Tom, the same text
		    // as group(1).
		    str = str.substring(10, str.length() - 1);
		    if (!str.equals("")) {
			    return str;
		    } else {
		        // An empty remark falls back to the first nickName in the whole string. If there
		        // is none, the loop moves on to the next remark match.
		        Matcher m2 = Pattern.compile("\"nickName\":\"(.*?)\"").matcher(userinfo); 
		        
		        if (m2.find()) {
		        	 str = m2.group(0);
		        	 // `"nickName":"` is 12 characters. So `"nickName":"Amy"` gives Amy.
		        	 str = str.substring(12, str.length() - 1);
		        	
		        	 return str;
		        }
		    }
		  }
	    } catch (Exception e) {
	    	
			e.printStackTrace();
		}
		
		return null;
		
	}

	public static String getFriend(Context context, String GetFriendsByJson, String id)
	{
		
		String regEx = "\\{\"userID\":(.*?)\\}";
	    Pattern p = Pattern.compile(regEx); 
	    
	    regEx = "\\{\"userID\":(.*?),\"";
	    String str = null;
	    
	    try {
	      Matcher m = p.matcher(GetFriendsByJson); 
	      while(m.find())
		  {
		    str = m.group(0);
		    Logger.d("", str);
		    p = Pattern.compile(regEx);
		    Matcher m2 = p.matcher(str);
		    while (m2.find()) {
		    	String uString = m2.group(0);
		    	Logger.d("", uString);
		    	// `{"userID":` is 10 characters and `,"` is the last 2. So `{"userID":123,"` gives
		    	// 123.
		    	uString = uString.substring(10, uString.length() - 2);
		    	Logger.d("", uString);
		    	if (uString.equals(id)) {
					return str;
				}
			    
		    }
		  }
	    } catch (Exception e) {
	    	
			e.printStackTrace();
		}
		
		// If no object matches id, this returns the last object matched, or null if there was
		// none.
		return str;
		
	}
	
	public static void updatelocal(Context context, String userId)
	{

		String longitude = SharedUtil.getLongitude(context);
		String latitude =  SharedUtil.getLatitude(context);
		
		String scsignGetListPage = MD5Util.md5To32("GetList_"+userId+"_scxuexi");
		String scsignGetFriendsPage = MD5Util.md5To32("GetFriends_"+userId+"_scxuexi");
		
		String GetListByJson = NetUtil.getGroups(context, userId, scsignGetListPage);
		String GetFriendsByJson = NetUtil.getFriendsById(context, userId, longitude, latitude, scsignGetFriendsPage);
		
		if (GetListByJson == null || GetFriendsByJson == null) {
			return;
		}
		
		// Both replies must contain their key after position 0. A JSON object that starts with '{'
		// meets this, and an error text without the key does not.
		if (GetListByJson.indexOf("groups") > 0 && GetFriendsByJson.indexOf("friends") > 0) {	   
			int index = checkUsers(context, userId);
			
			if (index == -1 ) {  //如果没有保存过此用户的信息
				// The whole group and friend responses are stored as single entries of the ';'
				// lists. Any ';' inside them would shift every later index.
				saveMyGroups(context, userId, GetListByJson, GetFriendsByJson);
			} else {   //如果保存过用户信息，则更新
			    updateMyGroups(context, userId, GetListByJson, GetFriendsByJson, index);	
			}
			
		}  
		
	}
	
	/**
	 * 获取对方所属的好友分组ID
	 * @param context
	 * @param myID
	 * @param otherID
	 * @param GetFriendsByJson
	 * @return
	 */
	public static String checkID(Context context, String myID, String otherID, String GetFriendsByJson)
	{
		// Checked before parsing, so the same id is reported as "自己" without reading
		// GetFriendsByJson.
		if (myID != null && !myID.equals("") && otherID != null && !otherID.equals("")) {
			if (myID.equals(otherID)) {   //自己
				return "自己";
			}
		}
		
		try {
			
		    JSONObject j = new JSONObject(GetFriendsByJson);
		    JSONArray array = j.getJSONArray("friends");
		    
		    for (int i = 0; i < array.length(); i++) {
			    j = array.getJSONObject(i);
			    if (otherID.equals(j.getString("userID"))) {
			    	 return j.getString("groupID");
				}	   
		    }
		     
		} catch (JSONException e) {

			e.printStackTrace();
			
			// "-10000" stands for both "not in friends" and "could not parse".
			return "-10000";
		}
		
		return "-10000";
		
	}
	
	
	public static String getGroupName(Context context, int gid, String GetListByJson)
	{	
		try {
			
		    JSONObject j = new JSONObject(GetListByJson);
		    JSONArray array = j.getJSONArray("groups");
		    
		    for (int i = 0; i < array.length(); i++) {
			    j = array.getJSONObject(i);
			    
			    // groupID is compared as text, so gid 5 matches "5" but not "05".
			    if (String.valueOf(gid).equals(j.getString("groupID"))) {
			    	 return j.getString("groupName");
				}	   
		    }
		     
		} catch (JSONException e) {

			e.printStackTrace();
			
			return "";
		}
		
		return "";
	}
	
	public static String getGroups(Context context, String userId, int index)
	{
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", 0);  
		String groupList = sharedPrefs.getString("grouplist", "1");  //获取分类信息
		
		// index must be a valid slot. -1 throws here, unlike getFriends.
		return groupList.split(";")[index];   
	}
	
	public static String getFriends(Context context, String userId, int index)
	{
		if (index == -1) {
			return "";
		}
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", 0);  
		String friendList = sharedPrefs.getString("friendlist", "1");  //获取好友信息
		
		return friendList.split(";")[index];   
	}
	
	/**
	 * 查询用户在本地记录中的位置
	 * @param context
	 * @param userName
	 * @return
	 */
	public static int checkUsers(Context context, String userName)
	{
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", 0);  
		String userList = sharedPrefs.getString("userlist", "1");  //获取所有用户信息
		int result = -1;
		
		try {
		   if (userList.equals("1") || userList.equals("")) {   //还没有任何用户的信息
			  return result;
		   }
		   
		   String usersArray[] = userList.split(";");
		   // No break, so if a name repeats, the last index is returned.
		   for (int i = 0; i < usersArray.length; i ++) {   //当前用户的信息已经存在
			   if (usersArray[i].equals(userName)) {
				 result = i;
			   }
		   }		
		} catch (Exception e) {
			e.printStackTrace();
		}
		   
		return result;
	    
	}
	
	/**
	 * 保存用户信息
	 * @param context
	 * @param userName
	 * @param groupID
	 * @param friendsByID
	 */
	public static void saveMyGroups(Context context, String userName, String groupID, String friendsByID)
	{	
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", 0);  
		String userList = sharedPrefs.getString("userlist", "1");  //获取所有用户信息
		String groupList = sharedPrefs.getString("grouplist", "1");  //获取分类信息
		String friendList = sharedPrefs.getString("friendlist", "1");  //获取好友信息
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		// Does no duplicate check. The caller calls this only when checkUsers returned -1.
		if (userList.equals("1") || userList.equals("")) {   //还没有任何用户的信息
					
			sharedPrefsEditor.putString("userlist", userName);
			sharedPrefsEditor.putString("grouplist", groupID);
			sharedPrefsEditor.putString("friendlist", friendsByID);			
		} else {     //当前用户的信息还不存在
			userList += ";" + userName;
			groupList += ";" + groupID;
			friendList += ";" + friendsByID;
			
	 	    sharedPrefsEditor.putString("userlist", userList);
			sharedPrefsEditor.putString("grouplist", groupList);
			sharedPrefsEditor.putString("friendlist", friendList);
		}
		
		sharedPrefsEditor.commit();
	}
	
	/**
	 * 更新用户信息
	 * @param context
	 * @param userName
	 * @param groupID
	 * @param friendsByID
	 * @param index
	 */
	public static void updateMyGroups(Context context, String userName, String groupID, String friendsByID, int index)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("groups_local", 0);  
		String userList = sharedPrefs.getString("userlist", "1");  //获取所有用户信息
		String groupList = sharedPrefs.getString("grouplist", "1");  //获取分类信息
		String friendList = sharedPrefs.getString("friendlist", "1");  //获取好友信息
 		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
 		
 		String userArray[] = userList.split(";");   //用";"分离出各种信息在相应的本地存储路径
 		String groupArray[] = groupList.split(";");
 		String friendArray[] = friendList.split(";");
 		
 		// index must exist in all three lists. They are kept aligned by saveMyGroups and this
 		// method.
 		userArray[index] = userName;
 		groupArray[index] = groupID;
 		friendArray[index] = friendsByID;
 		
 		userList = userArray[0];
 		groupList = groupArray[0];
 		friendList = friendArray[0];
 		for (int i = 1; i < userArray.length; i ++) { 		
 			userList += ";" + userArray[i];
 			groupList += ";" + groupArray[i];
 			friendList += ";" + friendArray[i];
 		}
 		
 		sharedPrefsEditor.putString("userlist", userList);
 		sharedPrefsEditor.putString("grouplist", groupList);
 		sharedPrefsEditor.putString("friendlist", friendList);
		
 		sharedPrefsEditor.commit();
		
	}

	public static void setAppVesion(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("appvesion", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getAppVesion(Context context) {
		return getSharedPreferences(context).getString("appvesion", "0");
	}

	public static void setCodeTime(Context context, String userName, String type) {
		try {
			final SharedPreferences sp = context.getSharedPreferences("gettime", 0);
			SharedPreferences.Editor editor = sp.edit();
			// The key is userName + type joined with no separator, so ("ab","c") and ("a","bc")
			// share one timestamp. This uses apply, not commit, so the write finishes later.
			editor.putLong(userName + type, System.currentTimeMillis());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int canGetCode(Context context, String userName, String type) {
		try {
			long t = getCodeTime(context, userName, type);
			if (t < 0) {
				return 120;
			}
			// Seconds since the last request, e.g. 45,300 ms gives 45. 120 is returned when there
			// was no request or on error.
			int canGet = (int) ((System.currentTimeMillis() - t) / 1000);
			return canGet;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 120;
		}
	}

	public static long getCodeTime(Context context, String userName, String type) {
		if (context != null) {
			try {
				final SharedPreferences sp = context.getSharedPreferences("gettime", 0);
				long time = sp.getLong(userName + type, -1);
				return time;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	public static void setNum(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("num", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getNum(Context context) {
		try {
			return getSharedPreferences(context).getString("num", "0");
		} catch (Exception e) {
			return "0";
		}
	}

	public static void setPushClient(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("pushClient", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPushClient(Context context) {
		return getSharedPreferences(context).getString("pushClient", null);
	}

	public static void setHuanxinConnect(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("huanxinConnect", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getHuanxinConnect(Context context) {
		return getSharedPreferences(context).getString("huanxinConnect", null);
	}

	public static void setPosition(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("position", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPosition(Context context) {
		return getSharedPreferences(context).getString("position", null);
	}

	public static void setLongitude(Context context, String longitude) {
		try {
			getSharedPreferences(context).edit().putString("longitude", longitude).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getLongitude(Context context) {
		try {
			return getSharedPreferences(context).getString("longitude", null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setLatitude(Context context, String latitude) {
		try {
			getSharedPreferences(context).edit().putString("latitude", latitude).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getLatitude(Context context) {
		try {
			return getSharedPreferences(context).getString("latitude", null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setPushUserId(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("push_userid", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPushUserId(Context context) {
		return getSharedPreferences(context).getString("push_userid", null);
	}

	public static void setPushChanleId(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("push_channlid", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getPushChanleId(Context context) {
		return getSharedPreferences(context).getString("push_channlid", null);
	}

	public static String getUserKey(Context context) {
		// Returns "" for a null context, but null when the key is unset.
		if (context == null) {
			return "";
		}
		return getSharedPreferences(context).getString("userkey_flag", null);
	}

	public static void setUserKey(Context context, String content) {
		try {
			getSharedPreferences(context).edit().putString("userkey_flag", content).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getUserId(Context context) {
		return getSharedPreferences(context).getString("userid", null);
	}
}
