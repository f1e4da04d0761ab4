/*
 * Syncs a question-bank client's paper records, question favourites and wrong questions with the
 * server, and mirrors each outcome into the local offline database and the Preferences retry
 * lists. Most methods build a form map, add an MD5 token, log the request and enqueue a
 * PostResquest on the shared SCApplication.mQueue. Response handlers parse JSON "result" (and
 * often "data") and then update OffLineDBHelper, which is opened per use for one bank and user and
 * closed after its calls. Rejected or failed uploads are written to Preferences so they can be
 * sent again, and successes remove those entries. checkRightDone and checkTempError run as upload
 * tasks that pace their per-question requests with sleeps, while the last four methods only build
 * JSON request bodies.
 */
package com.alrovia.tk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. The state they share is the Volley queue in
 * SCApplication, the offline database, SharedUtil/Preferences and Constants.qtId/qtBean.
 */
public class RequestUtil{

    /**
     * @param mContext
     * @param tkId
     * @param paperId
     * @description 重置试卷
     */
    public static void resetPaper(final Activity mContext, final String tkId, final String paperId){
        // Local answers and the paper record are cleared before the server request, so the local
        // reset holds even when the POST fails. The error listener is empty, so a failed server
        // delete is not queued for another try. Any exception is printed and swallowed.
        try{
            final String userId = SharedUtil.getFriendId(mContext);
            // The offline database is opened for this bank id and the current user id from
            // SharedUtil.getFriendId. Every other method in this class opens it the same way.
            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tkId, userId);
            dbHelper.deleteAnswerAndState(paperId); //清除本地做题记录
            dbHelper.close();

            // Stores -2 as the paper's record index with an empty string.
            // querryQuestionIndexInPaper writes only indices of 0 or more through the same setter,
            // so -2 lies outside that range.
            SharedUtil.setPaperRecord(mContext, tkId, paperId, -2, "");

            //清除服务器做题记录
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("examPaperId", paperId);
            map.put("method", "DeleteRecord");
            // The token is the 32-character MD5 of the method name, the ids and a fixed suffix
            // joined by underscores. For user 42 and paper 7 the input is
            // "DeleteRecord_42_7_scxuexi". The other requests in this class follow the same
            // pattern with their own fields.
            map.put("token", MD5Util.md5To32("DeleteRecord_" + SharedUtil.getFriendId(mContext) + "_" + paperId + "_" + "scxuexi"));

            PostResquest.LogURL(mContext.getClass().getName(), NetUtil.URL_TK_Record, map, "重置试卷,删除做题记录");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, NetUtil.URL_TK_Record, new Response.Listener<String>() {
                public void onResponse(String str){
                    try{
                        str = NetUtil.JSONTokener(str);
                        Logger.i(mContext.getClass().getName(), "删除做题记录:" + str);

                        JSONObject jsonObject = new JSONObject(str);
                        int result = jsonObject.getInt("result");
                        int data = jsonObject.getInt("data");

                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0){
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * @param context
     * @param userId
     * @param paperNodeQuestionBeanList
     * @param latestQuestionId
     * @param consumeTime
     * @param doSystemTime
     */
    public static void submitRec(final Context context, final String userId, final ArrayList<PaperNodeQuestionBean> paperNodeQuestionBeanList, final String latestQuestionId, final long consumeTime, final long doSystemTime, final RequestCallBack requestCallBack){
        // An empty list returns before anything is sent, and neither requestCallBack method is
        // called. A null list throws here, since this method has no surrounding try.
        if(paperNodeQuestionBeanList.size() <= 0) return;

        // The bank and paper ids are read from the first question only and apply to every entry in
        // the list.
        final String tiKuId = paperNodeQuestionBeanList.get(0).getTiKuID();
        final String paperID = paperNodeQuestionBeanList.get(0).getPaperID();

        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "Add");
        map.put("userID", userId);
        map.put("questionPlanID", tiKuId);
        map.put("paperID", paperID);
        // Both times arrive in milliseconds and are sent as whole seconds, truncated by integer
        // division. A consumeTime of 125900 is sent as "125". The token at the end repeats the
        // same truncated values.
        map.put("doQuestionTime", (doSystemTime / 1000) + ""); //做题时间
        map.put("consumeTime", (consumeTime / 1000) + "");
        map.put("latestQuestionID", latestQuestionId); //最后保存的题目


        OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(context, tiKuId, userId);
        String ugid = dbHelper.getPaperUgid(tiKuId, paperID);
        dbHelper.close();
        // A missing ugid becomes "" so the field and the token get an empty segment instead of the
        // text "null". The token then ends in "…_<latestQuestionId>__scxuexi".
        if(null == ugid) ugid = "";
        map.put("ugID", ugid);


        // Each question becomes a group of fields with its list position as suffix (answer-0,
        // questionID-0, …). The receiver therefore depends on the list order.
        for(int i = 0; i < paperNodeQuestionBeanList.size(); i++){
            String userAnswer = paperNodeQuestionBeanList.get(i).getUserAnswer();
            // The placeholder "answerActivity" is treated the same as no answer and is sent as an
            // empty string.
            if(TextUtils.isEmpty(userAnswer) || userAnswer.equals("answerActivity")) userAnswer = "";

            map.put("answer-" + i, userAnswer);
            map.put("questionID-" + i, paperNodeQuestionBeanList.get(i).getQuestionID());
            // Only an isRight of exactly "1" is sent as "1". Null or any other value is sent as
            // "0".
            map.put("isRight-" + i, "1".equals(paperNodeQuestionBeanList.get(i).getIsRight()) ? "1" : "0");
            // isMark is "0" when state is "0" or "1" and "1" otherwise, including a null state.
            // For example, state "2" gives isMark "1".
            map.put("isMark-" + i, "0".equals(paperNodeQuestionBeanList.get(i).getState()) || "1".equals(paperNodeQuestionBeanList.get(i).getState()) ? "0" : "1");
            // A missing or empty score is sent as "1".
            map.put("score-" + i, TextUtils.isEmpty(paperNodeQuestionBeanList.get(i).getQuestionScore()) ? "1" : paperNodeQuestionBeanList.get(i).getQuestionScore());
        }

        // The token covers only the header fields and none of the per-question fields. Its user
        // segment comes from SharedUtil.getFriendId(context), not from the userId argument.
        map.put("token", MD5Util.md5To32("Add_" + SharedUtil.getFriendId(context) + "_" + tiKuId + "_" + paperID + "_" + (doSystemTime / 1000) + "_" + (consumeTime / 1000) + "_" + latestQuestionId + "_" + ugid + "_scxuexi"));

        PostResquest.LogURL("接口", NetUtil.URL_TK_Record, map, "上传做题记录");

        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, NetUtil.URL_TK_Record, new Response.Listener<String>() {
            @Override
            public void onResponse(String str){
                str = HttpThread.JSONTokener(str);
                Logger.e("=========", str);
                try{
                    JSONObject jsonObject = new JSONObject(str);
                    // A response without "result", or a "1" result without "data", falls through
                    // silently. No callback runs and no retry entry is written.
                    if(jsonObject.has("result")){
                        String result = jsonObject.getString("result");
                        if("1".equals(result)){
                            if(jsonObject.has("data")){
                                String data = jsonObject.getString("data");
                                OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(context, tiKuId, userId);
                                // The server's "data" is stored as the paper's ugid. The next
                                // submission of this paper reads it at the top of this method and
                                // sends it in both ugID and the token.
                                dbHelper.updatePaperUgid(tiKuId, paperID, data); //更新试卷的UGID
                                dbHelper.updateIsSubmit(tiKuId, paperID);
                                dbHelper.close();

                                // Success clears this paper from the pending-submission list that
                                // the failure branches fill.
                                Preferences.removeSubmitPaper(context, userId, tiKuId, paperID); //提交成功后，把试卷从没有提交成功的列表里面去除
                                // The context is cast to Activity here. A non-Activity context
                                // throws at this point, after the database update and list
                                // removal, so onFinish is skipped and the exception is only
                                // printed.
                                ToolsUtil.setTkSynchroDate((Activity)context,tiKuId,doSystemTime);

                                if(requestCallBack != null) requestCallBack.onFinish(tiKuId, paperID);
                            }
                        }else{
                            // A non-"1" result stores every argument needed to resend the paper
                            // and reports onError. Network errors take the same path below.
                            Preferences.setSubmitPaper(context, userId, tiKuId, paperID, latestQuestionId, consumeTime, doSystemTime);
                            if(requestCallBack != null) requestCallBack.onError(tiKuId, paperID);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0){
                Preferences.setSubmitPaper(context, userId, tiKuId, paperID, latestQuestionId, consumeTime, doSystemTime);
                if(requestCallBack != null) requestCallBack.onError(tiKuId, paperID);
            }
        }));
    }

    /**
     * 提交收藏
     *
     * @param context
     * @param userId
     * @param tiKuId
     * @param paperId
     */

    public static void submitCollect(final Context context, final String userId, final String tiKuId, final String paperId, final RequestCallBack requestCallBack){
        // Reconciles local favourite flags for one paper with the server on the calling thread,
        // pausing between questions. onFinish reports only that the requests were queued. Each
        // request's own handlers record failures on the collection retry list.
        try{

            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(context, tiKuId, userId);
            ArrayList<PaperNodeQuestionBean> paperNodeQuestionBeanList = dbHelper.getPaperCollectionList(userId, tiKuId, paperId);

            // When no favourite rows exist for the paper, there is nothing to sync. The retry
            // entry is cleared and onFinish is called at once.
            if(paperNodeQuestionBeanList.size() <= 0){
                Preferences.removeCollectionSubmitPaper(context, userId, tiKuId, paperId);
                if(requestCallBack != null) requestCallBack.onFinish(tiKuId, paperId);
                return;
            }

            for(int i = 0; i < paperNodeQuestionBeanList.size(); i++){
                PaperNodeQuestionBean questionBean = paperNodeQuestionBeanList.get(i);
                final String collectUgID = questionBean.getCollectUgID();
                // Uses the server id (collectUgID) as the sync marker. A question marked "1" with
                // no id is added on the server. One marked "0" that still has an id is deleted
                // there. Rows already in agreement are skipped.
                if("1".equals(questionBean.getIsCollect()) && TextUtils.isEmpty(collectUgID)){
                    addCollect(context, questionBean, userId);
                }else if("0".equals(questionBean.getIsCollect()) && !TextUtils.isEmpty(collectUgID)){
                    deleteCollect(context, questionBean, userId);
                }

                try{
                    // The pause runs for every row, skipped ones included, so 10 rows block the
                    // caller for about 2 seconds. An interrupt is printed and the loop continues.
                    Thread.sleep(200);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }

            // Runs once all requests have been enqueued, before any of their responses arrive.
            if(requestCallBack != null) requestCallBack.onFinish(tiKuId, paperId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加收藏
     *
     * @param mContext
     * @param questionBean
     * @param userId
     */

    public static void addCollect(final Context mContext, final PaperNodeQuestionBean questionBean, final String userId){
        try{

            // The bean is flagged as favourited and time-stamped before the request. The outcome
            // only changes what is written to the database and whether a retry entry is added.
            questionBean.setIsCollect("1");
            // Uses the same pattern that addError later parses, so the stored time can be read
            // back there.
            questionBean.setCollectTime(TimeUtil.dateToString(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
            final String tiKuId = questionBean.getTiKuID();
            final String paperID = questionBean.getPaperID();
            final String questionID = questionBean.getQuestionID();

            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("questionPlanId", tiKuId);
            map.put("paperId", paperID);
            map.put("questionId", questionID);
            map.put("method", "Add");
            // The token input is "Add_<userId>_<bankId>_<paperId>_<questionId>_scxuexi". It
            // includes neither the time nor the session user.
            map.put("token", MD5Util.md5To32("Add_" + userId + "_" + tiKuId + "_" + paperID + "_" + questionID + "_" + "scxuexi"));

            PostResquest.LogURL(mContext.getClass().getName(), URL.TKFavouritesHandle, map, "添加试题收藏");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKFavouritesHandle, new Response.Listener<String>() {
                @Override
                public void onResponse(String str){
                    try{
                        str = NetUtil.JSONTokener(str);
                        Logger.i(mContext.getClass().getName(), "添加试题收藏:" + str);

                        JSONObject jsonObject = new JSONObject(str);
                        int result = jsonObject.getInt("result");
                        int data = jsonObject.getInt("data");

                        // A rejection stores the favourite locally with false and puts the paper
                        // on the collection retry list. Success with a nonzero data stores it with
                        // true and the new server id. A result of 1 with data 0 writes nothing and
                        // adds no retry entry.
                        if(result != 1){
                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuId, userId);
                            dbHelper.addCollect(userId, questionBean, false);
                            dbHelper.close();

                            Preferences.setCollectionSubmitPaper(mContext, userId, tiKuId, paperID);
                        }else if(data != 0){
                            // The server's id becomes collectUgID. Once it is set, submitCollect
                            // no longer treats this question as an unsent favourite.
                            questionBean.setCollectUgID(String.valueOf(data));
                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuId, userId);
                            dbHelper.addCollect(userId, questionBean, true);
                            dbHelper.close();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0){
                    // A network failure is handled like a rejection: the row is kept locally with
                    // false and the paper is queued for another sync.
                    OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuId, userId);
                    dbHelper.addCollect(userId, questionBean, false);
                    dbHelper.close();

                    Preferences.setCollectionSubmitPaper(mContext, userId, tiKuId, paperID);
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏
     *
     * @param context
     * @param userId
     * @param questionBean
     */

    public static void deleteCollect(final Context context, final PaperNodeQuestionBean questionBean, final String userId){
        try{
            // The flag is cleared before the request. The server favourite is addressed only by
            // its id, taken from collectUgID.
            questionBean.setIsCollect("0");
            final String tikuId = questionBean.getTiKuID();
            final String examPaperId = questionBean.getPaperID();
            final String favouritesID = questionBean.getCollectUgID();

            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("favouritesID", favouritesID);
            map.put("method", "Delete");
            map.put("token", MD5Util.md5To32("Delete_" + userId + "_" + favouritesID + "_" + "scxuexi"));

            PostResquest.LogURL(context.getClass().getName(), URL.TKFavouritesHandle, map, "取消试题收藏:");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKFavouritesHandle, new Response.Listener<String>() {
                @Override
                public void onResponse(String str){
                    try{
                        str = NetUtil.JSONTokener(str);
                        Logger.i(context.getClass().getName(), "取消试题收藏:" + str);

                        JSONObject jsonObject = new JSONObject(str);
                        int result = jsonObject.getInt("result");
                        int data = jsonObject.getInt("data");

                        // A rejection records the removal locally with false and queues the paper.
                        // A data of 1 or 0 is treated as success. Any other data with result 1
                        // changes nothing.
                        if(result != 1){
                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(context, tikuId, userId);
                            dbHelper.deleteCollect(userId, questionBean, false);
                            dbHelper.close();

                            Preferences.setCollectionSubmitPaper(context, userId, tikuId, examPaperId);
                        }else if(data == 1 || data == 0){
                            // Clearing the id matches submitCollect's "0 with empty id" case, so
                            // the question is not deleted a second time. The retry entry removed
                            // below is keyed by user, bank and paper.
                            questionBean.setCollectUgID("");
                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(context, tikuId, userId);
                            dbHelper.deleteCollect(userId, questionBean, true);
                            dbHelper.close();

                            Preferences.removeCollectionSubmitPaper(context, userId, tikuId, examPaperId);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0){
                    OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(context, tikuId, userId);
                    dbHelper.deleteCollect(userId, questionBean, false);
                    dbHelper.close();

                    Preferences.setCollectionSubmitPaper(context, userId, tikuId, examPaperId);
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 查询试题收藏状态，必要时取消收藏
     *
     * @param mContext
     * @param questionBean
     */
    public static void existsCollection(final Context mContext, final PaperNodeQuestionBean questionBean, final boolean delete){
        // Asks the server whether one question is favourited and updates the bean and local
        // database from the answer. The user comes from SharedUtil, not from an argument.
        try{
            final String userId = SharedUtil.getFriendId(mContext);
            final String tikuId = questionBean.getTiKuID();
            final String examPaperId = questionBean.getPaperID();
            final String questionId = questionBean.getQuestionID();

            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("questionPlanId", tikuId);
            map.put("paperId", examPaperId);
            map.put("questionId", questionId);
            map.put("method", "Exists");
            map.put("token", MD5Util.md5To32("Exists_" + userId + "_" + tikuId + "_" + examPaperId + "_" + questionId + "_" + "scxuexi"));

            PostResquest.LogURL(mContext.getClass().getName(), URL.TKFavouritesHandle, map, "查询试题收藏");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKFavouritesHandle, new Response.Listener<String>() {
                @Override
                public void onResponse(String str){
                    try{
                        str = NetUtil.JSONTokener(str);
                        Logger.i(mContext.getClass().getName(), "查询试题收藏:" + str);

                        JSONObject jsonObject = new JSONObject(str);
                        int result = jsonObject.getInt("result");
                        int data = jsonObject.getInt("data");

                        // A positive data is the server favourite id. For example, result 1 and
                        // data 5 marks the bean favourited with id "5", and with delete set it
                        // chains deleteCollect using that id. In this branch the local database is
                        // not written.
                        if(result == 1 && data > 0){
                            questionBean.setIsCollect("1");
                            questionBean.setCollectUgID(String.valueOf(data));

                            if(delete) deleteCollect(mContext, questionBean, userId);

                        }else if(result == 1 && data == 0){
                            questionBean.setIsCollect("0");
                            questionBean.setCollectUgID("");

                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
                            dbHelper.deleteCollect(userId, questionBean, true);
                            dbHelper.close();

                        }else{
                            // A rejection or negative data is treated as not favourited but
                            // unconfirmed. The row is stored with false and the paper is queued
                            // for sync.
                            questionBean.setIsCollect("0");
                            questionBean.setCollectUgID("");

                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
                            dbHelper.deleteCollect(userId, questionBean, false);
                            dbHelper.close();

                            Preferences.setCollectionSubmitPaper(mContext, userId, tikuId, examPaperId);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0){
                    // A network error clears the bean's favourite state and queues the paper, the
                    // same as a rejection.
                    questionBean.setIsCollect("0");
                    questionBean.setCollectUgID("");

                    OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
                    dbHelper.deleteCollect(userId, questionBean, false);
                    dbHelper.close();

                    Preferences.setCollectionSubmitPaper(mContext, userId, tikuId, examPaperId);
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除试卷收藏
     *
     * @param mContext
     * @param questionPlanID
     * @param paperID
     */
    public static void deletePaperCollect(final Context mContext, final String questionPlanID, final String paperID){
        // Asks the server to drop every favourite of one paper. Nothing in the local database is
        // changed here, and a rejection is only logged.
        try{
            String userId = SharedUtil.getFriendId(mContext);

            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("questionPlanID", questionPlanID);
            map.put("paperID", paperID);
            map.put("method", "DeleteByPaperId");
            map.put("token", MD5Util.md5To32("DeleteByPaperId_" + userId + "_" + questionPlanID + "_" + paperID + "_scxuexi"));
            PostResquest.LogURL(mContext.getClass().getName(), URL.TKFavouritesHandle, map, "删除试卷的试题收藏:");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKFavouritesHandle, new Response.Listener<String>() {
                @Override
                public void onResponse(String s){
                    try{
                        s = NetUtil.JSONTokener(s);
                        Logger.i(mContext.getClass().getName(), "删除试卷的试题收藏:" + s);

                        JSONObject jsonObject = new JSONObject(s);
                        int result = jsonObject.getInt("result");

                        if(result != 1){
                            Logger.d("RequestUtil", "onResponse: 删除试卷的试题收藏失败");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError){
                    try{
                        // Shows the error through an Activity cast. Its own try keeps a
                        // non-Activity context from escaping the listener.
                        PostResquest.showError((Activity)mContext);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 查询指定id的题目位于试卷中的索引
     *
     * @param mContext
     * @param tiKuId
     * @param examPaperId
     * @param questionId
     */

    public static void querryQuestionIndexInPaper(final Activity mContext, final String tiKuId, final String examPaperId, final String questionId){

        try{

            // Blocks the calling thread until the request returns, because its result is used
            // directly as the response text. The body comes from getPaperRequest.
            String responseJson = NetUtil.JSONTokener(com.alrovia.net.HttpUtil.requestByRSA(mContext, "http://app.tiku.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient", getPaperRequest(tiKuId, examPaperId)));

            PaperBean paperBean = TKParserJson.getPaperJson_v2(tiKuId, examPaperId, responseJson);
            // Returns a 0-based position counted across all nodes in order. If node A has 3
            // questions and node B has 2, B's second question gets position 4. It stays -1 when
            // the id is absent.
            int currentQuestionIndex = -1;
            int position = 0;
            if(paperBean != null && paperBean.getNodeList() != null){
                for(PaperNodeBean paperNodeBean : paperBean.getNodeList()){
                    // The inner break only leaves the question loop. This check stops the node
                    // loop once a match is found.
                    if(currentQuestionIndex >= 0) break;
                    if(paperNodeBean != null && paperNodeBean.getQuestionList() != null){
                        for(PaperNodeQuestionBean paperNodeQuestionBean : paperNodeBean.getQuestionList()){
                            if(questionId.equals(paperNodeQuestionBean.getQuestionID())){
                                currentQuestionIndex = position;
                                break;
                            }
                            position++;
                        }
                    }
                }
            }

            // A question that is not found leaves the stored record unchanged.
            if(currentQuestionIndex >= 0){
                SharedUtil.setPaperRecord(mContext, tiKuId, examPaperId, currentQuestionIndex, "");
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * @description 检查 已做
     */
    public static void checkRightDone(final Context mContext, final String userId, final String tiKuID, final String paperID){

        // Queued on the upload task manager, so the work runs in the task's execute.
        // onTaskNumChanged is ignored.
        TaskManagerFactory.createUploadTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i){
            }

            @Override
            public void execute(){
                OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID, userId);
                try{
                    ArrayList<PaperNodeQuestionBean> submitRight = dbHelper.getSubmitRight(userId, tiKuID, paperID);
                    dbHelper.close();
                    // The database is closed before the network loop and nulled so the finally
                    // block does not close it again. The finally block still closes it if
                    // getSubmitRight throws.
                    dbHelper = null;

                    for(PaperNodeQuestionBean bean : submitRight){
                        final String collectUgID = bean.getCollectUgID();
                        // Only rows with a real server id are deleted remotely. An empty id and
                        // "-1" are both skipped.
                        if(!TextUtils.isEmpty(collectUgID) && !"-1".equals(collectUgID)){
                            deleteError(mContext, userId, bean);
                        }
                        // Waits one second per row, skipped ones included. An interrupt lands in
                        // the outer catch and ends the loop.
                        Thread.sleep(1000);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(dbHelper != null){
                        dbHelper.close();
                        dbHelper = null;
                    }
                }
            }
        });
    }

    /**
     * Runs its three steps on one database connection inside an upload task, then closes it before
     * the paced network uploads.
     */
    public static void checkTempError(final Context mContext, final String userId, final String tiKuID, final String paperID){

    /*1、 将临时错题添加到正式错题表
    2、 删除临时错题表
    3、 将正式错题表中错题添加到服务器*/
        TaskManagerFactory.createUploadTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i){
            }

            @Override
            public void execute(){
                OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID, userId);
                try{
                    //1、2
                    ArrayList<PaperNodeQuestionBean> tempError = dbHelper.getTempError(userId, tiKuID, paperID);
                    for(PaperNodeQuestionBean bean : tempError){
                        // Each temporary row is copied with "1" and false. The id slot gets the
                        // bean's collectUgID, which addError fills with the server's outId on
                        // success.
                        dbHelper.addError(userId, bean.getTiKuID(), bean.getPaperID(), bean.getPaperName(), bean.getQuestionID(), bean.getCollectUgID(), "1", bean.getCollectTime(), false);
                    }
                    // The temporary rows are removed only after all copies succeed. An exception
                    // mid-copy leaves them for a later run.
                    dbHelper.removeTempError(userId, tiKuID, paperID);

                    //3
                    ArrayList<PaperNodeQuestionBean> submitError = dbHelper.getSubmitError(userId, tiKuID, paperID);
                    dbHelper.close();
                    dbHelper = null;

                    for(PaperNodeQuestionBean bean : submitError){
                        // Only rows flagged "1" are uploaded. The one-second pause still applies
                        // to every row, so 5 rows take about 5 seconds on the task thread.
                        if("1".equals(bean.getIsCollect())){
                            addError(mContext, userId, bean);
                        }

                        Thread.sleep(1000);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(dbHelper != null){
                        dbHelper.close();
                        dbHelper = null;
                    }
                }
            }
        });
    }

    /**
     * @description 删除错题
     */
    public static void deleteError(final Context mContext, final String userId, final PaperNodeQuestionBean bean){
        // Deletes one wrong question on the server by its id. The local row is removed only when
        // result is 1. Failures are logged and nothing is queued for retry.
        try{


            final String tiKuID = bean.getTiKuID();
            final String paperID = bean.getPaperID();
            final String questionID = bean.getQuestionID();
            final String collectUgID = bean.getCollectUgID();


            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("id", collectUgID);
            map.put("method", "Delete");
            // The token input is "Delete_<userId>_<id>_scxuexi", using the same collectUgID value
            // sent as "id".
            map.put("token", MD5Util.md5To32("Delete_" + userId + "_" + collectUgID + "_" + "scxuexi"));

            PostResquest.LogURL(mContext.getClass().getName(), URL.TKQuestionError, map, "删除错题");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKQuestionError, new Response.Listener<String>() {
                @Override
                public void onResponse(String json){
                    try{
                        json = NetUtil.JSONTokener(json);
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("result");

                        if(result == 1){
                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID, userId);
                            dbHelper.deleteError(userId, tiKuID, paperID, questionID);
                            dbHelper.close();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    Logger.e("删除错题失败", error.getMessage());
                }
            }));

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @description 添加错题
     */
    public static void addError(final Context mContext, final String userId, final PaperNodeQuestionBean bean){
        try{

            final String tiKuID = bean.getTiKuID();
            final String paperID = bean.getPaperID();
            final String questionID = bean.getQuestionID();
            final String paperName = bean.getPaperName();
            final String collectTime;
            // A missing time defaults to now, formatted in the pattern parsed below.
            if(TextUtils.isEmpty(bean.getCollectTime())){
                collectTime = TimeUtil.dateToString(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
            }else{
                collectTime = bean.getCollectTime();
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("userID", userId);
            map.put("questionPlanID", tiKuID);
            map.put("paperID", paperID);
            map.put("paperName", paperName);
            map.put("questionID", questionID);
            // The stored text is turned back into epoch milliseconds in the device's default time
            // zone. Text in any other pattern throws ParseException, which is caught, so nothing
            // is sent.
            long time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(collectTime).getTime();
            map.put("AddTime", time + "");

            map.put("method", "Add");
            map.put("token", MD5Util.md5To32("Add_" + userId + "_" + tiKuID + "_" + paperID + "_" + questionID + "_" + "scxuexi"));

            PostResquest.LogURL(mContext.getClass().getName(), URL.TKQuestionError, map, "添加错题");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKQuestionError, new Response.Listener<String>() {
                @Override
                public void onResponse(String json){
                    try{
                        json = NetUtil.JSONTokener(json);
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("result");

                        if(result == 1){
                            // "outId" must be an integer or the handler throws and stores nothing.
                            // On success the row is written with outId and true, where
                            // checkTempError writes false.
                            String outId = "" + jsonObject.getInt("outId");
                            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID, userId);
                            dbHelper.addError(userId, tiKuID, paperID, paperName, questionID, outId, "1", collectTime, true);
                            dbHelper.close();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    Logger.e("提交错题失败", error.getMessage());
                }
            }));

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据QuestionPlanID和PaperID删除该试卷在服务器上的所有错题
     *
     * @param userId
     * @param questionPlanID
     * @param paperID
     */
    public static void deletePaperError(String userId, String questionPlanID, String paperID){
        // Removes every server-side wrong question for one paper. It takes no context, logs with
        // an empty tag, and only logs the result.
        try{
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("questionPlanID", questionPlanID);
            map.put("paperID", paperID);
            map.put("method", "Delete");
            // The request shares method "Delete" with deleteError but sends questionPlanID and
            // paperID instead of "id", and the token follows those fields.
            map.put("token", MD5Util.md5To32("Delete_" + userId + "_" + questionPlanID + "_" + paperID + "_" + "scxuexi"));

            PostResquest.LogURL("", URL.TKQuestionError, map, "删除错题试卷");

            SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.TKQuestionError, new Response.Listener<String>() {
                @Override
                public void onResponse(String json){
                    try{
                        json = NetUtil.JSONTokener(json);
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("result");

                        Logger.d("删除错题试卷", "onResponse: " + result);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    Logger.e("删除错题失败", error.getMessage());
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /*
    ********************本页JSON数据封装值*****************
    */

    /**
     * 题库详情请求参数
     */
    public static JSONObject getTkDetailRequest(Activity activity, String tkId){

        // userId is added only when SharedUtil.getTkUserId is non-empty. If a put throws, the
        // partly filled object is still returned.
        JSONObject json = new JSONObject();
        try{
            json.put("id", tkId);
            if(!TextUtils.isEmpty(SharedUtil.getTkUserId(activity))) json.put("userId", SharedUtil.getTkUserId(activity));
        }catch(Exception e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 题库请求参数
     */
    public static JSONObject getTkRequest(Activity activity, String id){

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("tkId", id);

            String userId = SharedUtil.getFriendId(activity);

            // An empty or missing friend id falls back to the fixed value "10009".
            jsonObject.put("userId", TextUtils.isEmpty(userId) ? "10009" : userId);

            // qtId is added only when this bank is Constants.qtId and qtBean is set. A null id
            // throws here, and the object is returned with tkId and userId already set.
            if(Constants.qtId != null && id.equals(Constants.qtId)){
                if(Constants.qtBean != null) jsonObject.put("qtId", Constants.qtBean.getId());
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 试卷目录
     */

    public static JSONObject getPaperRequest(String tkId, String paperId){
        // Built as the request body for querryQuestionIndexInPaper's paper fetch.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("tkId", tkId);
            jsonObject.put("paperId", paperId);
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * 获取单道试题
     */

    public static JSONObject getQuestionRequest(Context context, String tkId, String paperId, String questionId){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("tkId", tkId);
            // A null or empty paperId is sent as "", and userId uses the same "10009" fallback as
            // getTkRequest.
            jsonObject.put("paperId", TextUtils.isEmpty(paperId) ? "" : paperId);
            jsonObject.put("questionId", questionId);

            String userId = SharedUtil.getFriendId(context);
            jsonObject.put("userId", TextUtils.isEmpty(userId) ? "10009" : userId);
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

}
