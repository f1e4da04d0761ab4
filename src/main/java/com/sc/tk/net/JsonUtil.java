/*
 * Turns server JSON replies into bean objects for login, advertisements, an offline question bank
 * and its question cards. Every reply shares a header of status and info, and the data payload is
 * parsed only when status is 1. JSON parse errors are caught inside each method, so a caller may
 * get back a partly filled result instead of an error. parseOffLineTiku produces the paper beans
 * whose id, name, chapter and questionID parseOffLineCard copies onto each card, so a paper from
 * the first is the expected input to the second.
 */
package com.sc.tk.net;

import android.util.Log;

import com.sc.tk.bean.ADBean;
import com.sc.tk.bean.ADJSONResultBean;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.bean.OffLineResultBean;
import com.sc.tk.bean.OffLineTikuBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil{
	private static final String TAG = "JsonUtil";
	
/**
 * 
 *解析注册用户成功的json字符串
 * 
 *返回Java对象
 */
public static LoginBean parseLogin(String data)
{
	// This bean is returned in every case. On a JSON error it carries status 0, state "0" and info
	// "数据错误" instead of the server's values.
	LoginBean bean = new LoginBean();
	//创建json对象
	JSONObject json;
	try
	{
		json = new JSONObject(data);
		int status = json.getInt("status");
		String info= json.getString("info");
		if(status==1)
		{
			// data is read as a string and parsed again, which accepts either a nested object or a
			// JSON-encoded string. State "1" is set only on this path, so for any other status
			// that parses cleanly, state keeps the bean's default.
			String result = json.getString("data");
			JSONObject jsonObject = new JSONObject(result);
			String name = jsonObject.getString("user_name");
			String id = jsonObject.getString("user_id");
			String tikuInfo = jsonObject.getString("info");//题库标题
			bean.setUserID(id);
			bean.setName(name);
			bean.setState("1");
			bean.setTikuInfo(tikuInfo);
		}
		// info and status are copied for every status, so a failed login still carries the
		// server's message.
		bean.setInfo(info);
		System.out.println(info);
		bean.setStatus(status);
	} 
	catch (JSONException e)
	{
		Log.i(TAG, "parseRegister : json解析异常");
		bean.setInfo("数据错误");
		bean.setStatus(0);
		bean.setState("0");
		e.printStackTrace();
	}
	return bean;
}

/**
 * 解析广告信息的json字符串
 * */
public static ADJSONResultBean parseAdData(String jsonData)
{
	ADJSONResultBean bean = new ADJSONResultBean();
	// Null or empty input returns a bean with every field at its default.
	if(jsonData == null  || jsonData.equals(""))
	{
		return bean;
	}
	JSONObject json;
	try
	{
		//解析广告的头部信息
		json = new JSONObject(jsonData);
		int status = json.getInt("status");
		String info = json.getString("info");
		bean.setStatus(status);
		bean.setInfo(info);
		
		if(status == 1)
		{
			List<ADBean> list = new ArrayList<ADBean>();
			//解析广告信息体
			String data = json.getString("data");
			JSONArray jsonArray = new JSONArray(data);
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ADBean adBean = new ADBean();
				// Only entries whose PI_Brand is 0 become ADBeans. For an array whose brands are
				// 0, 2, 0, the list holds two beans.
				int brand = jsonObject.getInt("PI_Brand");
				//继续解析-------------关键
				if(brand == 0)
				{
					int id = jsonObject.getInt("PI_id");
					String title = jsonObject.getString("PI_Title");
					String content = jsonObject.getString("PI_Content");
					String pushDate = jsonObject.getString("PI_PushDate");
					int sum = jsonObject.getInt("PI_Sum");
					int dateInterval = jsonObject.getInt("PI_DateInterval");
					int  type = jsonObject.getInt("PI_Type");
					String addDate = jsonObject.getString("PI_AddDate");
					Log.e(TAG,"id: " + id);
					adBean.setId(id);
					adBean.setTitle(title);
					adBean.setContent(content);
					adBean.setPushDate(pushDate);
					adBean.setSum(sum);
					adBean.setDateInterval(dateInterval);
					adBean.setBrand(brand);
					adBean.setType(type);
					adBean.setAddData(addDate);
					list.add(adBean);
				}
			}
			// The list is attached only after the whole array parses, so one bad entry leaves
			// status and info set but no list at all.
			bean.setAdBeanList(list);
		}
	} 
	catch (JSONException e)
	{
		Log.e(TAG, "JSONException: 解析错误");
		e.printStackTrace();
	}
	return bean;
}

/**
 * 库外
 * 解析题库信息
 * 
 * */
public static OffLineResultBean parseOffLineTiku(String jsonData)
{
	OffLineResultBean bean = new OffLineResultBean();
	if(jsonData == null  || jsonData.equals(""))
	{
		return bean;
	}
	JSONObject json;
	try
	{
		//解析头部信息
		json = new JSONObject(jsonData);
		int status = json.getInt("status");
		String info = json.getString("info");
		bean.setStatus(status);
		bean.setInfo(info);
		
		if(status == 1)
		{
			//解析信息体
			String data = json.getString("data");
			//试卷信息-------------------------------
			JSONArray jsonArray = new JSONArray(data);
			// 基本信息
			JSONObject childObj = jsonArray.getJSONObject(0);
			OffLineTikuBean tBean = new OffLineTikuBean();
			String questionID = childObj.getString("questionID");
			tBean.setQuestionID(questionID);
			tBean.setQuestionName(childObj.getString("questionName"));
			tBean.setQuestionCount(childObj.getString("questionCount"));
			tBean.setIsBuy(childObj.getString("isBuy"));
			tBean.setQuestionSize(childObj.getString("questionSize"));
			bean.settBean(tBean);
			
			//存储章节的显示名称
			JSONArray childArrayTwo = jsonArray.getJSONArray(2);
			// Maps MenuManageButtonID to a display name. A chapter whose ID is absent gets a null
			// ButtonAlterName, and a duplicate ID keeps the last name read.
			Map<String, String> map = new HashMap<String, String>();
			for(int i = 0; i < childArrayTwo.length(); i++)
			{
				JSONObject js = childArrayTwo.getJSONObject(i);
				String menuManageButtonID = js.getString("MenuManageButtonID");
				String buttonAlterName = js.getString("ButtonAlterName");
				map.put(menuManageButtonID, buttonAlterName);
			}
			
			// 章节jsonArray
			JSONArray chapterArray = childObj.getJSONArray("QuemMenu");
			ArrayList<OffLineChapterBean> cBeanList = new ArrayList<OffLineChapterBean>();
			for (int i = 0; i < chapterArray.length(); i++)
			{
				JSONObject js = chapterArray.getJSONObject(i);
				OffLineChapterBean cBean = new OffLineChapterBean();
				cBean.setChapterName(js.getString("name"));
				cBean.setQuestionID(questionID);
				
				JSONObject jsc = js.getJSONObject("Jurisdiction");
				
				// Iterating the keys copies only the Jurisdiction fields that are present, because
				// getString would throw on a missing one. Absent fields keep the bean defaults.
				Iterator<String> it = jsc.keys();
				while (it.hasNext())
				{
					String key = it.next();
					if(key.equals("PaperAnserNum"))
					{
						cBean.setPaperAnswerNum(jsc.getString("PaperAnserNum"));
					}
					if(key.equals("AllowVideoNum"))
					{
						cBean.setAllowVideoNum(jsc.getString("AllowVideoNum"));
					}
					if(key.equals("AllowAllStardAnser"))
					{
						cBean.setAllowAllStardAnser(jsc.getString("AllowAllStardAnser"));
					}
					if(key.equals("AllowVideoAll"))
					{
						cBean.setAllowVideoAll(jsc.getString("AllowVideoAll"));
					}
					if(key.equals("Order"))
					{
						cBean.setOrder(jsc.getString("Order"));
					}
				}
				cBean.setImgURL(js.getString("imgURL"));
				String MenuManageButtonID = js.getString("MenuManageButtonID");
				cBean.setButtonAlterName(map.get(MenuManageButtonID));
				
				cBean.setFlag(js.getString("flag"));//章节的标识
				cBeanList.add(cBean);
			}
			
			// 试卷数据封装
			ArrayList<OffLinePaperBean> pBeanList = new ArrayList<OffLinePaperBean>();
			// The chapters must be fully built above before this runs, because each paper group
			// finds its chapter name by matching its Flag against the chapter flags.
			JSONObject child = jsonArray.getJSONObject(1);
			Iterator<String> iterator = child.keys();
			while (iterator.hasNext())//循环外面的大key
			{
				String childKey = iterator.next();
				JSONObject js = child.getJSONObject(childKey);
				// Stays null when no chapter has a matching flag. When several chapters match, the
				// first one wins.
				String cName = null;
				String flag = js.getString("Flag");//章节对应flag
				for (int j = 0; j < cBeanList.size(); j++)
				{
					OffLineChapterBean chbean = cBeanList.get(j);
					if (flag.equals(chbean.getFlag()))
					{
						cName = chbean.getChapterName();
						break;
					}
				}

				String content = js.getString("content");
				// Content of two characters or fewer, such as "{}", is treated as holding no
				// papers.
				if (content == null || content.length() <= 2)
				{
					// 如果没数据
				}
				else
				{
					// 如果有数据，解析各试卷属性，包括chapterName ， questionID
					JSONObject jso = new JSONObject(content);
					// Each value in the decoded content object becomes one paper, tagged with the
					// group's chapter name and the bank's questionID.
					Iterator<String> it = jso.keys();
					while (it.hasNext())
					{
						String key = it.next();
						JSONObject value = jso.getJSONObject(key);
						OffLinePaperBean paBean = new OffLinePaperBean();
						paBean.setPaperName(value.getString("typeName"));
						System.out.println("解析的试卷名称："+value.getString("typeName"));
						paBean.setPaperID(value.getString("typeID"));
						paBean.setPaperType(value.getString("PaperType"));
						paBean.setChapterName(cName);
						paBean.setQuestionID(questionID);
						pBeanList.add(paBean);
					}
				}
			}
			
			// Both lists are set only when parsing reaches this point. An error earlier leaves
			// status, info and tBean set but no chapter or paper lists.
			bean.setcBeanList(cBeanList);
			bean.setpBeanList(pBeanList);
		}
	} 
	catch (JSONException e)
	{
		
		e.printStackTrace();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	return bean;
}


/**
 * 解析题库卡片信息
 * 
 * @param jsonData
 */
public static List<Map<String, List<OffLineCardBean>>> parseOffLineCard(OffLinePaperBean pBean,String jsonData)
{
	// Each key of data yields its own single-entry map, so the list order follows the data
	// object's key iteration order.
	List<Map<String, List<OffLineCardBean>>> list = new ArrayList<Map<String,List<OffLineCardBean>>>();
	if(jsonData == null  || jsonData.equals(""))
	{
		return list;
	}
	JSONObject jsonObject;
	try
	{
		//解析json的头信息
		jsonObject = new JSONObject(jsonData);
		int status = jsonObject.getInt("status");
		jsonObject.getString("info");
		if(status == 1)
		{
			//解析卡片实体
			String resultData = jsonObject.getString("data");
			// An empty data object "{}" yields an empty list. pBean is read only past this check,
			// and from here on it must be non-null.
			if(resultData != null && !resultData.equals("{}"))
			{
				System.out.println("resultData :" + resultData);
				JSONObject json = new JSONObject(resultData);
				Iterator<String> it = json.keys();
				String paperID = pBean.getPaperID();
				String paperName = pBean.getPaperName();
				String chapterName = pBean.getChapterName();
				String questionID = pBean.getQuestionID();
				while(it.hasNext())
				{
					String key = it.next();
					JSONArray jsonArray = json.getJSONArray(key);//jsonArray 卡片对象
					Map<String,List<OffLineCardBean>> map = new HashMap<String, List<OffLineCardBean>>();
					List<OffLineCardBean> cBeanList = new ArrayList<OffLineCardBean>();
					for(int i = 0; i < jsonArray.length(); i++)
					{
						OffLineCardBean cBean = new OffLineCardBean();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						JSONObject jo = jsonObj.getJSONObject("questions");
						String qID = jo.getString("qid");
						String qNO = jo.getString("qNO");
						String questionScore = jo.getString("QuestionScore");
						String eachOptionScore = jo.getString("EachOptionScore");
						String typeName = jo.getString("typeName");
						String typeNameTow = jo.getString("typeNameTow");
						String selectAnswer = jo.getString("selectAnswer");
						String answer = jo.getString("answer");
						String questionContent = jo.getString("QuestionContent");
						String questionAnalysis = jo.getString("QuestionAnalysis");
						String videoUrl = jo.getString("videoURL");						
						//------组合题多的两个属性-----
						String hasParent = null;
						String typeNameSon = null;	
						// Only compose questions read the two extra fields, and a missing one is
						// swallowed. If QuestionContentParent is present but typeNameSon is
						// absent, hasParent is set and typeNameSon stays null.
						if(typeName.equals("compose"))
						{
								try
								{
									hasParent = jo.getString("QuestionContentParent");
									typeNameSon = jo.getString("typeNameSon");
								}
								catch(Exception e)
								{

								}
								
						}
						cBean.setqID(qID);
						cBean.setTypeName(typeName);
						cBean.setPaperID(paperID);
						cBean.setPaperName(paperName);
						cBean.setChapterName(chapterName);
						cBean.setQuestionID(questionID);
						// Every card starts as not done, not collected and with correctness
						// unknown, each marked "0".
						cBean.setState("0");//设置为未做
						cBean.setAnswer(answer);
						cBean.setIsCollect("0");
						cBean.setIsRight("0");//是否做对 0 为未知
						cBean.setqNO(qNO);
						cBean.setTypeNameTow(typeNameTow);
						cBean.setSelectAnswer(selectAnswer);
						cBean.setEachOptionScore(eachOptionScore);
						cBean.setQuestionContent(questionContent);
						cBean.setQuestionAnalysis(questionAnalysis);
						cBean.setPoint(questionScore);
						cBean.setVideoUrl(videoUrl);
						cBean.setHasParent(hasParent);
						cBean.setTypeNameSon(typeNameSon);
						cBeanList.add(cBean);
					}
					// A map is added only after its whole array parses. A JSON error therefore
					// drops the current key but keeps the maps already added.
					map.put(key, cBeanList);
					list.add(map);
				}
			}	
		}
	}catch (JSONException e)
	{
		e.printStackTrace();
	}
	return list;
}

}
