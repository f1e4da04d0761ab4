package com.alrovia.util;
import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers over several SharedPreferences files. Most methods catch every exception, print
 * it and return a default value ("", 0, -1, false or an empty list) instead of throwing.
 */
public class SharedUtil {

    private static String Cache_Json = "cache_json";
    private static String Paper_Record_Index = "paper_record_index";
    private static String Paper_Record_Last_ID = "paper_record_last_id";
    private static String Tk_Synchro = "tk_synchro";

    public static void setPaperRecord(Context ctx, String pageType, String value, int index, String friendId) {
        try {
            // Each friendId has its own preferences file. Inside it, the key is prefixed with the
            // current friend id when one exists, and getPaperRecord reads in that same order.
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Index + friendId, MODE_PRIVATE);
            Editor editor = sp.edit();
            String fId = getFriendId(ctx);
            if (TextUtils.isEmpty(fId)) {//本地免登录模式
                editor.putInt(pageType + value, index);
            } else {
                editor.putInt(fId+"_"+pageType + value, index);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPaperRecord(Context ctx, String pageType, String value, String friendId) {
        int index = 0;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Index + friendId, MODE_PRIVATE);
            String fId = getFriendId(ctx);
            if (!TextUtils.isEmpty(fId)) {
                String key = fId+"_"+pageType;
                // The sentinel -3 tells a missing user-scoped key apart from any stored index, so
                // a stored -1 or 0 is still returned; a stored -3 is treated as missing and falls
                // through to the unscoped key.
                index = sp.getInt(key + value, -3);
                if (index != -3) {
                    return index;
                }
            }
            // Falls back to the key written in no-login mode. If neither key exists the result is
            // -1, and it is 0 only when an exception is caught.
            index = sp.getInt(pageType + value, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 保存最后做的一题的ID
     */
    public static void setPaperLastQuestionID(Context ctx, String pageType, String categoryId, String questionId) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Last_ID, MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString(pageType + categoryId, questionId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPaperLastQuestionID(Context ctx, String pageType, String categoryId) {
        String index = "";
        try {
            SharedPreferences sp = ctx.getSharedPreferences(Paper_Record_Last_ID, MODE_PRIVATE);
            // Returns "" when no question id was saved for this type and category.
            index = sp.getString(pageType + categoryId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public static void setLocalLimitTkInfo(Context ctx, String userId, int isTkLimited, String startTime, String endTime) {
        try {
            // The "lcoal_json" file is shared by the limit, purchase and book entries. Their keys
            // are kept apart by the userId prefix and a fixed suffix.
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean(userId + "isTkLimit", true);
            if (startTime.equals("null") || endTime.equals("null")) {
                return;
            }
            editor.putInt(userId + "tkLimitExpired", isTkLimited);
            if (!TextUtils.isEmpty(startTime)) {
                editor.putString(userId + "tkLimitStartTime", startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + "tkLimitEndTime", endTime);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否限制题库
     */
    public static boolean isLimitTk(Activity act, String userId) {
        boolean isTkLimit = false;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isTkLimit = sp.getBoolean(userId + "isTkLimit", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTkLimit;
    }

    public static String getLimitTkTime(Activity act, String userId,int expired) {
        String limitTime = "";
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            String tkLimitStartTime = sp.getString(userId + "tkLimitStartTime", "");
            String tkLimitEndTime = sp.getString(userId + "tkLimitEndTime", "");
            switch (expired) {
                case 0:
                    // With no usable end time the result is ""; with an end time but no start time
                    // it is also "".
                    if (!TextUtils.isEmpty(tkLimitEndTime) && !tkLimitEndTime.equals("null")) {
                        if (!TextUtils.isEmpty(tkLimitStartTime) && !tkLimitStartTime.equals("null")) {
                            // Stored times are parsed as "yyyy-MM-dd HH:mm:ss" and shown as
                            // "yyyy.MM.dd HH:mm", joined by " 至 ".
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitStartTime);
                            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitEndTime);
                            limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date)+" 至 "+
                                    new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date1);
                        }
                    } else {
                        return limitTime;
                    }
                    break;
                case 1://未开始
                    if (!TextUtils.isEmpty(tkLimitStartTime) && !tkLimitStartTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitStartTime);
                        // Seconds until the start time. For example, 200000 s gives "2天" and 7300
                        // s gives "2小时".
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    // Reached when the time is missing, unparsable, already past or at most 3600 s
                    // away. All of these show "1小时".
                    limitTime = "1小时";
                    break;
                case 2:
                    if (!TextUtils.isEmpty(tkLimitEndTime) && !tkLimitEndTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tkLimitEndTime);
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    limitTime = "1小时";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limitTime;
    }
    public static int getTkLimitState(Activity act, String userId) {
        int isExpired = 0;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            // Defaults to 0 when nothing was saved for this user.
            isExpired = sp.getInt(userId + "tkLimitExpired", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    public static void setLocalLimitInfo(Context ctx, String userId, int isLimited, String startTime, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean(userId + "isLimit", true);
            if (startTime.equals("null") || endTime.equals("null")) {
                return;
            }
            editor.putInt(userId + "isLimitExpired", isLimited);
            if (!TextUtils.isEmpty(startTime)) {
                editor.putString(userId + "limitStartTime", startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + "limitEndTime", endTime);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 是否限制阅读
     */
    public static boolean isLimitRead(Activity act, String userId) {
        boolean isLimit = false;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            isLimit = sp.getBoolean(userId + "isLimit", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLimit;
    }

    /**
     * @param type 0 起止时间 1 距开始剩余时间 2 距结束剩余时间 3 开始时间 4 结束时间
     */
    public static String getLimitTime(Activity act, String userId, int type) {
        String limitTime = "";
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            String startTime = sp.getString(userId + "limitStartTime", "");
            String endTime = sp.getString(userId + "limitEndTime", "");
            switch (type) {
                case 0:
                    // Both ends must be present and not the literal "null"; otherwise the result
                    // stays "".
                    if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")&&!TextUtils.isEmpty(startTime) && !startTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                        limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date)+" 至 "+
                                new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date1);
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(startTime) && !startTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        // Seconds until start, shown as whole days above 86400 s and whole hours
                        // above 3600 s. For example, 90000 s gives "1天".
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    // At most one hour left, already started, or no start time gives the fixed
                    // "1小时".
                    limitTime = "1小时";
                    break;
                case 2:
                    if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                        int leftTime = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
                        if (leftTime > 86400) {
                            limitTime += leftTime / 86400 + "天";
                        } else if (leftTime > 3600) {
                            limitTime += leftTime / 3600 + "小时";
                        }
                    }
                    if (!TextUtils.isEmpty(limitTime)) {
                        return limitTime;
                    }
                    // The same floor as case 1 applies when the end time is near, past or absent.
                    limitTime = "1小时";
                    break;
                case 3:
                    if (!TextUtils.isEmpty(startTime) && !startTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
                        limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                        limitTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limitTime;
    }

    public static int getLimitState(Activity act, String userId) {
        int isExpired = 0;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            // Defaults to 0 when nothing was saved for this user.
            isExpired = sp.getInt(userId + "isLimitExpired", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    public static void setLocalTkBuyInfo(Context ctx, String userId, String typeId, String sess, int isExpired, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            // An empty endTime leaves any earlier stored end time in place rather than clearing
            // it.
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + "_3_" + typeId + "endTime", endTime);
            }
            // Counts as bought only when sess is exactly "1"; null or any other value stores
            // false.
            editor.putBoolean(userId + "_3_" + typeId + "isBuy", sess == null ? false : sess.equals("1"));
            editor.putInt(userId + "_3_" + typeId + "isExpired", isExpired);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getTKExpiredTime(Activity act, String userId, String typeId) {
        try{
            String expiredTime = getLocalJson(act, userId + "_3_" + typeId + "endTime");
            // An empty value, the literal "null" or an unparsable time all give 0, so 0 means no
            // usable expiry.
            if (!TextUtils.isEmpty(expiredTime) && !expiredTime.equals("null")) {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiredTime);
                return date.getTime();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static int getTkExpired(Context ctx, String userId, String typeId) {
        int isExpired = -1;
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            boolean isBuy = sp.getBoolean(userId + "_3_" + typeId + "isBuy", false);
            if (isBuy) {//已购买
                // Only read when the bought flag is set. Not bought, or no stored value, gives -1.
                isExpired = sp.getInt(userId + "_3_" + typeId + "isExpired", -1);
            } else {
                return isExpired;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }


    public static void setLocalBookBuyInfo(Context ctx, String userId, String bookId, int buy, int expired, String endTime) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            if (!TextUtils.isEmpty(endTime)) {
                editor.putString(userId + bookId + "endTime", endTime);
            }
            editor.putBoolean(userId + bookId + "isMoneyOpen", buy == 1);
            editor.putInt(userId + bookId + "bookExpired", expired);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getBookExpired(Activity act, String userId, String bookId) {
        int isExpired = -1;
        try {
            SharedPreferences sp = act.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            // -1 means no purchase info was saved for this user and book.
            isExpired = sp.getInt(userId + bookId + "bookExpired", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    public static long getExpiredTime(Context act, String userId, String bookId) {
        try {
            // The key is userId plus bookId with no separator, the same key setLocalBookBuyInfo
            // writes.
            String expiredTime = getLocalJson(act, userId + bookId + "endTime");
            if (!TextUtils.isEmpty(expiredTime) && !expiredTime.equals("null")) {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiredTime);
                return date.getTime();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * 保存图书的信息
     */
    public static void setLocalBookInfo(Context ctx, String name, String netDir, String netCover, String netEpub, double price, String plat) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("lcoal_json", MODE_PRIVATE);
            Editor editor = sp.edit();
            // "Catalog.html" is removed from the address, so the stored value is the part of the
            // link without that file name.
            if (!TextUtils.isEmpty(netDir)) editor.putString(name + "netDir", netDir.replace("Catalog.html", ""));
            if (!TextUtils.isEmpty(netCover)) editor.putString(name + "netCover", netCover);
            if (!TextUtils.isEmpty(netEpub)) editor.putString(name + "netEpub", netEpub);
            if (!TextUtils.isEmpty(plat)) editor.putString(name + "netPlat", plat);
            // Price is stored as a string; for example, 12.5 becomes "12.5".
            editor.putString(name + "netPrice", price + "");
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置最后同步时间
     */
    public static void setTkSynchroDate(Activity act, String userId, long date) {
        try {
            // An id without "_" is taken as not yet scoped and gets the friend id prefixed. The
            // getter applies the same rule, so both sides always use the same key.
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putLong(userId, date);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static long getTkSynchroDate(Activity act, String userId) {
        try {
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            return sp.getLong(userId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 保存每次从收藏同步数据的时间
     */
    public static void setTkCollectSyncDate(Activity act, String userId, long date) {
        try {
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            Editor editor = sp.edit();
            // The "syncTime" prefix keeps the collect sync time apart from the synchro time in the
            // same file.
            editor.putLong("syncTime" + userId, date);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static long getTkCollectSyncDate(Activity act, String userId) {
        try {
            if (userId.indexOf("_") < 0) {
                userId = getFriendId(act) + "_" +userId;
            }
            SharedPreferences sp = act.getSharedPreferences(Tk_Synchro, MODE_PRIVATE);
            return sp.getLong("syncTime" + userId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String Gift_Info = "gift_info";

    public static void addGiftInfo(Activity act, String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                ArrayList<String> list = getGiftInfo(act);
                list.add(info);
                setGiftInfo(act, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void setGiftInfo(Activity act, ArrayList<String> infoList) {
        try {
            SharedPreferences sp = act.getSharedPreferences(Gift_Info, MODE_PRIVATE);
            Editor editor = sp.edit();
            StringBuffer infoStr = new StringBuffer();
            for (int i = 0; i < infoList.size(); i++) {
                infoStr.append(infoList.get(i));
                if (i < infoList.size() - 1) {
                    infoStr.append(",");
                }
            }
            editor.putString("giftInfo", infoStr.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> getGiftInfo(Activity act) {
        ArrayList<String> list = new ArrayList<>();
        try {
            SharedPreferences sp = act.getSharedPreferences(Gift_Info, MODE_PRIVATE);
            String infoStr = sp.getString("giftInfo", "");
            // An empty store splits into one empty string, so the list then holds a single ""
            // rather than being empty. Entries are joined with commas, so an entry containing a
            // comma comes back as several entries.
            String[] strs = infoStr.split(",");
            for (int i = 0; i < strs.length; i++) {
                list.add(strs[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void removeGiftInfo(Activity act, String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                ArrayList<String> list = getGiftInfo(act);
                for (int i = 0; i< list.size(); i++) {
                    if (list.get(i) != null && info.equals(list.get(i))) {
                        list.remove(i);
                        // Step back after a removal so the element that shifted into slot i is
                        // checked too; every copy of info is removed, not just the first.
                        i--;
                    }
                }
                setGiftInfo(act, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<BookTypeBean> getMaintypeToolsClass(Activity act) {
        ArrayList<BookTypeBean> list = new ArrayList<>();
        list.add(new BookTypeBean("-1", "推荐", 0));
        list.add(new BookTypeBean("-2", "最新", 0));
        list.add(new BookTypeBean("-4", "视频", 0));
        return list;
    }

    public static void deleteCacheJson(Activity act, String tag) {
        try {
            SharedPreferences sp = act.getSharedPreferences(Cache_Json, MODE_PRIVATE);
            Editor editor = sp.edit();
            // The "&allpages=" entry lists the page names, separated by commas. Each page's JSON
            // lives under "&pageIndex=" plus that name, so the pages are removed first and the
            // list last.
            String clS = sp.getString(tag+"&allpages=", "");
            String[] cles = clS.split(",");
            // An empty page list still gives one empty name, so at most a key ending in
            // "&pageIndex=" is removed.
            for (int i = 0; i<cles.length; i++) {
                editor.remove(tag+"&pageIndex="+cles[i]);
            }
            editor.remove(tag+"&allpages=");
            editor.commit();
            Logger.e("mzy", "清除本地缓存"+tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCacheJson(Activity act, String tag, int position) {
        String json = "";
        try {
            SharedPreferences sp = act.getSharedPreferences(Cache_Json, MODE_PRIVATE);
            String clS = sp.getString(tag+"&allpages=", "");
            String[] cles = clS.split(",");
            // position indexes the comma-separated page list. An index out of range is caught by
            // the empty catch and yields "".
            String name = cles[position];
            if (!TextUtils.isEmpty(name)) {
                json = sp.getString(tag+"&pageIndex="+name, "");
            }
        } catch (Exception e) {}
        return json;
    }



    public static boolean needLocation(Activity act) {
        double cityLon = 0, cityLat = 0, lat = 0, lon = 0;
        // 解析失败时其后的坐标都保持为0
        try {
            cityLon = Double.parseDouble(getLocalJson(act, "cityLon"));
            cityLat = Double.parseDouble(getLocalJson(act, "cityLat"));
            lat = Double.parseDouble(getLatitude(act));
            lon = Double.parseDouble(getLongitude(act));
        } catch (Exception e) {}
        // The result is true when either coordinate differs from the stored city by more than 0.1
        // degrees. This includes the case where parsing stopped early and left later values at 0.
        return Math.abs(cityLon - lon) > 0.1 || Math.abs(cityLat - lat) > 0.1;
    }


    private static String JPushId = "jpush_id";
    private static String Alias = "jpush_alias";

    public static String getJPushId(Context ctx) {
        return getLocalJson(ctx, JPushId);
    }
    public static void setJPushId(Context ctx, String jpushid) {
        setLocalJson(ctx, JPushId, jpushid);
    }

    public static String getAlias(Context ctx) {
        return getLocalJson(ctx, Alias);
    }
    public static void setAlias(Context ctx, String alias) {
        setLocalJson(ctx, Alias, alias);
    }


    public static void setJPushType(Context mAct, String type, String value) {
        setLocalJson(mAct, type, value);
    }

    public static String getJPushType(Context mAct, String key) {
        return getLocalJson(mAct, key);
    }

    public static String examJson = "paper_exam_json";
    /**
     * 保存试卷的答题记录
     */
    public static void saveExamPaperRecord(Context mAct, PaperBean paperBean, String paperMode, List<PaperNodeQuestionBean> questionList) {
        try {
            String fid = getFriendId(mAct);
            String tiKuID = paperBean.getTiKuID();
            String json = ParserJson.getExamPaperJson(questionList);
            // The key is examJson, then the friend id, then the tiku id and the paper id, joined
            // with "_". For example, "7", "3" and "9" give "paper_exam_json7_3_9".
            setLocalJson(mAct, examJson+fid+"_"+tiKuID+"_"+paperBean.getPaperID(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
