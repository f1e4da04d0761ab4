package com.alrovia.util;

import android.content.Context;
import android.text.TextUtils;
import com.school.reader.online.SelectionEntity;
import com.alrovia.SCApplication;
import com.alrovia.bean.AdsBean;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.TrackEntity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.util.Constants;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that turn JSON strings into beans, and a few beans back into JSON. Exceptions are
 * caught and printed, so a failure part-way returns whatever was parsed before it.
 */
public class ParserJson {
    
    public static ArrayList<TrackEntity> getTrackList(String result) {
        ArrayList<TrackEntity> arrayList = new ArrayList<TrackEntity>();
        if (TextUtils.isEmpty(result)) {
            return arrayList;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("track")) {
                JSONArray track = json.getJSONArray("track");
                for (int i = 0; i < track.length(); i++) {
                    TrackEntity trackEntity = new TrackEntity();
                    JSONObject json1 = track.getJSONObject(i);
                    trackEntity.ProductID = json1.getString("ProductID");
                    trackEntity.TrackTime = json1.getString("TrackTime");
                    trackEntity.ProductPlat = json1.getInt("ProductPlat");
                    // Platform-1 VIP products are skipped before the product block, so they never
                    // reach the shared preference write below either.
                    if (trackEntity.ProductPlat == 1 && ToolsUtil.isVIPProduct(trackEntity.ProductID)) {
                        continue;
                    }

                    if (json1.has("product")) {
                        JSONObject product = json1.getJSONObject("product");
                        trackEntity.Product = product;
                        trackEntity.Name = product.getString("Name");
                        trackEntity.Type = product.getInt("Type");
                        trackEntity.SmallCoverUrl = product.getString("SmallCoverUrl");

                        if (product.has("baseInfo")) {
                            // Failures inside baseInfo are swallowed, so the track is still kept
                            // with whatever author and images were read.
                            try {
                                JSONObject baseInfoObj = product.getJSONObject("baseInfo");
                                String text = baseInfoObj.getString("author");
                                trackEntity.Author = text;
                                // Both an empty value and the literal string "null" fall back to a
                                // fixed default author.
                                if (TextUtils.isEmpty(text) || "null".equals(text)) {
                                    trackEntity.Author = "明远";
                                }

                                String imageUrls = baseInfoObj.getString("imageUrls");
                                if (!TextUtils.isEmpty(imageUrls) && !"null".equals(imageUrls)) {
                                    String[] arrImages = imageUrls.split(",");
                                    trackEntity.imageUrls = arrImages;
                                }

                            } catch (Exception e) {
                            }
                        }
                        trackEntity.MakeTool = product.getString("MakeTool");

                        // 标记是否为真题汇编
                        if (product.has("isZhenTiHuiBian")) {
                            if (product.getInt("isZhenTiHuiBian") == 1) {
                                // Side effect: stores "-1" in shared preferences under this
                                // product ID. A value other than 1 leaves any earlier stored value
                                // in place.
                                SharedUtil.setZhenTiHuiBian(SCApplication.appcontext, trackEntity.ProductID, "-1");
                            }
                        }
                    }
                    arrayList.add(trackEntity);
                }
            }
        } catch (Exception e) {
            // A missing required field ends the whole loop, but tracks parsed before it are still
            // returned.
            e.printStackTrace();
        }
        
        return arrayList;
    }
    

    
    public static ArrayList<SelectionEntity> getBookNotes(String result) {
        ArrayList<SelectionEntity> arrayNotes = new ArrayList<SelectionEntity>();
        if ( TextUtils.isEmpty(result) ) {
            return arrayNotes;
        }
        try {
            JSONObject json = new JSONObject(result);
            if ( json.has("talks")) {
                JSONArray listNotes = json.getJSONArray("talks");
                for (int i = 0; i < listNotes.length(); i++) {
                    SelectionEntity entity = new SelectionEntity();
                    JSONObject item = listNotes.getJSONObject(i);
                    // Fallback id for when talkTime1 is missing or unparsable. Notes that fail
                    // within the same millisecond share this id.
                    entity.id = "id" + System.currentTimeMillis();
                    try {
                        String talkTime = item.getString("talkTime1");
                        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Adding the index keeps ids distinct when notes share a timestamp: two
                        // notes at 1000 ms become "id1000" and "id1001". The time is parsed in the
                        // device's default time zone.
                        entity.id = "id" + (simple.parse(talkTime).getTime() + i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    entity.talkId = item.getInt("talkID");
                    entity.text = item.getString("cutOut");
                    entity.content = item.getString("content"); 
                    // colorNo is zero-based while colorType starts at 1. colorNo 0 gives 1, and
                    // any negative value is clamped to 1.
                    entity.colorType = item.getInt("colorNo") + 1;
                    if ( entity.colorType <= 0) {
                        entity.colorType = 1;
                    } 
                    entity.startChap = item.getInt("chapterStartPos");
                    entity.startP = item.getInt("paragraphStartPos");
                    entity.start = item.getInt("wordStartPos");
                    entity.endChap = item.getInt("chapterEndPos");
                    entity.endP = item.getInt("paragraphEndPos");
                    entity.end = item.getInt("wordEndPos");
                    entity.chapName = item.getString("chapName");

                    arrayNotes.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return arrayNotes;
    }
    
    public static ArrayList<NCEEntity> getNCEList(String result) {
        ArrayList<NCEEntity> arrayNotes = new ArrayList<NCEEntity>();
        if ( TextUtils.isEmpty(result) ) {
            return arrayNotes;
        }
        try {
            JSONObject json = new JSONObject(result);
            if ( json.has("list")) {
                JSONArray listNotes = json.getJSONArray("list");
                for (int i = 0; i < listNotes.length(); i++) {
                    NCEEntity entity = new NCEEntity();
                    JSONObject item = listNotes.getJSONObject(i);
                  
                    // Every field is required. One missing field stops the loop, keeping only the
                    // entries before it.
                    entity.productPlat = item.getInt("productPlat");
                    entity.productID = item.getInt("productID");
                    entity.productName = item.getString("productName");
                    entity.errorFeedBackNum = item.getInt("errorFeedBackNum");
                    entity.commentNum = item.getInt("commentNum");
                    entity.notesNum = item.getInt("notesNum");
                    entity.type = item.getInt("type");
                    entity.coverPicUrl = item.getString("coverPicUrl");
                    entity.makeTool = item.getString("makeTool");
                    entity.isDeleted = item.getInt("isDeleted");
                    arrayNotes.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return arrayNotes;
    }
    
    public static JSONObject getBaokao_Zhaosheng_Dongtai(String result) {
     
        // Empty input gives null, but a parse failure gives an object without showType.
        if ( TextUtils.isEmpty(result) ) {
            return null;
        }
        JSONObject objJSON = new JSONObject();
        try {
            JSONObject result_json = new JSONObject(result);
            JSONObject json = null;
            JSONArray jsonUrl = new JSONArray();
            JSONArray jsonListUrl = new JSONArray();
           
            if ( result_json.has("baoKaoZhiNan")) {
                json = result_json.getJSONObject("baoKaoZhiNan");
                if (json.has("url")) {
                    jsonUrl.put(json);
                }
                if (json.has("list")) {
                    jsonListUrl.put(json);
                }
            }
            if ( result_json.has("zhaoShengXinXi")) {
                json = result_json.getJSONObject("zhaoShengXinXi");
                if (json.has("url")) {
                    jsonUrl.put(json);
                }
                if (json.has("list")) {
                    jsonListUrl.put(json);
                }
            }
            if ( result_json.has("kaoShiDongTai")) {
                json = result_json.getJSONObject("kaoShiDongTai");
                if (json.has("url")) {
                    jsonUrl.put(json);
                }
                if (json.has("list")) {
                    jsonListUrl.put(json);
                }
            }
            
            // A list in any section wins over urls. Sections keep the order baoKaoZhiNan,
            // zhaoShengXinXi, kaoShiDongTai, and a section with both keys lands in both arrays.
            if (jsonListUrl.length() > 0) {
                objJSON.put("showType", "list");
                objJSON.put("showList", jsonListUrl);
            } else if(jsonUrl.length() > 0) {
                objJSON.put("showType", "url");
                objJSON.put("showUrl", jsonUrl);
            } else {
                // An empty showType means no section had a url or a list.
                objJSON.put("showType", "");
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return objJSON;
    }
    
    
    public static ArrayList<String[]> getZhuanTiList(String result) {
        // Empty input gives null, unlike most parsers here, which return an empty list.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        ArrayList<String[]> arrZhuanTi = new ArrayList<String[]>();
        try {
            JSONObject json = new JSONObject(result);
            // zhuanTiCount only gates the read. The number of entries comes from the array itself.
            if ( json.has("zhuanTiCount") && json.getInt("zhuanTiCount") > 0) {
                JSONArray arrayClassify = json.getJSONArray("zhuanTiList");
                for (int i = 0; i < arrayClassify.length(); i++) {
                    JSONObject jsonType = arrayClassify.getJSONObject(i);
                    // Each entry is [appImage, appUrl].
                    String[] arrZhuanti = new String[2];
                    arrZhuanti[0] = jsonType.getString("appImage");
                    arrZhuanti[1] = jsonType.getString("appUrl");
                    arrZhuanTi.add(arrZhuanti);
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        return arrZhuanTi;
    }
    
    /**
     * Flattens the question list into a single ordered list. composeListOrder is a running counter
     * that advances once per plain question and once per composite group. For example, starting at
     * 0 with a plain question, a compose of 3, then another plain question: the first plain gets
     * listOrder 0, the three sub-questions get composeListOrder 1 with listOrder 0, 1 and 2, and
     * the last plain gets listOrder 2.
     */
    public static ArrayList<PaperNodeQuestionBean> GetAllQuestinByKeyPlan(int composeListOrder,String tikuId,String result) {
        ArrayList<PaperNodeQuestionBean> arrQuestion = new ArrayList<PaperNodeQuestionBean>();
        try {
            JSONObject json = new JSONObject(result);
            if ( json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");
                JSONArray arrayClassify = jsonData.getJSONArray("qList");
                for (int i = 0; i < arrayClassify.length(); i++) {
                    JSONObject jsonType = arrayClassify.getJSONObject(i);
                    PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                    String questionID = jsonType.getString("_QuestionID");
                    String pid = jsonType.getString("_PID");
                    String questionBaseTypeCode = jsonType.getString("_QuestionBaseTypeCode");
                    String paperNodeName = jsonType.getString("_QuestionTypeName");
                    String paperID = jsonType.getString("_PaperID");
                    // A composite parent (PID "0" and type "compose") is not added itself. Only
                    // its sub-questions are added, each carrying the parent's content and type
                    // name.
                    if (pid.equals("0") && questionBaseTypeCode.equals("compose")) {
                        String composicQuestionParent = jsonType.getString("_QuestionContent");
                        JSONArray subQuestionsArr = jsonType.getJSONArray("_SubQuestions");
                        ArrayList<PaperNodeQuestionBean> composicArrQuestion = new ArrayList<PaperNodeQuestionBean>(); 
                        if (null != subQuestionsArr && subQuestionsArr.length() > 0) {
                            int listOrderTemp = 0;
                            for (int j = 0; j < subQuestionsArr.length(); j++) {
                                JSONObject jsonSubType = subQuestionsArr.getJSONObject(j);
                                PaperNodeQuestionBean subQuestionBean = new PaperNodeQuestionBean();
                                subQuestionBean.setTiKuID(tikuId);
                                subQuestionBean.setPaperID(paperID);
                                subQuestionBean.setPaperName("");
                                subQuestionBean.setPaperNodeName(paperNodeName);
                                subQuestionBean.setQuestionID(jsonSubType.getString("_QuestionID"));
                                subQuestionBean.setPID(jsonSubType.getString("_PID"));
                                subQuestionBean.setQuestionBaseTypeCode(jsonSubType.getString("_QuestionBaseTypeCode"));
                                subQuestionBean.setComposeQuestionParent(composicQuestionParent);
                                subQuestionBean.setSelectAnswer(jsonSubType.getString("_SelectAnswer"));
                                subQuestionBean.setStandarAnswer(jsonSubType.getString("_StandardAnswer"));
                                subQuestionBean.setQuestionContent(jsonSubType.getString("_QuestionContent"));
                                subQuestionBean.setQuestionAnalysis(jsonSubType.getString("_QuestionAnalysis"));
                                subQuestionBean.setCompose(true);
                                subQuestionBean.setListOrder(listOrderTemp++);
                                subQuestionBean.setComposeListOrder(composeListOrder);
                                composicArrQuestion.add(subQuestionBean);
                            }
                        }
                        
                        if (composicArrQuestion.size() > 0) {
                            // Marks the end of the group. The flag is only set when at least one
                            // sub-question exists.
                            composicArrQuestion.get(composicArrQuestion.size() - 1).isComposeLast = true;
                        }
                        // Advances even when the group had no sub-questions, so an empty composite
                        // still uses up one counter value.
                        composeListOrder++;
                        arrQuestion.addAll(composicArrQuestion);
                    } else {
                        questionBean.setTiKuID(tikuId);
                        questionBean.setPaperID(paperID);
                        questionBean.setPaperName("");
                        questionBean.setPaperNodeName(paperNodeName);
                        questionBean.setSelectAnswer(jsonType.getString("_SelectAnswer"));
                        questionBean.setStandarAnswer(jsonType.getString("_StandardAnswer"));
                        questionBean.setQuestionContent(jsonType.getString("_QuestionContent"));
                        questionBean.setQuestionAnalysis(jsonType.getString("_QuestionAnalysis"));
                        questionBean.setQuestionID(questionID);
                        questionBean.setPID(pid);
                        questionBean.setQuestionBaseTypeCode(questionBaseTypeCode);
                        // -1 marks a plain question, whose position goes in listOrder instead.
                        questionBean.setComposeListOrder(-1);
                        questionBean.setListOrder(composeListOrder);
                        questionBean.setCompose(false);
                        composeListOrder++;
                        arrQuestion.add(questionBean);
                    }
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        return arrQuestion;
    }

    public static ArrayList<PaperBean> getRemenberList(String result) {
        ArrayList<PaperBean> arrQuestion = new ArrayList<PaperBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonType = jsonArray.getJSONObject(i);
                PaperBean questionBean = new PaperBean();
                questionBean.setTiKuID(jsonType.getString(("tikuId")));
                questionBean.setPaperID(jsonType.getString("paperId"));
                questionBean.setPaperName(jsonType.getString("paperName"));
                questionBean.setEndTime(jsonType.getString("endTime"));
                arrQuestion.add(questionBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    public static String getRemenberListJson(ArrayList<PaperBean> arrQuestion) {
        JSONArray arrJSON = new JSONArray();
        try {
            for (PaperBean info:arrQuestion) {
                JSONObject item = new JSONObject();
                // Null or empty fields are written as "" so that getRemenberList finds every key.
                // It has no fallback for a missing one.
                item.put("tikuId", TextUtils.isEmpty(info.getTiKuID()) ? "":info.getTiKuID());
                item.put("paperId", TextUtils.isEmpty(info.getPaperID()) ? "":info.getPaperID());
                item.put("paperName", TextUtils.isEmpty(info.getPaperName()) ? "":info.getPaperName());
                item.put("endTime", TextUtils.isEmpty(info.getEndTime()) ? "":info.getEndTime());
                arrJSON.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrJSON.toString();
    }

    public static ArrayList<PaperBean> getExamList(Context context,String result) {
        ArrayList<PaperBean> arrQuestion = new ArrayList<PaperBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonType = jsonArray.getJSONObject(i);
                PaperBean questionBean = new PaperBean();
                questionBean.streamId = jsonType.getString("streamId");
                questionBean.device = jsonType.getString("device");
                questionBean.setTiKuID(jsonType.getString(("tikuId")));
                questionBean.setPaperID(jsonType.getString("paperId"));
                questionBean.setPaperName(jsonType.getString("paperName"));
                // A locally stored used time under usedTime + tikuId + "_" + paperId + "_2" wins
                // over the value in the JSON.
                String usedTime = SharedUtil.getLocalJson(context,SharedUtil.usedTime + questionBean.getTiKuID() + "_" + questionBean.getPaperID() + "_" + "2");
                if (TextUtils.isEmpty(usedTime)) {
                    usedTime = jsonType.getString("usedTime");
                }
                // A non-numeric value throws here, and the outer catch ends the loop, so the exams
                // after it are dropped.
                questionBean.setConsumeTime(Long.parseLong(usedTime));
                questionBean.setEndTime(jsonType.getString("endTime"));
                arrQuestion.add(questionBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    public static ArrayList<PaperBean> getExamInfoList(String result) {
        ArrayList<PaperBean> arrQuestion = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("list")) {
                JSONArray array = json.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonType = array.getJSONObject(i);
                    PaperBean paperBean = new PaperBean();
                    paperBean.streamId = String.valueOf(jsonType.getInt("_Id"));
                    paperBean.device = jsonType.getString("_OsType");
                    paperBean.accuracy = jsonType.getDouble("_RightRate");
                    paperBean.score = jsonType.getDouble("_Score");
                    paperBean.setTiKuID(String.valueOf(jsonType.getInt("_QuestionPlanID")));
                    paperBean.setPaperID(jsonType.getString("_PaperID"));

                    paperBean.setPaperName(jsonType.getString("_PaperName"));

                    paperBean.setConsumeTime(jsonType.getLong("_UseTime"));

                    try {
                        // Keeps only digits, so "x(123)y" becomes "123" and a minus sign is
                        // stripped too. Parsing through Long drops leading zeros. An empty or
                        // overlong result leaves endTime unset, but the entry is still kept.
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher matcher = pattern.matcher(jsonType.getString("_AddTime"));
                        String s = matcher.replaceAll("").trim();
                        paperBean.setEndTime(Long.parseLong(s) + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    arrQuestion.add(paperBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrQuestion;
    }

    /**
     * Writes the same keys getExamList reads back. Null or empty fields are written as empty
     * strings.
     */
    public static String getExamListJson(ArrayList<PaperBean> arrQuestion) {
        JSONArray arrJSON = new JSONArray();
        try {
            for (PaperBean info:arrQuestion) {
                JSONObject item = new JSONObject();
                item.put("streamId", TextUtils.isEmpty(info.streamId) ? "":info.streamId);
                item.put("device", TextUtils.isEmpty(info.device) ? "":info.device);
                item.put("tikuId", TextUtils.isEmpty(info.getTiKuID()) ? "":info.getTiKuID());
                item.put("paperId", TextUtils.isEmpty(info.getPaperID()) ? "":info.getPaperID());
                item.put("paperName", TextUtils.isEmpty(info.getPaperName()) ? "":info.getPaperName());
                item.put("usedTime", TextUtils.isEmpty(info.getConsumeTime()) ? "":info.getConsumeTime());
                item.put("endTime", TextUtils.isEmpty(info.getEndTime()) ? "":info.getEndTime());
                arrJSON.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrJSON.toString();
    }

    public static String getExamPaperJson(List<PaperNodeQuestionBean> arrQuestion) {
        JSONArray arrJSON = new JSONArray();
        try {
            for (PaperNodeQuestionBean info:arrQuestion) {
                JSONObject item = new JSONObject();
                // "answerActivity" counts as no answer. It is cleared on the passed bean itself,
                // so the caller's list changes too.
                if ("answerActivity".equals(info.getUserAnswer())) {
                    info.setUserAnswer("");
                }
                item.put("answer", TextUtils.isEmpty(info.getUserAnswer()) ? "":info.getUserAnswer());
                item.put("questionID", TextUtils.isEmpty(info.getQuestionID()) ? "":info.getQuestionID());
                item.put("isRight", "1".equals(info.getIsRight()));
                // States "2" and "3" are the marked ones, and getExamPaper maps isMark back to
                // them.
                item.put("isMark", "3".equals(info.getState()) || "2".equals(info.getState()));
                // An empty score defaults to 1. A non-numeric one throws, and the catch below
                // returns only the items serialised before it.
                item.put("score", TextUtils.isEmpty(info.getQuestionScore()) ? 1:Double.parseDouble(info.getQuestionScore()));
                int state = 0;
                // ansState is 2 when unanswered and 3 for an answered subjective question.
                // Otherwise it is 1 for right and 0 for wrong.
                if (Constants.isSubjectAnswer(info.getUserAnswer())) {
                    state = TextUtils.isEmpty(info.getUserAnswer()) ? 2:3;
                }else {
                    state = TextUtils.isEmpty(info.getUserAnswer()) ? 2:("1".equals(info.getIsRight()) ? 1:0);
                }
                item.put("ansState", state);
                arrJSON.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrJSON.toString();
    }
    
    public static ArrayList<PaperNodeQuestionBean> getExamPaper(String result) {
        ArrayList<PaperNodeQuestionBean> arrQuestion = new ArrayList<PaperNodeQuestionBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonType = jsonArray.getJSONObject(i);
                PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                questionBean.setQuestionID( jsonType.getString("questionID"));
                String ansewer = jsonType.getString("answer");
                Object isRightObj = jsonType.get("isRight");
                boolean isRight = false;
                // isRight is accepted either as integer 1 or as boolean true. getExamPaperJson
                // writes the boolean form.
                if ((isRightObj instanceof Integer) && (Integer)isRightObj == 1) {
                    isRight = true;
                }
                if ((isRightObj instanceof Boolean) && (Boolean) isRightObj) {
                    isRight = true;
                }
                boolean isMark = jsonType.getBoolean("isMark");
                questionBean.setUserAnswer(jsonType.getString("answer"));
                // Only answered questions get isRight, as "1" or "-1". State is 3 when answered
                // and marked, 1 when answered, 2 when unanswered and marked, and 0 when
                // unanswered.
                if (!TextUtils.isEmpty(ansewer)) {
                    questionBean.setIsRight(isRight ? "1":"-1");
                    questionBean.setState(isMark ? "3":"1");
                }else {
                    questionBean.setState(isMark ? "2":"0");
                }
                arrQuestion.add(questionBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    public static ArrayList<PaperNodeQuestionBean> getExamRecord(String result) {
        ArrayList<PaperNodeQuestionBean> arrQuestion = new ArrayList<PaperNodeQuestionBean>();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("model")) {
                JSONObject modelObj = json.getJSONObject("model");
                if (modelObj.has("_Json")) {
                    // _Json holds the array as a string, so it is parsed a second time.
                    JSONArray jsonArray = new JSONArray(modelObj.getString("_Json"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonType = jsonArray.getJSONObject(i);
                        PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                        questionBean.setQuestionID( jsonType.getString("questionID"));
                        String ansewer = jsonType.getString("answer");
                        Object isRightObj = jsonType.get("isRight");
                        boolean isRight = false;
                        if ((isRightObj instanceof Integer) && (Integer)isRightObj == 1) {
                            isRight = true;
                        }
                        if ((isRightObj instanceof Boolean) && (Boolean) isRightObj) {
                            isRight = true;
                        }
                        boolean isMark = jsonType.getBoolean("isMark");
                        questionBean.setUserAnswer(ansewer);
                        // Same answer and mark mapping as getExamPaper.
                        if (!TextUtils.isEmpty(ansewer)) {
                            questionBean.setIsRight(isRight ? "1":"-1");
                            questionBean.setState(isMark ? "3":"1");
                        }else {
                            questionBean.setState(isMark ? "2":"0");
                        }
                        arrQuestion.add(questionBean);
                    }
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrQuestion;
    }

    /**
     * 广告条
     * @param result
     * @return
     */
    public static ArrayList<AdsBean> getAdsBean(String result) {
        ArrayList<AdsBean> arrAds = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            // A missing "list" gives null, while a parse failure or an empty array gives an empty
            // list, so callers have to handle both.
            if (!json.has("list")){
                return null;
            }
            JSONArray adsArray = json.getJSONArray("list");
            for (int i= 0; i< adsArray.length(); i++){
                JSONObject item = adsArray.getJSONObject(i);
                AdsBean ad = new AdsBean();
                ad.setId(item.getInt("_Id"));
                ad.setImgUrl(item.getString("_ImageUrl"));
                ad.setModeUrl(item.getString("_LinkUrl"));
                ad.setTitle(item.getString("_Name"));
                arrAds.add(ad);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return arrAds;
    }

}
