package com.alrovia.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.school.utils.StorageUtil;
import com.alrovia.audioplayer.AudioListEntity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.bean.QTDetailEntity;
import com.alrovia.bookeditor.ArticleEntity;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.PaperBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SharePreferences存储工具类
 */
public class SharedUtil {

    public static String examJson = "paper_exam_json";
    public static String examList = "paper_exam_list";
    public static String remenberList = "paper_remenber_list";
    public static String usedTime = "paper_used_time";
    public static String localHistory = "local_history_json";
    public static String localAudio = "local_audio_json";
    public static String vipState = "QG961tlgt9b8IG2y";

    /**
     * 重复考试记录
     */
    public static void saveExamInfo(Context context, PaperBean bean) {
        try {
            String appName = "android" + "_" + ToolsUtil.getVersionName(context);// 平台和版本号
            String userId = getFriendId(context);
            String questionId = bean.getTiKuID();
            String paperId = bean.getPaperID();
            String paperName = bean.getPaperName();
            // Time spent is read from the "<usedTime><tikuId>_<paperId>_2" key; a non-numeric
            // value makes parseLong throw and nothing is saved.
            String consume = SharedUtil.getLocalJson(context, usedTime + questionId + "_" + paperId + "_2");// 耗时
            String endTime = System.currentTimeMillis() + "";// 结束时间

            // The exam list is kept per user and question bank, one entry per paper.
            String str = SharedUtil.getLocalJson(context, examList + userId
                    + "_" + questionId);
            ArrayList<PaperBean> lstBean = new ArrayList<PaperBean>();
            boolean flag = false;
            if (!TextUtils.isEmpty(str)) {
                lstBean = ParserJson.getExamList(context, str);
                for (PaperBean paperBean : lstBean) {
                    if (paperId.equals(paperBean.getPaperID())) {
                        flag = true;
                        // An existing entry for the paper is updated in place, so the list never
                        // holds the paper twice.
                        paperBean.streamId = "";
                        paperBean.device = appName;
                        paperBean.setTiKuID(questionId);
                        paperBean.setPaperID(paperId);
                        paperBean.setPaperName(paperName);
                        paperBean.setConsumeTime(TextUtils.isEmpty(consume) ? 0
                                : Long.parseLong(consume));
                        paperBean.setEndTime(endTime);
                        String listStr = ParserJson.getExamListJson(lstBean);
                        setLocalJson(context, examList + userId + "_" + questionId,
                                listStr);
                        // Leaving right after the write also keeps flag true so no second entry is
                        // appended.
                        break;
                    }
                }
            }
            if (!flag) {
                PaperBean paperBean = new PaperBean();
                paperBean.streamId = "";
                paperBean.device = appName;
                paperBean.setTiKuID(questionId);
                paperBean.setPaperID(paperId);
                paperBean.setPaperName(paperName);
                paperBean.setConsumeTime(TextUtils.isEmpty(consume) ? 0
                        : Long.parseLong(consume));
                paperBean.setEndTime(endTime);
                lstBean.add(paperBean);
                String listStr = ParserJson.getExamListJson(lstBean);
                setLocalJson(context, examList + userId + "_" + questionId,
                        listStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏试卷：先获取收藏的列表，若当前试卷已存在就修改该条的时间，否则新增一条
     */
    public static void saveRemenberInfo(Context context, PaperBean bean) {
        try {
            String userId = getFriendId(context);
            String questionId = bean.getTiKuID();
            String paperId = bean.getPaperID();
            String paperName = bean.getPaperName();
            String endTime = System.currentTimeMillis() + "";// 结束时间
            // Favourites are kept per user and question bank; a paper already there only has its
            // name and time refreshed.
            String str = SharedUtil.getLocalJson(context, remenberList + userId
                    + "_" + questionId); // 获取题库下收藏的试卷
            ArrayList<PaperBean> lstBean = new ArrayList<PaperBean>();
            boolean flag = false;
            if (!TextUtils.isEmpty(str)) {
                lstBean = ParserJson.getRemenberList(str);
                for (PaperBean paperBean : lstBean) {
                    if (paperId.equals(paperBean.getPaperID())) {
                        flag = true;
                        paperBean.setTiKuID(questionId);
                        paperBean.setPaperID(paperId);
                        paperBean.setPaperName(paperName);
                        paperBean.setEndTime(endTime);
                        String listStr = ParserJson.getRemenberListJson(lstBean);
                        setLocalJson(context, remenberList + userId + "_" + questionId,
                                listStr);
                        break;
                    }
                }
            }
            if (!flag) {
                PaperBean paperBean = new PaperBean();
                paperBean.setTiKuID(questionId);
                paperBean.setPaperID(paperId);
                paperBean.setPaperName(paperName);
                paperBean.setEndTime(endTime);
                lstBean.add(paperBean);
                String listStr = ParserJson.getRemenberListJson(lstBean);
                setLocalJson(context, remenberList + userId + "_" + questionId,
                        listStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏试卷：获取收藏列表，删除对应项，然后保存
     */
    public static void removeRemenberInfo(Context context, String questionId,
                                          String paperId) {
        try {
            String userId = getFriendId(context);
            String str = SharedUtil.getLocalJson(context, remenberList + userId
                    + "_" + questionId); // 获取题库下收藏的试卷
            if (!TextUtils.isEmpty(str)) {
                ArrayList<PaperBean> lstBean = ParserJson.getRemenberList(str);
                for (PaperBean paperBean : lstBean) {
                    if (paperId.equals(paperBean.getPaperID())) {
                        // Removing inside the for-each is allowed only because break follows at
                        // once; continuing would throw ConcurrentModificationException.
                        lstBean.remove(paperBean);
                        break;
                    }
                }
                // The list is written back even when no entry matched.
                String listStr = ParserJson.getRemenberListJson(lstBean);
                setLocalJson(context, remenberList + userId + "_" + questionId,
                        listStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除重复考试
     */
    public static void removeExamInfo(Context context, String questionId,
                                      String paperId) {
        String userId = getFriendId(context);
        String str = SharedUtil
                .getLocalJson(context, examList + userId + "_" + questionId);
        if (!TextUtils.isEmpty(str)) {
            ArrayList<PaperBean> lstBean = ParserJson.getExamList(context, str);
            for (PaperBean paperBean : lstBean) {
                if (paperId.equals(paperBean.getPaperID())) {
                    // Same as above: the break right after remove keeps the for-each from failing.
                    lstBean.remove(paperBean);
                    break;
                }
            }
            String listStr = ParserJson.getExamListJson(lstBean);
            setLocalJson(context, examList + userId + "_" + questionId, listStr);
        }
    }

    /**
     * 清除考试记录
     */
    public static void removeExamPaperRecord(Context context,
                                             String questionId, String questionPaperId) {
        String userId = getFriendId(context);
        // Cleared by writing "", which the readers in this class treat the same as a missing
        // value.
        setLocalJson(context, examJson + userId + "_" + questionId
                + "_" + questionPaperId, "");
    }

    /**
     * 获取本地搜索记录
     */
    public static ArrayList<HistoryEntity> getLocalHistory(Context context) {
        ArrayList<HistoryEntity> lstHistoryEntity = new ArrayList<HistoryEntity>();
        try {
            String history = SharedUtil.getLocalJson(context, localHistory);
            if (!TextUtils.isEmpty(history)) {
                lstHistoryEntity = ParserJson.getLocalHistoryList(context,
                        history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lstHistoryEntity;
    }

    /**
     * 缓存搜索记录
     */
    public static void setLocalHistory(Context context,
                                       ArrayList<HistoryEntity> lstHistoryEntity) {
        try {
            if (lstHistoryEntity != null && lstHistoryEntity.size() >= 0) {
                JSONArray jsonArray = new JSONArray();
                for (HistoryEntity historyEntity : lstHistoryEntity) {
                    // An empty list is stored as "[]", which clears the saved history; a null list
                    // leaves the stored value untouched.
                    jsonArray.put(historyEntity.getJson());
                }
                setLocalJson(context, localHistory, jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAudioList(Activity context,
                                       AudioListEntity entity) {
        // The list is re-read from storage, so entries are compared against the saved copy, not
        // any list the caller holds.
        ArrayList<AudioListEntity> lstAudiolist = getLocalAudioList(context);
        try {
            for (int i = 0; i < lstAudiolist.size(); i++) {
                // Removes every entry with a matching groupId, not just the first.
                if (entity.groupId == lstAudiolist.get(i).groupId) {
                    lstAudiolist.remove(i);
                    // Step back so the element that shifted into slot i after the removal is
                    // checked too.
                    i--;
                }
            }
            // Observers of "sc_new_download" are told when the last audio group has been removed.
            if (lstAudiolist.size() == 0) {
                context.getContentResolver().notifyChange(
                        MyContentProvider.getUri("sc_new_download"),
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so whatever was removed before an exception is still saved.
        setLocalAudioList(context, lstAudiolist);
    }

    /**
     * Adds the group, or refreshes its name and track ids if newAudioId is already stored; returns
     * false only when a step throws.
     */
    public static boolean checkAudioList(Context context, String newAudioId,
                                         JSONObject dataJson) {
        try {
            String newAudioName = dataJson.getJSONObject("audioGroup")
                    .getString("_Name");
            JSONArray jArray = new JSONArray();
            JSONArray array = dataJson.getJSONArray("audioList");
            for (int i = 0; i < array.length(); i++) {
                jArray.put(array.getJSONObject(i).getInt("_Id"));
            }

            ArrayList<AudioListEntity> lstAudiolist = getLocalAudioList(context);
            // The list is empty before the new group is added, so observers hear of the first
            // download.
            if (lstAudiolist.size() == 0) {
                context.getContentResolver().notifyChange(
                        MyContentProvider.getUri("sc_new_download"),
                        null);
            }

            boolean flag = false;
            for (AudioListEntity entity : lstAudiolist) {
                // groupId is an int, so it is compared as text; an id with leading zeros such as
                // "007" never matches 7 and is added again.
                if (newAudioId.equals("" + entity.groupId)) {
                    flag = true;
                    entity.listName = newAudioName;
                    entity.idList = jArray;
                    break;
                }
            }
            if (!flag) {
                AudioListEntity audioListEntity = new AudioListEntity();
                // Throws for a non-numeric id, which makes the method return false with nothing
                // saved.
                audioListEntity.groupId = Integer.parseInt(newAudioId);
                audioListEntity.listName = newAudioName;
                audioListEntity.idList = jArray;
                lstAudiolist.add(audioListEntity);
            }
            setLocalAudioList(context, lstAudiolist);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** 设置多媒体 */
    private static void setLocalAudioList(Context context,
                                          ArrayList<AudioListEntity> lstAudiolist) {
        try {
            JSONArray jSonArray = new JSONArray();
            for (AudioListEntity entity : lstAudiolist) {
                JSONObject jObject = new JSONObject();
                jObject.put("groupId", entity.groupId);
                jObject.put("listName", entity.listName);
                jObject.put("idList", entity.idList);
                jSonArray.put(jObject);
            }
            SharedUtil
                    .setLocalJson(context, localAudio, jSonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取多媒体 */
    public static ArrayList<AudioListEntity> getLocalAudioList(Context context) {
        ArrayList<AudioListEntity> lstAudiolist = new ArrayList<AudioListEntity>();
        try {
            String str = SharedUtil.getLocalJson(context, localAudio);
            if (!TextUtils.isEmpty(str)) {
                // A malformed entry ends parsing; entries read before it are still returned.
                JSONArray jSonArray = new JSONArray(str);
                for (int i = 0; i < jSonArray.length(); i++) {
                    JSONObject object = jSonArray.getJSONObject(i);
                    AudioListEntity entity = new AudioListEntity();
                    entity.groupId = object.getInt("groupId");
                    entity.listName = object.getString("listName");
                    entity.idList = object.getJSONArray("idList");
                    lstAudiolist.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstAudiolist;
    }

    /** 判断当前课程在半小时内是否经过支付提交 */
    public static boolean bookOrderPayed(Context context, String platNum,
                                         String bookId) {
        try {
            String userId = getFriendId(context);
            final String tag = "bookOrderPayed";
            // The payment record is stored per user under "<userId>_bookOrderPayed".
            String str = SharedUtil.getLocalJson(context, userId + "_" + tag);
            if (!TextUtils.isEmpty(str)) {
                JSONArray ja = new JSONArray();
                try {
                    // Unparseable stored data leaves ja empty, so no match is found and the method
                    // returns false.
                    ja = new JSONArray(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject tempJson = new JSONObject();
                tempJson.put("platNum", platNum);
                tempJson.put("bookId", bookId);
                int index = checkDuplicates(tempJson, ja);
                if (index >= 0) {
                    long startTime = ja.getJSONObject(index).getLong("time");
                    // 30 * 60 * 1000 = 1,800,000 ms, i.e. half an hour since the stored submit
                    // time.
                    if (System.currentTimeMillis() - startTime < 30 * 60 * 1000) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 检查数组中是否有相同项 */
    public static int checkDuplicates(JSONObject bean, JSONArray array) {
        // Stays -1 when there is no match, or when a value is not numeric and getInt throws before
        // a match.
        int index = -1;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // getInt also accepts numeric strings, so "12" and 12 compare equal.
                int id = obj.getInt("platNum");
                if (id == bean.getInt("platNum")) {
                    id = obj.getInt("bookId");
                    if (id == bean.getInt("bookId")) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    // --------------------------------------------------VIP信息-------------------------------------------------------
    /** 获取当前vip时间：1.用户是vip；2.时间没过期 */
    public static String getVipInfo(Context context) {
        try {
            String userId = getFriendId(context);
            final String tag = "VipStatu_";
            // Read from the "VipStatu_" key that setVipInfo writes, in the form
            // "<isVip>_<yyyy-MM-dd>".
            String str = SharedUtil.getLocalJson(context, tag + userId);
            if (!TextUtils.isEmpty(str)) {
                String[] values = str.split("_");
                // Only isVip "1" with an end date that checkDate accepts against the current time
                // counts; otherwise "".
                if (values.length > 1 && "1".equals(values[0])
                        && ToolsUtil.checkDate(values[1],
                        System.currentTimeMillis())) {
                    return values[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 获取vip信息 */
    public static String getVipState(Context context) {
        try {
            String userId = getFriendId(context);
            // This key is written by setVipState; unlike getVipInfo, the end date is not checked
            // against the current time here.
            String str = SharedUtil.getLocalJson(context, vipState + "_"
                    + userId);
            if (!TextUtils.isEmpty(str)) {
                String[] values = str.split("_");
                if (values.length > 1 && "1".equals(values[0])) {
                    return values[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** vip到期了？ */
    public static boolean isVipOut(Context context) {
        try {
            String userId = getFriendId(context);
            final String tag = "VipStatu_";
            String str = SharedUtil.getLocalJson(context, tag + userId);
            if (!TextUtils.isEmpty(str)) {
                String[] values = str.split("_");
                // Status "2" is the only value treated as expired; "1" or any other value returns
                // false.
                if (values.length > 1 && "2".equals(values[0])) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置vip信息 若 返回"",表示用户不是vip，或者vip时间已过期，不需要获取结束时间
     */
    public static String setVipState(Context context, String userId,
                                     JSONObject json) {
        String endDate = "";
        try {
            // An empty userId falls back to the current user, so the key matches what getVipState
            // reads.
            userId = TextUtils.isEmpty(userId) ? getFriendId(context) : userId;
            int isVip = json.getInt("isVip");
            // Strips every character except digits, '-', '+' and '|', e.g. "(123)" becomes "123".
            // Anything else left, such as a '+' after the digits, makes parseLong throw, so
            // nothing is stored and "" is returned.
            String endTime = Pattern.compile("[^-|+|\\d]").matcher(
                    json.getString("vipEndTime")).replaceAll("").trim();
            long temp = Long.parseLong(endTime);
            // Formatted in the device's default time zone, so the stored day depends on where it
            // runs.
            String date = new SimpleDateFormat(
                    "yyyy-MM-dd").format(temp);
            // The state is stored whether or not the user is VIP; only the return value is limited
            // to VIP users.
            setLocalJson(context, vipState + "_"
                    + userId, isVip + "_" + date);
            if (isVip == 1) {
                endDate = date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 设置vip信息 若 返回"",表示用户不是vip，或者vip时间已过期，不需要获取结束时间
     */
    public static String setVipInfo(Context context, String userId,
                                    JSONObject json) {
        String endDate = "";
        try {
            userId = TextUtils.isEmpty(userId) ? getFriendId(context) : userId;
            int isVip = json.getInt("isVip");
            String endTime = Pattern.compile("[^-|+|\\d]").matcher(
                    json.getString("vipEndTime")).replaceAll("").trim();
            long temp = Long.parseLong(endTime);
            String date = new SimpleDateFormat(
                    "yyyy-MM-dd").format(temp);
            final String tag = "VipStatu_";
            // Written under "VipStatu_", the key read by getVipInfo and isVipOut, not the one
            // setVipState uses.
            setLocalJson(context, tag + userId, isVip + "_" + date);
            if (isVip == 1) {
                endDate = date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 题库vip可免费使用
     */
    public static boolean isVipFreeTk(Activity activity, String questionId) {
        try {

            // Checked before VIP status, so a limited question bank is never free even for a VIP.
            if (isLimitTk(activity, questionId)) {// 受限题库
                return false;
            }

            if (!TextUtils.isEmpty(getVipState(activity))) {// 用户是vip
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否是免费课程
     */
    public static boolean isBookFree(Activity activity, String bookId) {
        try {
            String price = SharedUtil.getLocalJson(activity, bookId
                    + "netPrice");
            String vipPrice = SharedUtil.getLocalJson(activity, bookId
                    + "vipPrice");
            // Both prices must be stored and both zero; a missing or non-numeric price gives
            // false.
            if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(vipPrice)
                    && Double.parseDouble(price) == Double.parseDouble(vipPrice)
                    && Double.parseDouble(price) == 0) {// 原价、vip价皆为0
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 课程vip可免费使用
     */
    public static boolean isVipFree(Activity activity, String bookId) {
        try {
            String netPlat = SharedUtil.getLocalJson(activity, bookId
                    + "netPlat");
            // Courses on this platform are never VIP-free.
            if ("AppMakerPlat".equals(netPlat)) {
                return false;
            }
            if (isLimitRead(activity, bookId)) {// 受限课程
                return false;
            }
            // A missing vipPrice counts as 0, so it does not by itself block VIP access.
            double vipPrice = 0;
            String value = SharedUtil.getLocalJson(activity, bookId
                    + "vipPrice");
            if (!TextUtils.isEmpty(value)) {
                vipPrice = Double.parseDouble(value);
            }
            if (vipPrice > 0) {// vip价大于0
                return false;
            }
            if (!TextUtils.isEmpty(getVipState(activity))) {// 用户是vip
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //------------------------------------------- 真题汇编---------------------------------------
    /** 检测该课程 是否为真题汇编，并返回相应圈天的id */
    public static String isZhenTiHuiBian(Context context, String bookId) {
        String qtBookId = "";
        try {
            String json = SharedUtil.getLocalJson(context, bookId
                    + "isZhenTiHuiBian");
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                // Returns "" when nothing is stored, "-1" when flagged with an empty qtBookId,
                // otherwise the qtBookId.
                if (object.getInt("isZhenTiHuiBian") == 1) {// 真题
                    qtBookId = "-1";
                }
                // A non-empty qtBookId wins even if the flag is not 1; a missing key throws after
                // "-1" may already be set, and that value is returned.
                String id = object.getString("qtBookId");  // 判断圈天另一个id是否为空
                if (!TextUtils.isEmpty(id)) {
                    qtBookId = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qtBookId;
    }

    /** 设置该课程 为真题汇编，并设置对应圈天的id */
    public static void setZhenTiHuiBian(Context context, String bookId,
                                        String qtBookId) {
        try {
            JSONObject object = new JSONObject();
            object.put("isZhenTiHuiBian", 1);
            object.put("qtBookId", qtBookId);
            SharedUtil.setLocalJson(context, bookId
                            + "isZhenTiHuiBian", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------分销---------------------------------------------------------------
    /** 分销处理，得到分销链接参数：添加分销ID */
    public static String getFriendIdWithFenxiao(Activity context) {
        boolean isOpenFenxiao = ParserJson.isConfigOpen(context,
                "isOpenFenXiao", "1");
        StringBuilder builder = new StringBuilder();
        // Returns "" for tourists or when the switch is off; otherwise the leading '&' lets
        // callers append it straight to an existing query.
        if (!getTourist(context) && isOpenFenxiao) {
            builder.append("&fenxiaoId=");
            builder.append(getFriendId(context));
        }
        return builder.toString();
    }

    /** 是否是下架题库 */
    public static boolean isBuyXiaJiaTk(Activity context,
                                        OffLineTikuBean questionBean) {
        // Type 3 marks question banks and type 1 courses, the same codes getLocalProduct uses.
        String typeId = 3 + "_" + questionBean.getQuestionID()
                + "_isXiaJia";
        String value = getLocalJson(context, typeId);
        return "1".equals(value) && !"1".equals(questionBean.getIsBuy())
                && !isVipFreeTk(context, questionBean.getQuestionID());// 下架未购买
    }

    /** 是否是下架课程 */
    public static boolean isBuyXiaJia(Activity context, BookBean book) {
        String typeId = 1 + "_" + book.getId() + "_isXiaJia";
        String value = getLocalJson(context, typeId);
        return "1".equals(value) && !book.isBuy()
                && !isVipFree(context, book.getId());// 下架未购买
    }

    /** 关注班级列表 */
    public static String getFollowClass(Context context) {
        String userId = getFriendId(context);
        String str = StorageUtil.getDiskJson(context, "FollowClass" + "_"
                + userId);
        if (TextUtils.isEmpty(str)) {
            // Default matches the wrapper setFollowClass writes, so callers always get result 1
            // and a list.
            str = "{\"result\":1,\"list\":[]}";
        }
        return str;
    }

    /** 更新关注班级列表 */
    public static void setFollowClass(Context context, JSONArray array) {
        String userId = getFriendId(context);
        String str = "{\"result\":1,\"list\":" + array.toString() + "}";
        StorageUtil.setDiskJson(context, "FollowClass" + "_"
                + userId, str);
    }

    /** 本地课程：type为类型，1课程。3题库 */
    public static Object getLocalProduct(Context context, int type,
                                         int id, String isBuy) {
        Object obj = null;
        // Detail is cached per type and id only, while the purchase flag below is kept per user.
        String result = StorageUtil.getDiskJson(context, "bookDetail"
                + "_" + type + "_" + id);
        if (!TextUtils.isEmpty(result)) {
            // When the caller gives no isBuy, the stored flag is used; with neither, null is
            // returned even if details are cached.
            if (TextUtils.isEmpty(isBuy)) {
                isBuy = SharedUtil.getLocalJson(context,
                        StorageUtil.join("bookBuy",getFriendId(context), type, id));
                if (TextUtils.isEmpty(isBuy)) {
                    return obj;
                }
            }
            // Only types 1 and 3 are built; any other type gives null.
            if (type == 1) {
                BookBean bookBean = ParserJson.bookDetailParser_V2(result,
                        String.valueOf(id), false);
                if (bookBean != null) {
                    bookBean.setBuy(("1".equals(isBuy) ? true : false));
                    obj = bookBean;
                }
            } else if (type == 3) {
                OffLineTikuBean questionBean = ParserJson.GetTikuDetails_V2(
                        context, result, false);
                if (questionBean != null) {
                    questionBean.setIsBuy(isBuy);
                    obj = questionBean;
                }
            }
        }
        return obj;
    }

    /** 设置本地课程：type为类型，1课程。3题库 */
    public static void setLocalProduct(Context context, int type, int id,
                                       String result, boolean isBuy) {
        try {
            // The per-user flag is written before the shared detail, the same keys getLocalProduct
            // reads.
            SharedUtil.setLocalJson(context, StorageUtil.join("bookBuy",getFriendId(context), type, id), isBuy ? "1"
                            : "0");
            StorageUtil.setDiskJson(context, "bookDetail"
                    + "_" + type + "_" + id, result, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 得到圈天课程：先读取本地缓存的详情 */
    public static QTDetailEntity getQtBookNew(Activity context, String qtBookId) {
        try {
            // 圈天详情
            String json = StorageUtil.getDiskJson(context,
                    URL.GetProductElements, qtBookId);
            // The newer detail cache is tried first; the older getQtBook copy with its own parser
            // is the fallback. Null when both miss or an exception is thrown.
            if (!TextUtils.isEmpty(json)) {
                QTDetailEntity lvt = ParserJson.qtDetailParserNew(json,
                        true);
                if (lvt != null) {
                    return lvt;
                }
            }

            json = SharedUtil.getQtBook(context, qtBookId);
            QTDetailEntity lvt = ParserJson.qtDetailParser(json,
                    false);
            if (lvt != null) {
                return lvt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 经过判断，购买了该题库 **/
    public static boolean isRightTk(Activity context,
                                    OffLineTikuBean questionBean) {
        String isBuy = questionBean.getIsBuy();
        try {
            String userId = getFriendId(context);
            // && binds tighter than ||, so only the VIP-free clause needs a network connection;
            // any other true clause is enough by itself.
            if ("1".equals(getQTProductIsBuy(context, questionBean.getQuestionID(),
                    userId))
                    || Double.parseDouble(questionBean.getPrice()) == 0
                    || getBorrow(context, questionBean.getQuestionID(), "3").equals(
                    "1")
                    || isVipFreeTk(context, questionBean.getQuestionID())
                    && HttpUtil.checkNet(context)) {
                isBuy = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no clause holds or one throws, the bean's own isBuy value decides.
        return "1".equals(isBuy);
    }

    public static void addUrlOnline(Activity context, ArticleEntity article) {
    }

    public static String getFirstMainType(Context context) {
    	return "1";
    }

    public static String getFirstEarnMoney(Context context) {
    	return "1";
    }

    public static String getFirstDownLoad(Context context) {
    	return "1";
    }
    
}
