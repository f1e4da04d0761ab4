package com.alrovia.util;

import android.content.Context;
import android.text.TextUtils;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.CouponBean;
import com.alrovia.bean.DataBean;
import com.alrovia.bean.DeviceInfo;
import com.alrovia.bean.ProductBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserJson
{
	public static ArrayList<CouponBean> checkCoupon(String json)
	{
		// The result is empty unless couponShow is exactly 1.
		ArrayList<CouponBean> beanList = new ArrayList<>();
		try
		{
			JSONObject obj = new JSONObject(json);
			if(obj.has("couponShow") && obj.getInt("couponShow") == 1)
			{
				JSONArray ary = obj.getJSONArray("couponList");
				for(int i = 0; i < ary.length(); i++)
				{
					CouponBean bean = new CouponBean();
					JSONObject cJson = ary.getJSONObject(i);
					// getJSONObject throws rather than returning null when the key is missing, so
					// a bad entry stops the loop. The list parsed so far is still returned.
					JSONObject couponInfo = cJson.getJSONObject("couponInfo");
					if(couponInfo != null)
					{
						bean.id = couponInfo.getString("_Code");
						bean.type = couponInfo.getString("_CouponTypeCode");
						bean.userId = couponInfo.getString("_OwnUserId");
						bean.canUse = couponInfo.getDouble("_IsCanUse") != 0;
						bean.reason = couponInfo.getString("_NoCanUseReason");
					}
					
					JSONObject batchInfo = cJson.getJSONObject("couponBatchInfo");
					if(batchInfo != null)
					{
						// Strips every non-digit, including signs, before parsing the epoch value.
						Pattern p = Pattern.compile("[^0-9]");
						bean.startTime = Long.parseLong(p.matcher(batchInfo.getString("_UseStart")).replaceAll("").trim());
						bean.endTime = Long.parseLong(p.matcher(batchInfo.getString("_UseEnd")).replaceAll("").trim());
						
						bean.xianJin = batchInfo.getDouble("_MianZhi");
						bean.zheKou = batchInfo.getDouble("_ZheKou");
						bean.man = batchInfo.getDouble("_Man");
						bean.jian = batchInfo.getDouble("_Jian");
					}
					
					beanList.add(bean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return beanList;
	}
    
	public static ArrayList<DataBean> getZhentiList(String json)
	{
		ArrayList<DataBean> beanList = new ArrayList<>();
		try
		{
			JSONObject object = new JSONObject(json);
			if(object.has("result") && object.getInt("result") == 1)
			{
				JSONArray array = object.getJSONArray("list");
				for(int i = 0; i < array.length(); i++)
				{
					DataBean bean = new DataBean();
					JSONObject obj = array.getJSONObject(i);
					bean.dataUID = obj.getString("dataUID");
					bean.title = obj.getString("title");
					if(obj.has("fileType"))
						bean.fileType = obj.getString("fileType");
					if(obj.has("createTime"))
					{
						// Keeps digits, '-', '+' and '|', so "/Date(1500000000000)/" becomes
						// "1500000000000". Any leftover sign or bar in the middle makes parseLong
						// throw.
						String regStr = "[^-|+|\\d]";
						Pattern p = Pattern.compile(regStr);
						long createTime = Long.parseLong(p.matcher(obj.getString("createTime")).replaceAll("").trim());
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
						// format takes the Long as epoch milliseconds and renders the date in the
						// device's default time zone.
						bean.time = fmt.format(createTime);
					}

					beanList.add(bean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return beanList;
	}
	
	public static DataBean getZhentiDetail(String json)
	{
		// Returns null unless result is 1. A failure after model is read returns a partly filled
		// bean.
		DataBean bean = null;
		try
		{
			JSONObject object = new JSONObject(json);
			if(object.has("result") && object.getInt("result") == 1)
			{
				JSONObject obj = object.getJSONObject("model");
				bean = new DataBean();
				bean.dataUID = obj.getString("dataUID");
				bean.title = obj.getString("title");
				if(obj.has("fileUrl"))
					bean.fileUrl = obj.getString("fileUrl");
				bean.specFInternal = obj.getString("specFInternal");
				bean.intro = obj.getString("intro");
				bean.size = obj.getInt("size");
				if(obj.has("fileType"))
					bean.fileType = obj.getString("fileType");
				
				// These flags are read from the top-level object, not from model.
				if(object.has("isCanDownload"))
					bean.isCanDownload = object.getInt("isCanDownload");
				if(object.has("allowSubjectDownloadCount"))
					bean.allowSubjectDownloadCount = object.getInt("allowSubjectDownloadCount");
				
				if(object.has("downloadedSubjects"))
				{
					// curSubjectName is required once downloadedSubjects exists. If it is missing,
					// the exception leaves downloadedSubjects unset on an already created bean.
					String curSubjectName = object.getString("curSubjectName");
					JSONArray array = object.getJSONArray("downloadedSubjects");
					// This is a substring test on the array's JSON text, so a name inside a longer
					// entry also sets hasDown.
					if(array.toString().indexOf(curSubjectName) >= 0)
						bean.hasDown = true;
					bean.downloadedSubjects = new String[array.length()];
					for(int i = 0; i < array.length(); i++)
						bean.downloadedSubjects[i] = array.getString(i);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bean;
	}
	
	public static DeviceInfo getDevice(String json)
	{
		// Returns null unless result is 1.
		DeviceInfo device = null;
		try
		{
			JSONObject object = new JSONObject(json);
			if(object.has("result") && object.getInt("result") == 1)
			{
				JSONObject obj = object.getJSONObject("device");
				device = new DeviceInfo();
				device.id = obj.getInt("_ID");
				device.mode = obj.getString("_Device_Mode");
				device.name = obj.getString("_Device_Name");
				device.make = obj.getString("_Device_Make");
				device.os = obj.getString("_Device_OS");
				device.type = obj.getInt("_Device_Type");
				device.version = obj.getInt("_Device_Version");
				
				device.width = obj.getDouble("_Device_W");
				device.height = obj.getDouble("_Device_H");
				device.size = obj.getDouble("_Device_Size");
				device.dpi = obj.getDouble("_Device_DPI");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return device;
	}
	
	public static ArrayList<ProductBean> getNewList(String json)
	{
		ArrayList<ProductBean> beans = new ArrayList<>();
		try
		{
			JSONObject object = new JSONObject(json);
			// No result flag is checked here, only the presence of list.
			if(object.has("list"))
			{
				JSONArray array = object.getJSONArray("list");
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					ProductBean bean = new ProductBean();
					bean.setPlat(obj.getInt("platNum"));
					bean.setBookid(obj.getInt("bookId"));
					bean.setType(String.valueOf(obj.getInt("isPackage")));
					bean.setName(obj.getString("bookName"));
					
					String regStr = "[^-|+|\\d]";
					Pattern p = Pattern.compile(regStr);
					// UpdateTime is required. A missing or unparsable value ends the loop, and
					// only the products already added are returned.
					long updateTime = Long.parseLong(p.matcher(obj.getString("UpdateTime")).replaceAll("").trim());
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");					
					bean.setTime(fmt.format(updateTime));
					if(obj.has("isJiaJing"))
						bean.isReCommend = obj.getInt("isJiaJing");
					
					if(obj.has("pic"))
						bean.setCover(obj.getString("pic"));
					
					if(obj.has("price"))
					{
						// The inner try keeps a bad price from dropping the whole product.
						try
						{
							String priceStr = obj.getString("price");
							// Takes the first positive number in the text, so "¥12.50" gives
							// "12.50" and "0.5" matches the second branch. With no match, such as
							// "0.00", the raw text is parsed. Text with no digits throws here and
							// leaves the price unset.
							p = Pattern.compile("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])");
							Matcher m = p.matcher(priceStr);
							if(m.find())
								priceStr = m.group(0);
							bean.setPrice(Double.parseDouble(priceStr));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					beans.add(bean);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return beans;
	}
	
	public static JSONArray getJiaocaiList(String json)
	{
		// Empty input gives null, while bad JSON or a missing key gives an empty array.
		if(TextUtils.isEmpty(json))
			return null;
		
		JSONArray array = new JSONArray();
		try
		{
			JSONObject obj = new JSONObject(json);
			if(obj.has("jiaocaiList"))
				array = obj.getJSONArray("jiaocaiList");
		}
		catch(Exception e){}
		return array;
	}
	
	public static boolean isKaoyanOrJiaocai(String json)
    {
        try
        {
            if(TextUtils.isEmpty(json))
                return false;

            JSONObject obj = new JSONObject(json);
            if(obj.has("category"))
            {
                JSONObject category = obj.getJSONObject("category");
                String str = category.getString("FullPathName");
                String[] strAry = str.split("-");
                for(int i = 0; i < strAry.length; i++)
                {
                    // A match in any '-'-separated segment of FullPathName is enough.
                    if(strAry[i].contains("经典教材") || strAry[i].contains("考研考博类"))
                        return true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
	
	public static String getMaxPaperUgid(String json)
    {
		String ugid = "";
		try
        {
			if(TextUtils.isEmpty(json))
				return ugid;
			
			JSONObject obj = new JSONObject(json);
			if(obj.has("data"))
			{
				JSONArray ary = obj.getJSONArray("data");
				if(ary.length() > 0)
				{
					// Only the first entry of data is used, and "" is returned when there is none.
					JSONObject o = ary.getJSONObject(0);
					ugid = o.getString("Grid");
				}
			}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ugid;
    }
	
	public static long getLastDoTime(String json)
	{
		// Defaults to the current time when there is no input, no entry or a parse failure.
		long time = System.currentTimeMillis();
		try
        {
			if(TextUtils.isEmpty(json))
				return time;
			
			JSONObject obj = new JSONObject(json);
			if(obj.has("data"))
			{
				JSONArray ary = obj.getJSONArray("data");
				if(ary.length() > 0)
				{
					JSONObject o = ary.getJSONObject(0);
					time = TimeUtil.stringToDate(o.getString("addDate"), "yyyy/MM/dd HH:mm:ss");
				}
			}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return time;
	}
	
	//0：啥都没有	-1：游客状态
	//1：有优惠券可用	2：优惠券不可以用  3：满减优惠券参加活动    4：其他原因
	public static int getCouponState(Context c, JSONObject baseObj)
	{
		try
        {
			// The tourist check comes first, so a tourist gets -1 even when coupons exist.
			if(SharedUtil.getTourist(c))
	            return -1;
	            
	        JSONArray couponList = JsonUtil.getJsonArray(baseObj, "_CouponList");
	        if(couponList == null || couponList.length() == 0)
	            return 0;

	        boolean canUse = false;
	        JSONObject batchInfo = JsonUtil.getObjValue(baseObj, "_BaseInfo", new JSONObject());
	        for(int i = 0; i < couponList.length(); i++)
	        {
	            JSONObject couponInfo = JsonUtil.getJsonObject(couponList, i);
	            // Every coupon is judged against the same _BaseInfo batch data, and the first
	            // usable one settles the result.
	            if(getCouponUseState(couponInfo, batchInfo) == 1)
	            {
	                canUse = true;
	                break;
	            }
	        }
	        if(canUse)
	            return 1;
	        
	        // This is reached only when no coupon is usable. Holding fewer coupons than
	        // _OneManCount gives 3 before _IsUserFullUse is consulted.
	        int man = JsonUtil.getObjValue(batchInfo, "_OneManCount", 0);//满几张
	        if(man > couponList.length())
	            return 3;
	        
	        int isUserFullUse = JsonUtil.getObjValue(batchInfo, "_IsUserFullUse", 0);
	        return isUserFullUse == 0 ? 2 : 4;	
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
	}
	
	public static int getMyCouponState(JSONObject c)
	{
	    try
        {
	        JSONObject batchInfo = JsonUtil.getObjValue(c, "couponBatchInfo", new JSONObject());
	        JSONObject couponInfo = JsonUtil.getObjValue(c, "couponInfo", new JSONObject());
	        return getCouponUseState(couponInfo, batchInfo);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	    return 0;
	}
	
	/**
	 * Returns 1 for usable, 2 for expired and 3 for already exchanged.
	 */
	private static int getCouponUseState(JSONObject couponInfo, JSONObject batchInfo)
	{
		try
        {
		    int useType = JsonUtil.getObjValue(batchInfo, "_UseType", 0);//1为相对时间
	        long useEnd = TimeUtil.stringToDate2(JsonUtil.getObjValue(batchInfo, "_UseEnd", ""), "[^0-9]");
	        int expireHours = JsonUtil.getObjValue(batchInfo, "_ExpireHours", 0);//1的时候有用
	                    
	        int isExchange = JsonUtil.getObjValue(couponInfo, "_IsExchange", 0);//是否已使用
	        long lingqutime = TimeUtil.stringToDate2(JsonUtil.getObjValue(couponInfo, "_LingQuTime", ""), "[^0-9]");
	                    
	        boolean expire = useEnd < System.currentTimeMillis();//已过期
	        // With _UseType 1 the validity runs from the claim time for _ExpireHours, and _UseEnd
	        // is ignored.
	        if(useType == 1)//1为相对时间
	        	expire = lingqutime + expireHours * 3600 * 1000l < System.currentTimeMillis();
	        // These three checks cover every case, so the final return 1 is reached only when an
	        // exception is thrown. A coupon whose data fails to parse therefore counts as usable.
	        if(!expire && isExchange == 0)
	            return 1;
	        // An exchanged coupon reports 3 even if it has also expired.
	        if(isExchange != 0)
	            return 3;
	        if(expire)
	            return 2;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	            
		return 1;
	}
	
	public static JSONObject getCanUseCoupon(Context c, JSONObject baseObj)
	{
		try
        {
			if(SharedUtil.getTourist(c))
	            return null;
	            
	        // Uses the same order and test as getCouponState, returning the first coupon that
	        // state would count as usable.
	        JSONArray couponList = JsonUtil.getJsonArray(baseObj, "_CouponList");
	        if(couponList == null || couponList.length() == 0)
	            return null;
	        JSONObject batchInfo = JsonUtil.getObjValue(baseObj, "_BaseInfo", new JSONObject());
	        for(int i = 0; i < couponList.length(); i++)
	        {
	            JSONObject couponInfo = JsonUtil.getJsonObject(couponList, i);
	            if(getCouponUseState(couponInfo, batchInfo) == 1)
	                return couponInfo;
	        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		return null;
	}
	
	public static List<Integer> getChooseCode(JSONArray array)
	{
	    List<Integer> codeList = new ArrayList<>();
	    if(array == null)
	    	return codeList;
	    
	    for(int i = 0; i < array.length(); i++)
        {
            JSONObject jObj = JsonUtil.getJsonObject(array, i);
            boolean typeState = JsonUtil.getObjValue(jObj, "typeState", false);
            int typeCode = JsonUtil.getObjValue(jObj, "typeCode", 0);
            // Only entries with typeState true are added, and a missing typeCode adds 0.
            if(typeState)
                codeList.add(typeCode);
        }
	    return codeList;
	}
	
	public static int getTypeCode(JSONObject jObj)
	{
	    try
        {
	    	int typeCode = 0;
	        switch (JsonUtil.getObjValue(jObj, "objectType", ""))
            {
                case "EbookPlat":
                    int platNum = JsonUtil.getObjValue(jObj, "PlatNum", 0);
                    // Plat 20 and 3 map straight to 8 and 9, and other plats use IsPackage. The
                    // inner switch then turns 0 into 4 and any value outside 1-6, 8 and 9 into 0.
                    if (platNum == 20)
                    {
                        typeCode = 8;
                    }
                    else if (platNum == 3)
                    {
                        typeCode = 9;
                    }
                    else
                    {
                    	typeCode = JsonUtil.getObjValue(jObj, "IsPackage", 0);
                    }
                    
                    switch (typeCode)
                    {
                        case 0:
                            typeCode = 4;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            break;
                        default:
                            typeCode = 0;
                            break;
                    }
                    break;
                case "zhibo":
                    typeCode = 14;
                    break;
                case "book":
                    if ("图书".equals(JsonUtil.getObjValue(jObj, "tushuType", "")))
                    	typeCode = 10;
                    else
                    	typeCode = 13;
                    break;
                case "sku":
                	typeCode = 11;
                    break;
                case "ZhenTiHuiBianPlat":
                	typeCode = 12;
                    break;
                case "zhenti":
                	typeCode = 16;
                    break;
            }
	        // An unrecognised objectType leaves 0.
	        return typeCode;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	    return 0;
	}
	
	public static ArrayList<AdsBean> getProductAds(String json, String... names)
	{
		ArrayList<AdsBean> beanList = new ArrayList<>();
		try
		{
			JSONObject obj = new JSONObject(json);
			if(!obj.has("list"))
				return null;
			
			JSONArray array = obj.getJSONArray("list");
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject o = array.getJSONObject(i);
				AdsBean bean = new AdsBean();
				bean.setId(o.getInt("_Id"));
				bean.setImgUrl(o.getString("_ImageUrl"));
				bean.setModeUrl(o.getString("_LinkUrl"));
				bean.setTitle(o.getString("_Name"));
				
				boolean enable = true;
				// Ads without positionList are always kept. Otherwise an ad is kept only when some
				// position _Code is accepted by ToolsUtil.in against names.
				if(o.has("positionList"))
				{
					enable = false;
					JSONArray ary = o.getJSONArray("positionList");
					for(int j = 0; j < ary.length(); j++)
					{
						if(ToolsUtil.in(ary.getJSONObject(j).getString("_Code"), (Object[]) names))
						{
							enable = true;
							break;
						}
					}
				}
				
				if(enable)
					beanList.add(bean);
			}
		}
		catch(Exception e){e.printStackTrace();}
		return beanList;
	}    
}
