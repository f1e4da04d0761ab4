package com.alrovia.util;
import android.content.Context;
import android.text.TextUtils;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.ModeTypeBean;
import com.alrovia.bookeditor.EditBookBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.util.Constants;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 解析类
 **/
public class ParserJson {

    /**
     * 获取Top榜单
     */
    public static ModeTypeBean getTop(ArrayList<ModeTypeBean> model_modules) {
        // Returns the first module whose typeId is "11", skipping null typeIds, or null when none
        // matches.
        if (model_modules == null) return null;
        for (int i = 0; i < model_modules.size(); i++) {

            if (model_modules.get(i).getTypeId() != null)
                if (model_modules.get(i).getTypeId().equals("11")) {
                    return model_modules.get(i);
                }
        }
        return null;
    }


    /**
     * 获取更多分类
     */
    public static ModeTypeBean getMoreClass(ArrayList<ModeTypeBean> model_modules) {
        // Returns the first module whose typeId is "42", skipping null typeIds, or null when none
        // matches.
        if (model_modules == null) return null;
        for (int i = 0; i < model_modules.size(); i++) {

            if (model_modules.get(i).getTypeId() != null)
                if (model_modules.get(i).getTypeId().equals("42")) {
                    return model_modules.get(i);
                }
        }
        return null;
    }

    /**
     * 显示可见方法
     */
    public static ArrayList<ModeTypeBean> getShow(ArrayList<ModeTypeBean> model_modules) {
        // Entries with a null typeId are dropped too, because the add sits inside the null check.
        // Order is kept. Empty input gives an empty list, and null input gives null.
        if (model_modules == null) return null;
        ArrayList<ModeTypeBean> isShowArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < model_modules.size(); i++) {

                if (model_modules.get(i).getTypeId() != null)
                    if (model_modules.get(i).getTypeId().equals("10")) {
                        continue;
                    } else if (model_modules.get(i).getTypeId().equals("21")) {
                        continue;
                    } else if (model_modules.get(i).getTypeId().equals("31")) {
                        continue;
                    } else {
                        isShowArrayList.add(model_modules.get(i));
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShowArrayList;
    }

    /**
     * Returns null for empty input or any parse failure, never a partial list. Returns an empty
     * list when result is not 1 or "data" is empty. Each item needs an integer Id and a Name.
     */
    public static ArrayList<BookTypeBean> GetCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("data");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        list.add(ass);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Same contract as GetCategory but reads "list". Every item must have all six fields, or the
     * whole call returns null.
     */
    public static ArrayList<BookTypeBean> GetBookCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("list");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        ass.setBtnColor(itemJSON.getString("BtnColor"));
                        ass.setBigIcon(itemJSON.getString("BigIcon"));
                        ass.setSmallIcon(itemJSON.getString("SmallIcon"));
                        ass.setShortName(itemJSON.getString("SubName"));
                        list.add(ass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Appends parsed categories to list in place and recurses into ChildList. A JSONException ends
     * the loop at that level: the faulty entry and all after it are dropped, and earlier ones are
     * kept. A failure inside a child list only cuts that child list short.
     */
    public static void getBookTypeBean(JSONArray jsonArray, ArrayList<BookTypeBean> list) {

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BookTypeBean category = new BookTypeBean();
                category.setId(String.valueOf(jsonObject.getInt("Id")));
                category.setName(jsonObject.getString("Name"));
                category.setBtnColor(jsonObject.getString("BtnColor"));
                category.setBigIcon(jsonObject.getString("BigIcon"));
                category.setSmallIcon(jsonObject.getString("SmallIcon"));
                category.setShortName(jsonObject.getString("SubName"));
                category.setPath(jsonObject.getString("Path"));
                category.setHaveChild(jsonObject.getBoolean("HaveChild"));
                category.setPath(jsonObject.getString("Path"));
                category.setNamePath(jsonObject.getString("NamePath"));

                // 有子分类时递归解析
                if (jsonObject.getBoolean("HaveChild")) {
                    // HaveChild true with no ChildList key throws and ends this level. An empty
                    // ChildList leaves setChildList uncalled.
                    JSONArray arrays = jsonObject.getJSONArray("ChildList");
                    if (null != arrays && arrays.length() > 0) {
                        category.setChildList(new ArrayList<BookTypeBean>());
                        getBookTypeBean(arrays, category.getChildList());
                    }
                }

                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like GetBookCategory but also requires HaveChild; here Path and NamePath are optional.
     */
    public static ArrayList<BookTypeBean> GetBookTopCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("list");
                if (dataJSON != null && dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        ass.setBtnColor(itemJSON.getString("BtnColor"));
                        ass.setBigIcon(itemJSON.getString("BigIcon"));
                        ass.setSmallIcon(itemJSON.getString("SmallIcon"));
                        ass.setShortName(itemJSON.getString("SubName"));
                        ass.setHaveChild(itemJSON.getBoolean("HaveChild"));

                        if (itemJSON.has("Path")) {
                            ass.setPath(itemJSON.getString("Path"));
                        }

                        if (itemJSON.has("NamePath")) {
                            ass.setNamePath(itemJSON.getString("NamePath"));
                        }

                        list.add(ass);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Puts the hot entry first when isDisplayHot is true, followed by the entries of "list". Both
     * isDisplayHot and "list" are required; if either is missing, the call returns null.
     */
    public static ArrayList<BookTypeBean> GetChildCategoryAndHotBook(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("list");

                Boolean IsDisplayHot = mapJSON.getBoolean("isDisplayHot");
                if (null != IsDisplayHot && IsDisplayHot) {
                    BookTypeBean ass = new BookTypeBean();
                    ass.setId("hot");
                    ass.setName(mapJSON.getString("hotBookListTitle"));
                    // This variant marks the hot entry as having children; the level-2 variant
                    // sets false.
                    ass.setHaveChild(true);
                    JSONArray sublist = mapJSON.getJSONArray("hotBookList");
                    // An empty hotBookList leaves the hot entry without a book list.
                    if (sublist != null && sublist.length() > 0) {
                        ass.setHotBookList(new ArrayList<EditBookBean>());
                        getHotBookList(sublist, ass.getHotBookList());
                    }
                    list.add(ass);
                }


                if (dataJSON != null && dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("Id")));
                        ass.setName(itemJSON.getString("Name"));
                        ass.setBtnColor(itemJSON.getString("BtnColor"));
                        ass.setBigIcon(itemJSON.getString("BigIcon"));
                        ass.setSmallIcon(itemJSON.getString("SmallIcon"));
                        ass.setShortName(itemJSON.getString("SubName"));
                        ass.setHaveChild(itemJSON.getBoolean("HaveChild"));
                        ass.setPath(itemJSON.getString("Path"));
                        ass.setNamePath(itemJSON.getString("NamePath"));

                        list.add(ass);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 获取的数据，id为hot的推荐数据展示在一级目录，可进入看到推荐的数据和二级目录
     * 将非hot的数据重新组装，包装到一个新生成的一级目录里面
     *
     * @param callback json数据
     */
    public static ArrayList<BookTypeBean> GetChildCategoryAndHotBookForLevel2(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        ArrayList<BookTypeBean> list1 = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                // "list" is read before isDisplayHot, so a response without it returns null even
                // when hot books would be shown.
                JSONArray dataJSON = mapJSON.getJSONArray("list");

                // hot 数据包成一个一级目录，放到最前面
                Boolean IsDisplayHot = mapJSON.getBoolean("isDisplayHot");
                if (null != IsDisplayHot && IsDisplayHot) {
                    BookTypeBean ass = new BookTypeBean();
                    ass.setId("hot");
                    ass.setName(mapJSON.getString("hotBookListTitle"));
                    ass.setHaveChild(false);
                    JSONArray sublist = mapJSON.getJSONArray("hotBookList");
                    if (sublist != null && sublist.length() > 0) {
                        ass.setHotBookList(new ArrayList<EditBookBean>());
                        getHotBookList(sublist, ass.getHotBookList());
                    }
                    list.add(ass);
                }


                if (dataJSON != null && dataJSON.length() > 0) {
                    // getBookTypeBean stops at the first malformed entry without throwing, so the
                    // regrouping may run on a partial list.
                    getBookTypeBean(dataJSON, list);
                }

                // Regroups the flat list. An entry with children, or the hot entry, stays at the
                // top level. Each run of leaf entries between them goes under one new "groupN"
                // parent, with N counting from 0. Example: [hot, A+, b, c, D+, e] becomes [hot,
                // A+, group0{b, c}, D+, group1{e}].
                if (list.size() > 0) {
                    int j = 0;
                    ArrayList<BookTypeBean> childs = null;
                    Boolean isNewParent = true;
                    // This loop reads list but writes to list1, so changing bookType here does not
                    // disturb the iteration.
                    for (BookTypeBean bookType : list) {
                        // The hot entry is built with HaveChild false, so only the id check keeps
                        // it at the top level.
                        if (bookType.getHaveChild() || "hot".equals(bookType.getId())) {
                            // 属于一级目录，放到指定区域集合里面
                            list1.add(bookType);
                            // 表示下一次的一级目录，因和上一个一级目录间隔了一些二级目录，所以需要重新将设置新一个一级目录
                            isNewParent = true;
                        } else {
                            // The first leaf of a run becomes the group parent itself, so a copy
                            // of it is made as the group's first child. The copy keeps only id,
                            // name, HaveChild and child list; icons, color and paths are not
                            // carried over. Later leaves in the run are added by reference.
                            if (isNewParent) {
                                childs = new ArrayList<BookTypeBean>();
                                BookTypeBean _subBookCategory = new BookTypeBean();
                                _subBookCategory.setId(bookType.getId());
                                _subBookCategory.setName(bookType.getName());
                                _subBookCategory.setHaveChild(bookType.getHaveChild());
                                _subBookCategory.setChildList(bookType.getChildList());
                                childs.add(_subBookCategory);
                                bookType.setChildList(childs);
                                bookType.setId("group" + j);
                                bookType.setName("group" + j);
                                bookType.setPath("");
                                bookType.setHaveChild(true);
                                j++;
                                isNewParent = false;
                                list1.add(bookType);
                            } else {
                                childs.add(bookType);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Only the regrouped list is returned; list is the flat intermediate.
        return list1;
    }

    /**
     * 解析热门图书列表
     **/
    public static void getHotBookList(JSONArray sublist, ArrayList<EditBookBean> editBookBeans) {
        // Appends to editBookBeans. Any failure, including a non-numeric ebookId, stops the loop
        // and keeps the books already added.
        try {
            for (int k = 0; k < sublist.length(); k++) {
                EditBookBean editBookBean = new EditBookBean();
                JSONObject json1 = sublist.getJSONObject(k);
                editBookBean.id = Integer.parseInt(json1.getString("ebookId"));
                editBookBean.name = json1.getString("name");
                editBookBean.pubDate = json1.getString("publishTime");
                editBookBean.pic = json1.getString("coverImgThumb");
                editBookBean.image = json1.getString("coverImg");
                editBookBeans.add(editBookBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for null, empty or malformed input, or when result is not 1.
     */
    public static int getGroupCategoryCount(String callback) {
        int count = 0;
        if (callback == null || "".equals(callback)) {
        } else {
            try {
                JSONObject mapJSON = new JSONObject(callback);
                if (mapJSON.getInt("result") == 1) {
                    count = mapJSON.getInt("circleCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Same as getGroupCategoryCount but reads the capitalized "Result" key.
     */
    public static int getLivingCategoryCount(String callback) {
        int count = 0;
        if (callback == null || "".equals(callback)) {
        } else {
            try {
                JSONObject mapJSON = new JSONObject(callback);
                if (mapJSON.getInt("Result") == 1) {
                    count = mapJSON.getInt("circleCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Items use underscore-prefixed keys, and _circleCount becomes the item's num.
     */
    public static ArrayList<BookTypeBean> GetGroupCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("circleRoots");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("_Id")));
                        ass.setName(itemJSON.getString("_Name"));
                        ass.setNum(itemJSON.getInt("_circleCount"));
                        list.add(ass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


    /**
     * Reads capitalized "Result" and "Data", unlike GetGroupCategory.
     */
    public static ArrayList<BookTypeBean> GetLivingCategory(String callback) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("Result") == 1) {
                JSONArray dataJSON = mapJSON.getJSONArray("Data");
                if (dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject itemJSON = dataJSON.getJSONObject(i);
                        BookTypeBean ass = new BookTypeBean();
                        ass.setId(String.valueOf(itemJSON.getInt("_Id")));
                        ass.setName(itemJSON.getString("_Name"));
                        ass.setNum(itemJSON.getInt("_circleCount"));
                        list.add(ass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


    /**
     * 在 pageconf 中查找第一个含有 key 的配置并返回其值
     *
     * @param callback json数据
     * @param key      配置键
     */
    public static String getTuiGuangOrMingXi(String callback, String key) {
        if (callback == null || "".equals(callback)) {
            return null;
        }
        // Returns null when pageconf is missing, no entry has the key, or parsing fails. Only the
        // first matching entry counts.
        String url = null;
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.has("pageconf")) {
                JSONArray dataJSON = mapJSON.getJSONArray("pageconf");
                if (null != dataJSON && dataJSON.length() > 0) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject jSONObject = dataJSON.getJSONObject(i);
                        if (jSONObject.has(key)) {
                            url = jSONObject.getString(key);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return url;
    }


    /**
     * Returns IsActived as text, e.g. "1". Returns null for empty input, when result is not 1, or
     * on any failure.
     */
    public static String getAuthorityState(String callback) {

        if (callback == null || "".equals(callback)) {
            return null;
        }
        String state = null;
        try {
            JSONObject mapJSON = new JSONObject(callback);
            if (mapJSON.getInt("result") == 1) {
                JSONObject machineJSON = mapJSON.getJSONObject("machine");
                JSONObject itemJSON = machineJSON.getJSONObject("a_oneMachine");
                state = String.valueOf(itemJSON.getInt("IsActived"));
            }
        } catch (Exception e) {
            return null;
        }

        return state;
    }

    /**
     * 获取借阅天数
     *
     * @param callback json数据
     */
    public static String getBorrowTime(String callback) {
        // Unlike getAuthorityState, a failed parse or a result other than 1 gives "" here, not
        // null. Null comes only from null or empty input.
        if (callback != null && !"".equals(callback)) {
            String days = "";
            try {
                JSONObject mapJSON = new JSONObject(callback);
                if (mapJSON.getInt("result") == 1) {
                    JSONObject machineJSON = mapJSON.getJSONObject("machine");
                    JSONObject itemJSON = machineJSON.getJSONObject("a_oneMachine_Human");
                    days = String.valueOf(itemJSON.getInt("BorrowDays"));

                }

            } catch (Exception e) {
            }
            return days;
        } else {
            return null;
        }
    }

    /**
     * 获取题库详情
     *
     * @param activity 页面实例
     * @param callBack json数据
     */
    public static OffLineTikuBean GetTikuDetails(Context activity, String callBack) {
        // Same as GetTikuDetails_V2 with the product also saved locally.
        return GetTikuDetails_V2(activity, callBack, true);
    }

    /**
     * 获取题库详情
     *
     * @param activity       页面实例
     * @param callBack       json数据
     * @param needSetProduct 是否需要保存产品到本地
     */
    public static OffLineTikuBean GetTikuDetails_V2(Context activity, String callBack, boolean needSetProduct) {
        if (callBack == null || "".equals(callBack)) {
            return null;
        }
        OffLineTikuBean zuJuan = new OffLineTikuBean();
        try {
            JSONObject object = new JSONObject(callBack);
            // A response without "data" gives an empty bean, while a parse failure gives null.
            if (!object.has("data")) {
                return zuJuan;
            }
            JSONObject dataObject = object.getJSONObject("data");

            // Every local key below is built from questionID, so it must be set first. The fields
            // up to questionImagemax are required: if any is missing, the whole call returns null.
            zuJuan.setQuestionID(String.valueOf(dataObject.getInt("questionID")));
            zuJuan.setQuestionName(dataObject.getString("questionName"));
            zuJuan.setQuestionCount(dataObject.getString("questionCount"));
            zuJuan.setPrice(String.valueOf(dataObject.getInt("questionCharge")));
            // getDouble followed by valueOf turns a size of 12 into "12.0".
            zuJuan.setQuestionSize(String.valueOf(dataObject.getDouble("questionSize")));
            zuJuan.setQuestionImage(Constants.URL_IMAGE_SMALL_BASE + dataObject.getString("questionImage"));
            // This write happens before later required reads, so it stays saved even when the
            // method ends up returning null.
            SharedUtil.setTkBigPic(activity, zuJuan.getQuestionID(), Constants.URL_IMAGE_BIG_BASE + dataObject.getString("questionImagemax"));
            // 保存下架状态
            if (dataObject.has("isXiaJia")) {
                zuJuan.setIsXiaJia(dataObject.getInt("isXiaJia"));
                // Stored under "3_<id>_isXiaJia", e.g. "3_57_isXiaJia" for questionID 57.
                SharedUtil.setLocalJson(activity, "3_" + zuJuan.getQuestionID() + "_isXiaJia", zuJuan.getIsXiaJia() + "");
            }
            // The count, validity, buy and limit-time writes each have their own catch, so a
            // missing field skips only that one write.
            try {
                if (!TextUtils.isEmpty(zuJuan.getQuestionCount())) {
                    // This key has no "3_" prefix: questionID 57 gives "57_question_count".
                    SharedUtil.setLocalJson(activity, zuJuan.getQuestionID() + "_question_count", zuJuan.getQuestionCount());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // 保存题库有效期到本地
            try {
                // Stored under "3_<id>_validity" as the useYear integer in text form.
                SharedUtil.setLocalJson(activity, "3_" + zuJuan.getQuestionID() + "_validity", dataObject.getInt("useYear") + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 保存用户购买信息
            try {
                SharedUtil.setLocalTkBuyInfo(activity, SharedUtil.getFriendId(activity), zuJuan.getQuestionID(),
                        dataObject.getString("isBuy"), dataObject.getInt("isExpired"), dataObject.getString("endTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 保存题库限时信息
            try {
                // Limit info is written only when isLimitTime is exactly 1.
                if (dataObject.getInt("isLimitTime") == 1) {
                    SharedUtil.setLocalLimitTkInfo(activity, zuJuan.getQuestionID(), dataObject.getInt("isExpired"),
                            dataObject.getString("limitStartTime"), dataObject.getString("limitEndTime"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // From here on nothing has its own catch. A malformed fenXiaoInch, isSec group or
            // isBuy makes the whole call return null, after the earlier writes have already been
            // made.
            if (dataObject.has("fenXiaoInch")) {
                double buyin = dataObject.getDouble("fenXiaoInch");
                // This key has no separator: questionID 57 gives "57fenXiaoInchTk".
                SharedUtil.setLocalJson(activity, zuJuan.getQuestionID() + "fenXiaoInchTk", buyin + "");
            }

            // When isSec is present, all four string fields are required and are joined in this
            // fixed order.
            if (dataObject.has("isSec")) {
                int isSec = dataObject.getInt("isSec");
                String numberArray1 = dataObject.getString("numberArray");
                String scdnumber = dataObject.getString("scdnumber");
                String serialthree = dataObject.getString("serialthree");
                String fornumber = dataObject.getString("fornumber");
                ToolsUtil.setDbSec(activity, zuJuan.getQuestionID(), isSec, numberArray1 + scdnumber + serialthree + fornumber);
            }
            // isBuy is parsed only here, so with needSetProduct false the returned bean has no
            // isBuy value.
            if (needSetProduct) {
                zuJuan.setIsBuy(String.valueOf(dataObject.getInt("isBuy")));
                // Stores the raw response. questionID came from getInt, so parseInt cannot fail
                // here. Only "1" counts as bought.
                SharedUtil.setLocalProduct(activity, 3, Integer.parseInt(zuJuan.getQuestionID()), callBack, "1".equals(zuJuan.getIsBuy()));
                if (dataObject.has("isVip")) {
                    SharedUtil.setVipState(activity, "", dataObject);
                }
            }

        } catch (Exception e) {
            return null;
        }
        return zuJuan;
    }

}
