/*
 * Shows one user's history for one question bank as three switchable lists: submitted or
 * unfinished exams, practised papers and memorisation runs, with tapped rows reopening a paper,
 * its report or its analysis. Exam rows come from a locally cached list merged with paged server
 * results through a load-more wrapper, while practice rows come from the offline database and
 * memorisation rows from locally stored JSON. The sync button pulls records, favourites and wrong
 * answers into the local database and pushes pending local records and favourites back, all on a
 * background task, then reloads the practice list on the UI thread. One inner adapter renders
 * every list by a fixed row type and fills a shared map of per-paper question counts on demand.
 * Every paper screen is started with request code 43, and the matching result reloads only the tab
 * selected in `state`.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.LoadMoreAdapter;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.RequestCallBack;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.tk.view.ExamReportActivity;
import com.alrovia.tk.view.OffLinePaperActivity;
import com.alrovia.tk.view.OffPaperAnalysisActivity;
import com.alrovia.tk.view.OnLinePaperActivity;
import com.alrovia.tk.view.OnPaperAnalysisActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewHistoryActivity extends BasePermissionActivity {
    /**
     * Exam list; only one of the three lists is visible at a time, chosen by the tab listeners.
     */
    private RecyclerView tk_exam_list;
    private RecyclerView tk_exercise_list;
    private RecyclerView tk_remenber_list;
    /**
     * Load-more wrapper around the exam adapter; its `pageIndex` is the last server page loaded,
     * and -1 marks that no further page exists.
     */
    private LoadMoreAdapter mAdapter;
    private Activity mContext;
    /**
     * Page size sent with every exam-list request, both for the first page and for each load-more
     * page.
     */
    private int pageSize = 10;
    /**
     * Selected tab: 0 exams, 1 practice, 2 memorisation. It decides which list the empty view
     * describes and which list a returning paper screen reloads.
     */
    private int state = 0;
    private TextView tv_tab_exam;
    private TextView tv_tab_exercise;
    private TextView tv_tab_remenber;
    /**
     * Empty-state view shared by all three tabs; each loader only touches it when its own tab is
     * the selected one.
     */
    private View ll_null;
    /**
     * Practice adapter (row type 1); the memorisation adapter below uses row type 2, while the
     * exam adapter (type 0) lives only inside `mAdapter`.
     */
    private ExamListAdapter eAdapter;
    private ExamListAdapter rAdapter;
    /**
     * Bank id read from the "questionID" extra; it keys the databases, preferences and every
     * request on this screen.
     */
    private String tikuId;
    /**
     * The launch extras, kept and reused: row clicks write "paperID", "chapterName" and
     * "MenuManageButtonID" into this same object before passing it on, so values from an earlier
     * click stay in it until overwritten.
     */
    private Bundle bundle;
    /**
     * Set by the first expired-paper warning and never cleared, so each later open of an expired
     * paper goes straight through; the warning's "open" button depends on this to pass on its
     * re-click.
     */
    private boolean tipsShow;
    /**
     * Most recently shown alert; the alert's button handlers dismiss whatever this field holds
     * when they run.
     */
    private Dialog dialog;
    /**
     * Cache of total question counts per paper id, filled from background tasks and Volley
     * callbacks and read while binding rows, hence the synchronized wrapper.
     */
    private Map<String, Integer> map = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Downloaded-bank database for this bank; stays null when opening it throws, which the
     * row-click and question-count code check before use.
     */
    private DownloadDBHelper helper = null;
    /**
     * Progress dialog for loading and syncing; `show` hands back the instance to keep, so the
     * field is reassigned each time a dialog is shown.
     */
    private MyProgressDialog pd;
    /**
     * True while a sync is in flight; later taps of the sync button return early until the
     * UI-thread completion or the error listener clears it.
     */
    private boolean isSync;

    /**
     * Builds the title bar and tabs, wires the three lists to their adapters, then starts loading
     * all three data sources.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_history);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        View top_view = findViewById(R.id.top_view);
        TextView tv_top_title = (TextView) top_view.findViewById(R.id.top_title);
        tv_top_title.setText("做题记录");
        top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        ImageView iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        iv_top_left.setVisibility(View.VISIBLE);
        ImageView iv_top_right = (ImageView) top_view.findViewById(R.id.iv_top_right);
        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setImageResource(R.drawable.ic_sync_booknote);
        // The right-hand title button starts a full two-way sync of this bank's records.
        iv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncRecord();
            }

        });

        ll_null = findViewById(R.id.ll_null);
        tv_tab_exam = (TextView) findViewById(R.id.tv_tab_exam);
        tv_tab_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler does nothing when its tab is already selected; otherwise it
                // recolours the tabs, shows only its own list and sets the empty view from that
                // tab's row count.
                if (state != 0) {
                    state = 0;
                    tv_tab_exam.setTextColor(0xFFFF3E3E);
                    tv_tab_exercise.setTextColor(0xFF999999);
                    tv_tab_remenber.setTextColor(0xFF999999);
                    tk_exam_list.setVisibility(View.VISIBLE);
                    tk_exercise_list.setVisibility(View.GONE);
                    tk_remenber_list.setVisibility(View.GONE);
                    // Reads the count of the wrapped exam adapter itself rather than of the
                    // load-more wrapper.
                    if (mAdapter.adapter.getItemCount() <= 0) {
                        ll_null.setVisibility(View.VISIBLE);
                    } else {
                        ll_null.setVisibility(View.GONE);
                    }
                }
            }
        });
        tv_tab_exercise = (TextView) findViewById(R.id.tv_tab_exercise);
        tv_tab_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != 1) {
                    state = 1;
                    tv_tab_exercise.setTextColor(0xFFFF3E3E);
                    tv_tab_exam.setTextColor(0xFF999999);
                    tv_tab_remenber.setTextColor(0xFF999999);
                    tk_exercise_list.setVisibility(View.VISIBLE);
                    tk_exam_list.setVisibility(View.GONE);
                    tk_remenber_list.setVisibility(View.GONE);
                    if (eAdapter.getItemCount() <= 0) {
                        ll_null.setVisibility(View.VISIBLE);
                    } else {
                        ll_null.setVisibility(View.GONE);
                    }
                }
            }
        });
        tv_tab_remenber = (TextView) findViewById(R.id.tv_tab_remenber);
        tv_tab_remenber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != 2) {
                    state = 2;
                    tv_tab_remenber.setTextColor(0xFFFF3E3E);
                    tv_tab_exam.setTextColor(0xFF999999);
                    tv_tab_exercise.setTextColor(0xFF999999);
                    tk_remenber_list.setVisibility(View.VISIBLE);
                    tk_exercise_list.setVisibility(View.GONE);
                    tk_exam_list.setVisibility(View.GONE);
                    if (rAdapter.getItemCount() <= 0) {
                        ll_null.setVisibility(View.VISIBLE);
                    } else {
                        ll_null.setVisibility(View.GONE);
                    }
                }
            }
        });

        tk_exam_list = (RecyclerView) findViewById(R.id.tk_exam_list);
        tk_exercise_list = (RecyclerView) findViewById(R.id.tk_exercise_list);
        tk_remenber_list = (RecyclerView) findViewById(R.id.tk_remenber_list);
        // The exam list is driven through `LoadMoreAdapter`, which pages results and hands each
        // page to the callbacks below; the other two lists use plain adapters.
        LinearLayoutManager eManager = new MyLinearLayoutManager(mContext);
        eManager.setOrientation(LinearLayoutManager.VERTICAL);
        tk_exam_list.setLayoutManager(eManager);
        ExamListAdapter adapter1 = new ExamListAdapter(new ArrayList<PaperBean>(), 0);
        mAdapter = new LoadMoreAdapter(mContext, adapter1);
        //加载更多监听设置
        mAdapter.setAdapterListener(tk_exam_list, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int page) {
                // The wrapper's page argument is not used; `addMore` works out the next page from
                // `mAdapter.pageIndex`.
                addMore();
            }

            @Override
            public void setList(RecyclerView.Adapter groupAdapter, Object list) {
                // The wrapper passes lists as plain objects, so each callback checks for the exam
                // adapter and casts the list to `ArrayList<PaperBean>` before forwarding it.
                if (groupAdapter instanceof ExamListAdapter) {
                    ((ExamListAdapter) groupAdapter).setList((ArrayList<PaperBean>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter groupAdapter, Object list) {
                if (groupAdapter instanceof ExamListAdapter) {
                    ((ExamListAdapter) groupAdapter).addList((ArrayList<PaperBean>) list);
                }
            }
        });

        LinearLayoutManager manager1 = new MyLinearLayoutManager(mContext);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        tk_exercise_list.setLayoutManager(manager1);
        eAdapter = new ExamListAdapter(new ArrayList<PaperBean>(), 1);
        tk_exercise_list.setAdapter(eAdapter);

        LinearLayoutManager manager3 = new MyLinearLayoutManager(mContext);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        tk_remenber_list.setLayoutManager(manager3);
        rAdapter = new ExamListAdapter(new ArrayList<PaperBean>(), 2);
        tk_remenber_list.setAdapter(rAdapter);

        // The launching screen must supply extras with "questionID"; without any extras
        // `getExtras()` returns null and this line throws before anything loads.
        bundle = getIntent().getExtras();
        tikuId = bundle.getString("questionID");
        // A failure here leaves `helper` null rather than ending the screen.
        try {
            helper = new DownloadDBHelper(mContext, tikuId);
        } catch (Exception e) {
        }
        // The exam load is asynchronous while the practice and memorisation loads run
        // synchronously on this thread, so by the time a successful exam response reaches `endNet`
        // the other two adapters are already filled for its tab choice.
        initExamData();
        initExerciseData();
        initRemenberData();
    }

    //同步做题记录
    private void syncRecord() {
        // Shows the sync dialog before the in-flight check; a second tap during a sync finds the
        // dialog already showing and then returns at the `isSync` check.
        try {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在同步做题记录...", true, null);
                pd.setCanceledOnTouchOutside(false);
            }
            if (isSync) {
                return;
            }
            isSync = true;
            Map<String, String> map = new HashMap<String, String>();
            // The record request starts from time 0L, so the server is asked for the full history
            // rather than only changes since the stored sync date.
            String startTime = TimeUtil.dateToString(0L);
            if (!TextUtils.isEmpty(startTime)) {
                map.put("startTime", startTime);
            }
            map.put("method", "GetLatestAll");
            String userId = SharedUtil.getFriendId(mContext);
            map.put("userID", userId);
            map.put("questionPlanID", tikuId);
            map.put("ugIDs", "");
            // The token is an MD5 of the method name, user id and bank id joined by underscores
            // plus this endpoint's fixed suffix; it must match exactly what the server rebuilds
            // from the same parameters.
            String token = MD5Util.md5To32("GetLatestAll" + "_" + userId + "_" + tikuId + "__TOKEN_SALT");
            map.put("token", token);
            PostResquest.LogURL("接口", NetUtil.URL_TK_Record, map, "同步做题记录");
            // Volley delivers the response on the main thread, so all parsing, database writes and
            // the blocking follow-up requests are handed to a background task instead.
            SCApplication.mQueue.add(new PostResquest(map, 1, NetUtil.URL_TK_Record, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String result = NetUtil.JSONTokener(response);
                    TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                        @Override
                        public void onTaskNumChanged(int activeTaskNum) {
                        }

                        @Override
                        public void execute() {
                            try {
                                // Steps run strictly in order on the task thread: merge downloaded
                                // records, then favourites, wrong answers, uploads and the exam
                                // list. Each helper catches its own exceptions, so one failing
                                // step does not stop the ones after it.
                                final boolean isReflesh = parseAllJson(userId, result);
                                //同步收藏记录
                                long collectDate = SharedUtil.getTkCollectSyncDate(mContext, userId + "_" + tikuId);
                                syncCollections(userId, collectDate);
                                //同步错题记录
                                syncErrors(userId);
                                //上传做题记录到云端
                                submitRecord(userId);
                                //上传试题收藏到云端
                                submitCollections(userId);
                                //同步考试记录列表
                                syncExams(userId);

                                //刷新列表
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the practice list is reloaded, and only when
                                        // `parseAllJson` reported writing records; the exam and
                                        // memorisation lists keep what they showed.
                                        if (isReflesh) {
                                            initExerciseData();
                                        }
                                        // Clearing the flag here, on the UI thread, is what allows
                                        // the next sync tap to proceed.
                                        isSync = false;
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                            DialogUtil.showToast(mContext, "同步完成");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error nothing was written locally, so the flag and dialog are
                    // simply reset.
                    PostResquest.showError(mContext);
                    isSync = false;
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking request, so it must only run off the main thread, as it does inside the sync task.
     * The parsed list goes to `BasePaperListActivity.setExams`, not to this screen's exam list; a
     * null parse result leaves the stored exams as they were.
     */
    private void syncExams(String userId) {
        try {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("method", "DistinctList"));
            params.add(new BasicNameValuePair("userID", userId));
            params.add(new BasicNameValuePair("questionPlanID", tikuId));
            String json = HttpUtil.requestByPost(mContext, URL.ExamDetail, params);
            json = NetUtil.JSONTokener(json);
            ArrayList<PaperBean> list = ParserJson.getExamInfoList(json);
            if (list != null) {
                BasePaperListActivity.setExams(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析云端做题记录并写入本地，有记录写入时返回true
     */
    private boolean parseAllJson(String userId, String result) {
        // Returns false when the server result is not "1", when "data" or "paperList" is empty, or
        // on any exception. It returns true whenever it gets past those checks, including a
        // response lacking "result" or "data", in which case zero papers are written.
        try {
            ArrayList<PaperBean> list = new ArrayList<PaperBean>();
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("result")) {
                String rlt = jsonObject.getString("result");
                // A non-"1" result returns false without touching the stored sync date.
                if (!"1".equals(rlt)) {
                    return false;
                }
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    // An empty payload still counts as a completed sync, so the sync date is
                    // stamped with the current time before returning false.
                    if (TextUtils.isEmpty(data)) {
                        SharedUtil.setTkSynchroDate(mContext, userId + "_" + tikuId, System.currentTimeMillis());
                        return false;
                    }
                    JSONObject data_json = new JSONObject(data);
                    if (data_json.has("paperList")) {
                        //更新做题记录
                        String paperlist = data_json.getString("paperList");
                        if (TextUtils.isEmpty(paperlist)) {
                            SharedUtil.setTkSynchroDate(mContext, userId + "_" + tikuId, System.currentTimeMillis());
                            return false;
                        }
                        // Each element becomes one `PaperBean` holding a single synthetic node
                        // that carries all of that paper's questions, the shape the write loop
                        // below reads back.
                        JSONArray array = data_json.getJSONArray("paperList");
                        //解析json
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject pjObject = array.getJSONObject(i);
                            PaperBean paperBean = new PaperBean();
                            paperBean.setTiKuID(tikuId);
                            String paperID = "";
                            if (pjObject.has("ugID")) {
                                paperBean.setUGID(pjObject.getString("ugID"));
                            }
                            if (pjObject.has("paperID")) {
                                paperID = pjObject.getString("paperID");
                                paperBean.setPaperID(paperID);
                            }
                            if (pjObject.has("PaperName")) {
                                paperBean.setPaperName(pjObject.getString("PaperName"));
                            }
                            String startTime = "";
                            if (pjObject.has("doQuestionTime")) {
                                // The server sends seconds; multiplying by 1000 gives
                                // milliseconds, so 1,500 becomes 1,500,000 ms before formatting
                                // into the start-time string.
                                long time = pjObject.getLong("doQuestionTime");
                                startTime = TimeUtil.dateToString(time * 1000);
                                paperBean.setStartTime(startTime);
                            }
                            if (pjObject.has("consumeTime")) {
                                // Duration also arrives in seconds and is stored in milliseconds,
                                // e.g. 90 becomes 90,000.
                                paperBean.setConsumeTime(pjObject.getLong("consumeTime") * 1000);
                            }
                            if (pjObject.has("latestQuestionID")) {
                                String latestQuestionID = pjObject.getString("latestQuestionID");
                                try {
                                    // With the bank downloaded and the paper present locally, the
                                    // position of the last-answered question is resolved from the
                                    // local database and saved at once.
                                    if (ToolsUtil.tkIsDownloaded(mContext, tikuId) && ToolsUtil.isPaperExsist(mContext, paperID, tikuId)) {
                                        int index = helper.querryQuestionIndexInPaper(latestQuestionID, paperID);
                                        SharedUtil.setPaperRecord(mContext, tikuId, paperID, index, "");
                                        SharedUtil.setPaperLastQuestionID(mContext, tikuId, paperID, latestQuestionID);
                                    } else {
                                        // Otherwise the last question id is saved with position -1
                                        // and `RequestUtil` is asked to resolve the position from
                                        // the server.
                                        SharedUtil.setPaperLastQuestionID(mContext, tikuId, paperID, latestQuestionID);
                                        SharedUtil.setPaperRecord(mContext, tikuId, paperID, -1, "");
                                        RequestUtil.querryQuestionIndexInPaper(mContext, tikuId, paperID, latestQuestionID);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            if (pjObject.has("questionList")) {
                                JSONArray questionlist = pjObject.getJSONArray("questionList");
                                List<PaperNodeBean> nodeList = new ArrayList<>();
                                paperBean.setNodeList(nodeList);
                                PaperNodeBean nodeBean = new PaperNodeBean();
                                nodeList.add(nodeBean);
                                List<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();
                                nodeBean.setQuestionList(questionList);
                                for (int j = 0; j < questionlist.length(); j++) {
                                    JSONObject qBean = questionlist.getJSONObject(j);
                                    PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                                    questionBean.setPaperID(paperID);
                                    questionBean.setTiKuID(tikuId);
                                    if (qBean.has("questionID")) {
                                        questionBean.setQuestionID(qBean.getString("questionID"));
                                    }
                                    String answer = "";
                                    if (qBean.has("answer")) {
                                        answer = qBean.getString("answer");
                                        questionBean.setUserAnswer(answer);
                                    }
                                    //判断对错
                                    if (qBean.has("isRight")) {
                                        // Correctness mapping: true gives "1"; false with an empty
                                        // or subjective answer gives "0"; any other false gives
                                        // "-1", so answer "B" marked wrong is stored as "-1".
                                        boolean isRight = qBean.getBoolean("isRight");
                                        if (isRight) {
                                            questionBean.setIsRight("1");
                                        } else {
                                            //主观题 或者 听力题 不管对错 都是 0
                                            if (TextUtils.isEmpty(answer) || Constants.isSubjectAnswer(answer)) {
                                                questionBean.setIsRight("0");
                                            } else {
                                                questionBean.setIsRight("-1");
                                            }
                                        }
                                    }
                                    //判断状态
                                    if (qBean.has("isMark")) {
                                        // State combines the mark and whether an answer exists:
                                        // unmarked and empty 0, unmarked and answered 1, marked
                                        // and empty 2, marked and answered 3; without an "isMark"
                                        // key no state is set.
                                        boolean isMark = qBean.getBoolean("isMark");
                                        if (!isMark && TextUtils.isEmpty(answer)) {
                                            questionBean.setState("0");
                                        } else if (!isMark && !TextUtils.isEmpty(answer)) {
                                            questionBean.setState("1");
                                        } else if (isMark && TextUtils.isEmpty(answer)) {
                                            questionBean.setState("2");
                                        } else if (isMark && !TextUtils.isEmpty(answer)) {
                                            questionBean.setState("3");
                                        }
                                    }

                                    if (qBean.has("score")) {
                                        questionBean.setQuestionScore(qBean.getString("score"));
                                    }
                                    if (qBean.has("paperNodeName")) {
                                        questionBean.setPaperNodeName(qBean.getString("paperNodeName"));
                                    }
                                    // Questions inherit their paper's start time when one was
                                    // sent.
                                    if (!TextUtils.isEmpty(startTime)) {
                                        questionBean.setStartTime(startTime);
                                    }
                                    questionList.add(questionBean);
                                }
                            }
                            list.add(paperBean);
                        }
                    }
                }
            }
            //对list进行排序
            Collections.sort(list, new Comparator<PaperBean>() {
                @Override
                public int compare(PaperBean o1, PaperBean o2) {
                    return o1.getStartTime().compareTo(o2.getStartTime());
                }
            });
            //对record记录进行保存操作
            int size = list.size();
            OffLineDBHelper helper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
            try {
            for (int i = 0; i < size; i++) {
                PaperBean paperBean = list.get(i);
                String startTime = paperBean.getStartTime();
                // Parses the formatted start time back to milliseconds with the same pattern used
                // when it was formatted.
                long time = TimeUtil.stringToDate(startTime, "yyyy/MM/dd HH:mm:ss");
                //以最后一个时间进行暂存
                if (i == size - 1) {
                    SharedUtil.setTkSynchroDate(mContext, userId + "_" + tikuId, time);
                } else {
                    SharedUtil.setTkSynchroDate(mContext, userId + "_" + tikuId, -time);
                }
                final int j = i + 1;
                showPd("正在从云端获取做题记录(" + j + "/" + size + ")");
                // A paper that came without "questionList" contributes no questions but still has
                // its info, ugid and done count rewritten below.
                List<PaperNodeQuestionBean> questionList = paperBean.getNodeList() == null ? new ArrayList<PaperNodeQuestionBean>() : paperBean.getNodeList().get(0).getQuestionList();
                //判断ugid 是否一致
                String ugid_offline = helper.getPaperUgid(tikuId, paperBean.getPaperID());
                boolean isUpdate = false;
                if (!TextUtils.isEmpty(paperBean.getUGID())) {
                    if (ugid_offline.compareTo(paperBean.getUGID()) < 0) {
                        //必须更新table表的answer 和 status的状态
                        isUpdate = true;
                    }
                }
                for (int j1 = 0; j1 < questionList.size(); j1++) {
                    PaperNodeQuestionBean questionBean = questionList.get(j1);
                    //插入记录 存在就略过 不存在就插入
                    helper.insertQuestionRecordNotExist(questionBean, isUpdate);
                }
                //更新记录的信息
                helper.updatePaperInfo(list.get(i));
                helper.updatePaperUgid(tikuId, paperBean.getPaperID(), paperBean.getUGID());
                //重新设置做题记录
                int done = helper.getPaperDone(tikuId, paperBean.getPaperID());
                SharedUtil.setPaperDone(mContext, tikuId, paperBean.getPaperID(), done, "");
            }
            } finally {
                // The database handle is closed even when a write throws; the exception still
                // reaches the outer catch and turns the result into false.
                helper.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 同步试题收藏记录
     */
    private void syncCollections(String userId, long collectSyncDate) {
        try {
            // Starts from the app's shared request parameters, then adds the favourites-specific
            // ones below.
            ArrayList<BasicNameValuePair> params = ToolsUtil.getPublicParams(mContext);
            // `startTime` is sent only when the stored date formats to a non-empty string, which
            // makes this request incremental.
            String startTime = TimeUtil.dateToString(collectSyncDate);
            if (!TextUtils.isEmpty(startTime)) {
                params.add(new BasicNameValuePair("startTime", startTime));
            }
            params.add(new BasicNameValuePair("method", "GetAllbyQuePlanId"));
            params.add(new BasicNameValuePair("userID", userId));
            params.add(new BasicNameValuePair("questionPlanID", tikuId));
            // Same token scheme as the record request, with this endpoint's own method name and
            // fixed suffix.
            String token = MD5Util.md5To32("GetAllbyQuePlanId" + "_" + userId + "_" + tikuId + "_TOKEN_SALT");
            params.add(new BasicNameValuePair("token", token));
            String arg0 = HttpUtil.requestByPost(mContext, URL.TKFavouritesHandle, params);
            arg0 = NetUtil.JSONTokener(arg0);
            ArrayList<PaperBean> list = new ArrayList<PaperBean>();
            JSONObject jsonObject = new JSONObject(arg0);
            if (jsonObject.has("result")) {
                String result = jsonObject.getString("result");
                if ("1".equals(result)) {
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        // An empty payload still advances the favourites-sync time to now, so the
                        // next sync starts from here.
                        if (TextUtils.isEmpty(data)) {
                            SharedUtil.setTkCollectSyncDate(mContext, userId + "_" + tikuId, System.currentTimeMillis());
                            return;
                        }
                        JSONObject data_json = new JSONObject(data);
                        if (data_json.has("favouritesList")) {
                            String favouritesList = data_json.getString("favouritesList");
                            if (TextUtils.isEmpty(favouritesList)) {
                                SharedUtil.setTkCollectSyncDate(mContext, userId + "_" + tikuId, System.currentTimeMillis());
                                return;
                            }
                            JSONArray array = data_json.getJSONArray("favouritesList");
                            //解析json
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject bean = array.getJSONObject(i);
                                PaperBean paperBean = new PaperBean();
                                paperBean.setTiKuID(tikuId);
                                String paperId = "";
                                if (bean.has("paperId")) {
                                    paperId = bean.getString("paperId");
                                    paperBean.setPaperID(paperId);
                                }
                                String paperName = "";
                                if (bean.has("paperName")) {
                                    paperName = bean.getString("paperName");
                                    paperBean.setPaperName(paperName);
                                }
                                if (bean.has("questionList")) {
                                    JSONArray questionlist = bean.getJSONArray("questionList");
                                    List<PaperNodeBean> nodeList = new ArrayList<>();
                                    paperBean.setNodeList(nodeList);
                                    PaperNodeBean nodeBean = new PaperNodeBean();
                                    nodeList.add(nodeBean);
                                    List<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();
                                    nodeBean.setQuestionList(questionList);
                                    for (int j = 0; j < questionlist.length(); j++) {
                                        JSONObject qBean = questionlist.getJSONObject(j);
                                        PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                                        questionBean.setPaperID(paperId);
                                        questionBean.setPaperName(paperName);
                                        questionBean.setTiKuID(tikuId);
                                        // Every downloaded entry is marked as collected; "fId"
                                        // becomes the favourite's server id and "addDate" its
                                        // time.
                                        questionBean.setIsCollect("1");
                                        if (qBean.has("questionId")) {
                                            questionBean.setQuestionID(qBean.getString("questionId"));
                                        }
                                        if (qBean.has("fId")) {
                                            questionBean.setCollectUgID(qBean.getString("fId"));
                                        }
                                        if (qBean.has("addDate")) {
                                            questionBean.setCollectTime(qBean.getString("addDate"));
                                        }
                                        questionList.add(questionBean);
                                    }
                                }
                                list.add(paperBean);
                            }
                        }
                    }
                }
            }

            int size = list.size();
            OffLineDBHelper helper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
            try {
            for (int i = 0; i < size; i++) {
                PaperBean paperBean = list.get(i);
                final int j = i + 1;
                showPd("正在从云端获取收藏记录(" + j + "/" + size + ")");
                List<PaperNodeQuestionBean> questionList = paperBean.getNodeList() == null ? new ArrayList<PaperNodeQuestionBean>() : paperBean.getNodeList().get(0).getQuestionList();
                for (int j1 = 0; j1 < questionList.size(); j1++) {
                    PaperNodeQuestionBean questionBean = questionList.get(j1);
                    // Each favourite is written to the offline database per question under the
                    // current user.
                    helper.updateQuestionCollectNew(questionBean, userId);
                }
            }
            // The favourites-sync time advances only after every entry was written; an exception
            // in the loop skips this and leaves the old time for a retry.
            SharedUtil.setTkCollectSyncDate(mContext, userId + "_" + tikuId, System.currentTimeMillis());
            } finally {
                helper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步错题记录
     * @param userId
     */
    private void syncErrors(String userId) {
        // Wrong answers are fetched in full each time, with no start time and no token.
        try {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("method", "List"));
            params.add(new BasicNameValuePair("userID", userId));
            params.add(new BasicNameValuePair("questionPlanID", tikuId));
            String arg0 = HttpUtil.requestByPost(mContext, URL.TKQuestionError, params);
            arg0 = NetUtil.JSONTokener(arg0);
            ArrayList<PaperBean> list = new ArrayList<PaperBean>();
            JSONObject jsonObject = new JSONObject(arg0);
            // "data" must be a JSON object; any other value makes `getJSONObject` throw, which the
            // outer catch swallows so the sync continues.
            if (jsonObject.has("data")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                if (jsonObject1 != null) {
                    if (jsonObject1.has("paperList")) {
                        JSONArray array = jsonObject1.getJSONArray("paperList");
                        //解析json
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject bean = array.getJSONObject(i);
                            PaperBean paperBean = new PaperBean();
                            paperBean.setTiKuID(tikuId);
                            String paperId = "";
                            if (bean.has("paperId")) {
                                paperId = bean.getString("paperId");
                                paperBean.setPaperID(paperId);
                            }
                            String paperName = "";
                            if (bean.has("paperName")) {
                                paperName = bean.getString("paperName");
                                paperBean.setPaperName(paperName);
                            }
                            if (bean.has("questionList")) {
                                JSONArray questionlist = bean.getJSONArray("questionList");
                                List<PaperNodeBean> nodeList = new ArrayList<>();
                                paperBean.setNodeList(nodeList);
                                PaperNodeBean nodeBean = new PaperNodeBean();
                                nodeList.add(nodeBean);
                                List<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();
                                nodeBean.setQuestionList(questionList);
                                for (int j = 0; j < questionlist.length(); j++) {
                                    JSONObject qBean = questionlist.getJSONObject(j);
                                    PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
                                    questionBean.setPaperID(paperId);
                                    questionBean.setPaperName(paperName);
                                    questionBean.setTiKuID(tikuId);
                                    questionBean.setIsCollect("1");
                                    if (qBean.has("questionID")) {
                                        questionBean.setQuestionID(qBean.getString("questionID"));
                                    }
                                    if (qBean.has("id")) {
                                        // The error entry's "id" and "addTime" fill the same id
                                        // and time fields that favourites use.
                                        questionBean.setCollectUgID(qBean.getString("id"));
                                    }
                                    if (qBean.has("addTime")) {
                                        questionBean.setCollectTime(qBean.getString("addTime"));
                                    }
                                    questionList.add(questionBean);
                                }
                            }
                            list.add(paperBean);
                        }
                    }
                }
            }
            int size = list.size();
            OffLineDBHelper helper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
            try {
                for (int i = 0; i < size; i++) {
                    PaperBean paperBean = list.get(i);
                    final int j = i + 1;
                    showPd("正在从云端获取错题记录(" + j + "/" + size + ")");
                    List<PaperNodeQuestionBean> questionList = paperBean.getNodeList() == null ? new ArrayList<PaperNodeQuestionBean>() : paperBean.getNodeList().get(0).getQuestionList();
                    for (int j1 = 0; j1 < questionList.size(); j1++) {
                        PaperNodeQuestionBean questionBean = questionList.get(j1);
                        helper.updateQuestionErrorNew(questionBean, userId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads each paper queued in preferences as pending for this user and bank, using the
     * answers queued in the offline database.
     */
    private void submitRecord(String userId) {
        try {
            ArrayList<String> list = Preferences.getSubmitPapers(mContext, userId, tikuId);
            if (list == null || list.size() == 0) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                // Waits one second before each paper, so n queued papers keep the task thread busy
                // for at least n seconds.
                Thread.sleep(1000);
                final int j = i + 1;
                showPd("正在上传做题记录到云端(" + j + "/" + list.size() + ")");
                String paperId = list.get(i);
                //构建bean
                OffLineDBHelper helper = OffLineDBHelper.getNewInstance(mContext, tikuId, userId);
                ArrayList<PaperNodeQuestionBean> qbean = helper.getSubmitQueue(tikuId, paperId);
                helper.close();
                // A paper with nothing queued is dropped from the pending list and skipped.
                if (qbean.size() <= 0) {
                    Preferences.removeSubmitPaper(mContext, userId, tikuId, paperId);
                    continue;
                }
                // Stored paper info is read positionally: index 0 the stream id, 1 the start time,
                // 2 the end time. The times must parse as longs, and a bad value ends the whole
                // loop through the outer catch.
                ArrayList<String> list1 = Preferences.getSubmitPaperInfo(mContext, userId, tikuId, paperId);
                String streamId = list1.get(0);
                String startTime = list1.get(1);
                String endTime = list1.get(2);
                // Both callbacks only log, so this method neither waits for nor reacts to the
                // upload's outcome.
                RequestUtil.submitRec(mContext, userId, qbean, streamId, Long.parseLong(startTime), Long.parseLong(endTime), new RequestCallBack() {
                    @Override
                    public void onFinish(String url, String result) {
                        Logger.i("上传记录完成", url + ":" + result);
                    }

                    @Override
                    public void onError(String url, String error) {
                        Logger.e("上传记录失败", url + ":" + error);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitCollections(String userId) {
        try {
            // Uploads favourites for each paper queued for upload, with the same one-second wait
            // and progress text as the record upload.
            ArrayList<String> list = Preferences.getCollectionSubmitPapers(mContext, userId, tikuId);
            if (list == null || list.size() == 0) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                Thread.sleep(1000);
                final int j = i + 1;
                showPd("正在上传试题收藏到云端(" + j + "/" + list.size() + ")");
                String paperId = list.get(i);
                RequestUtil.submitCollect(mContext, userId, tikuId, paperId, new RequestCallBack() {
                    @Override
                    public void onFinish(String url, String result) {
                        Logger.i("上传收藏完成", url + ":" + result);
                    }

                    @Override
                    public void onError(String url, String error) {
                        Logger.e("上传收藏失败", url + ":" + error);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from background tasks, so the message change is posted to the UI thread; it does
     * nothing unless the progress dialog is currently showing.
     */
    private void showPd(final String msg) {
        if (pd != null && pd.isShowing()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.setMessage(msg);
                }
            });
        }
    }

    //拉取练习记录
    private void initExerciseData() {
        // Reads practised papers from the offline database for the current user. When none are
        // found the adapter keeps its previous list, and the empty view changes only when the
        // practice tab is selected.
        try {
            OffLineDBHelper helper1 = OffLineDBHelper.getNewInstance(mContext, tikuId, SharedUtil.getFriendId(mContext));
            ArrayList<PaperBean> list1 = helper1.getDonePaper(tikuId);
            helper1.close();
            if (list1.size() <= 0) {
                if (state == 1) {
                    ll_null.setVisibility(View.VISIBLE);
                }
            } else {
                eAdapter.setList(list1);
                eAdapter.notifyDataSetChanged();
                if (state == 1) {
                    ll_null.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //拉取考试记录
    private void initExamData() {
        //访问服务器,获取数据
        //判断是否有网络
        if (HttpUtil.checkNet(mContext)) {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在获取考试记录...", true, null);
                pd.setCanceledOnTouchOutside(false);
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("method", "List");
            map.put("userId", SharedUtil.getFriendId(mContext));
            map.put("questionPlanID", tikuId);
            map.put("pageSize", pageSize + "");
            // Always asks for page 1; later pages come from `addMore`.
            map.put("pageIndex", 1 + "");
            PostResquest.LogURL("", URL.ExamDetail, map, "查询考试记录");
            SCApplication.mQueue.add(new PostResquest(map, 1,
                    URL.ExamDetail, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            String resultStr = NetUtil.JSONTokener(response);
                            // Both the success and the error path end in `endNet`, so the cached
                            // exam list is shown either way.
                            endNet(resultStr);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    PostResquest.showError(mContext);
                    endNet(null);
                }
            }));
        } else {
            DialogUtil.showToast(mContext, "获取考试记录需联网，请联网后再打开本页面！");
            endNet(null);
        }

    }

    //初始化背题记录
    private void initRemenberData() {
        // Memorisation records exist only as local JSON stored under the memorisation-list key for
        // this user and bank; with none stored the list stays empty.
        try {
            ArrayList<PaperBean> list3 = new ArrayList<PaperBean>();
            String userId = SharedUtil.getFriendId(mContext);
            String _dataKey = SharedUtil.remenberList + userId + "_" + tikuId;
            String result = SharedUtil.getLocalJson(mContext, _dataKey);
            if (!TextUtils.isEmpty(result)) {
                list3 = ParserJson.getRemenberList(result);
            }
            // Sorts newest first by end-time string; a comparison that throws counts as equal.
            Collections.sort(list3, new Comparator<PaperBean>() {
                @Override
                public int compare(PaperBean lhs, PaperBean rhs) {
                    try {
                        return rhs.getEndTime().compareTo(lhs.getEndTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            if (list3.size() <= 0) {
                if (state == 2) {
                    ll_null.setVisibility(View.VISIBLE);
                }
            } else {
                rAdapter.setList(list3);
                rAdapter.notifyDataSetChanged();
                if (state == 2) {
                    ll_null.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the page after `mAdapter.pageIndex`, using the same method and page size as the
     * first-page request.
     */
    private void addMore() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "List");
        map.put("userId", SharedUtil.getFriendId(mContext));
        map.put("questionPlanID", tikuId);
        map.put("pageSize", pageSize + "");
        map.put("pageIndex", mAdapter.pageIndex + 1 + "");
        PostResquest.LogURL("接口", URL.ExamDetail, map,
                "加载更多考试列表" + map.get("pageIndex"));
        SCApplication.mQueue.add(new PostResquest(map, 1, URL.ExamDetail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = NetUtil.JSONTokener(response);
                        // Counts the page as loaded before parsing. If "pageCount" is missing it
                        // defaults to 1; for example with pageCount 3, loading page 2 keeps
                        // paging, and loading page 3 sets pageIndex to -1.
                        mAdapter.pageIndex++;
                        int pageCount = 1;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            pageCount = jsonObject.getInt("pageCount");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pageCount >= 0 && pageCount <= mAdapter.pageIndex) {
                            mAdapter.pageIndex = -1;//这是最后一页
                        } else {
                            mAdapter.checkAutoAddMore();
                        }
                        ArrayList<PaperBean> list = ParserJson.getExamInfoList(result);
                        mAdapter.addList(list);
                        // Both success and error clear the loading flag so the wrapper can request
                        // again.
                        mAdapter.isRequestLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mAdapter.isRequestLoading = false;
                PostResquest.showError(mContext);
            }
        }));
    }

    /**
     * Shows the locally cached exam list, merges in page 1 from the server when a result is given,
     * sorts newest first and hands the rows to the load-more wrapper; a null result shows only the
     * cached list.
     */
    private void endNet(String result) {
        try {
            //直接获取本地缓存的数据
            ArrayList<PaperBean> list2 = new ArrayList<PaperBean>();
            String userId = SharedUtil.getFriendId(mContext);
            String _dataKey = SharedUtil.examList + userId + "_" + tikuId;
            String localJson = SharedUtil.getLocalJson(mContext, _dataKey);
            if (!TextUtils.isEmpty(localJson)) {
                list2 = ParserJson.getExamList(mContext, localJson);
            }
            if (!TextUtils.isEmpty(result)) {
                ArrayList<PaperBean> list = ParserJson
                        .getExamInfoList(result);
                // Page 1 is now loaded; with pageCount 1 the next check sets pageIndex to -1 at
                // once, so no further page is requested.
                mAdapter.pageIndex = 1;
                int pageCount = 1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    pageCount = jsonObject.getInt("pageCount");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pageCount >= 0 && pageCount <= mAdapter.pageIndex) {
                    mAdapter.pageIndex = -1;// 这是最后一页
                } else {
                    mAdapter.checkAutoAddMore();
                }
                list2.addAll(list);
            }
            if (list2.size() <= 0) {
                if (state == 0) {
                    ll_null.setVisibility(View.VISIBLE);
                }
            } else {
                // Sorts by end-time string, newest first, so cached and server rows interleave by
                // time.
                Collections.sort(list2, new Comparator<PaperBean>() {
                    @Override
                    public int compare(PaperBean lhs, PaperBean rhs) {
                        try {
                            return rhs.getEndTime().compareTo(lhs.getEndTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
                mAdapter.setList(list2);
                if (state == 0) {
                    ll_null.setVisibility(View.GONE);
                }
            }

            // The starting tab is chosen only after a real server response: the exam, practice and
            // memorisation lists add 1, 2 and 4 when they have rows. Only the sums 2, 4 and 6
            // switch tabs, so exams stay selected whenever they have rows, and memorisation wins
            // over practice.
            if (!TextUtils.isEmpty(result)) {
                //判断第一次进来显示哪个列表
                int isSelect = 0;
                if (mAdapter != null && mAdapter.getItemCount() > 0) {
                    isSelect += 1;
                }
                if (eAdapter != null && eAdapter.getItemCount() > 0) {
                    isSelect += 2;
                }
                if (rAdapter != null && rAdapter.getItemCount() > 0) {
                    isSelect += 4;
                }
                switch (isSelect) {
                    case 0:
                        break;
                    case 1:
                        //判断默认显示那个页面
                        break;
                    case 2:
                        tv_tab_exercise.performClick();
                        break;
                    case 3:
                        break;
                    case 4:
                        tv_tab_remenber.performClick();
                        break;
                    case 5:
                        break;
                    case 6:
                        tv_tab_remenber.performClick();
                        break;
                    case 7:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 43 is used by every row that opens a paper; only the selected tab scrolls
        // to the top and reloads.
        if (requestCode == 43) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (state) {
                            case 0:
                                tk_exam_list.scrollToPosition(0);
                                initExamData();
                                break;
                            case 1:
                                tk_exercise_list.scrollToPosition(0);
                                initExerciseData();
                                break;
                            case 2:
                                tk_remenber_list.scrollToPosition(0);
                                initRemenberData();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * One adapter class serves all three lists; its row type is fixed at construction, so every
     * row in an instance uses the same layout and binding branch.
     */
    private class ExamListAdapter extends RecyclerView.Adapter {
        private ArrayList<PaperBean> mList;
        private int type;
        private int COLOR_RED = Color.parseColor("#ff5d53");
        private int COLOR_GEAY = Color.parseColor("#999999");
        private int COLOR_GREEN = Color.parseColor("#04be02");
        private int COLOR_YELLOW = Color.parseColor("#ffcb88");
        private Drawable tk_lose;

        public ExamListAdapter(ArrayList<PaperBean> list, int i) {
            mList = list;
            type = i;
            // Badge drawn at 32 × 18 dp in front of the names of papers no longer found in the
            // bank.
            tk_lose = getResources().getDrawable(R.drawable.iv_tk_lose);
            tk_lose.setBounds(0, 0, DensityUtil.dip2px(mContext, 32), DensityUtil.dip2px(mContext, 18));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_null_info, parent, false);
            // Any view type other than 0, 1 or 2 falls back to the blank layout inflated above.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.item_exam_paper_info, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.item_exercise_paper_info, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.item_remenber_paper_info, parent, false);
                    break;
            }
            return new MyViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
            try {
                final MyViewHolder holder = (MyViewHolder) holder1;
                final PaperBean bean = mList.get(position);


                // This local `type` comes from `getItemViewType` and always equals the adapter's
                // own type.
                int type = getItemViewType(position);
                switch (type) {
                    case 0:
                        // Exam durations are seconds as strings; empty counts as 0, and the value
                        // is turned into milliseconds for formatting.
                        String duration1 = bean.getConsumeTime();
                        long used1 = 0;
                        if (!TextUtils.isEmpty(duration1)) {
                            used1 = Long.parseLong(duration1);
                        }
                        String usedTime1 = "耗时：" + TimeUtil.stringForTime3(used1 * 1000);
                        holder.tv_used_time.setText(usedTime1);
                        // An empty stream id means the exam was never submitted, so the row shows
                        // exam progress instead of a score.
                        if (TextUtils.isEmpty(bean.streamId)) {//未交卷
                            holder.tv_state.setText("未交卷");
                            holder.tv_state.setTextColor(COLOR_YELLOW);
                            holder.tv_state.setBackgroundResource(R.drawable.backgroud_yellow_text);
                            holder.tv_bottom_right.setTextColor(COLOR_GEAY);
                            //做题进度
                            int index = SharedUtil.getPaperDone(mContext,
                                    tikuId, bean.getPaperID(), "exam");
                            // With the paper's question count cached, progress shows as
                            // done/total, e.g. "12/50"; otherwise the row stays blank and
                            // `getPaperCount` fetches the count and refreshes the row later.
                            if (map.get(bean.getPaperID()) != null) {
                                int count = map.get(bean.getPaperID());
                                holder.tv_bottom_right.setText(index + "/" + count);
                                holder.pb_index.setMax(count);
                                holder.pb_index.setProgress(index);
                            } else {
                                holder.tv_bottom_right.setText("");
                                holder.pb_index.setProgress(0);
                                getPaperCount(bean.getPaperID(), position);
                            }
                            holder.tv_score.setVisibility(View.INVISIBLE);
                            holder.tv_tk_do.setText("继续考试");
                        } else {
                            // A pass needs accuracy of at least 60, so 59.9 shows as failed.
                            if (bean.accuracy >= 60) {
                                holder.tv_state.setText("合格");
                                holder.tv_state.setTextColor(COLOR_GREEN);
                                holder.tv_state.setBackgroundResource(R.drawable.backgroud_green_txt2);
                            } else {
                                holder.tv_state.setText("不合格");
                                holder.tv_state.setTextColor(COLOR_RED);
                                holder.tv_state.setBackgroundResource(R.drawable.backgroud_red_text);
                            }
                            holder.tv_bottom_right.setTextColor(COLOR_RED);
                            //保留2位小数--四舍五入
                            BigDecimal decimal = new BigDecimal(bean.score);
                            double score = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            holder.tv_bottom_right.setText(Html.fromHtml("<font color=#888888>得分：</font>" + score + "分"));
                            holder.tv_score.setVisibility(View.VISIBLE);
                            holder.tv_tk_do.setText("重新考试");
                            holder.pb_index.setProgress(0);
                        }
                        // The end time must be numeric milliseconds; anything else throws here,
                        // and the catch at the end of this method leaves the row only partly
                        // bound.
                        long startTime = Long.parseLong(bean.getEndTime());//交卷时间
                        String startTimeStr = TimeUtil.dateToString(startTime, "yyyy/MM/dd HH:mm:ss");
                        holder.tv_tk_time.setText(startTimeStr);
                        // The badge span covers only the first of the two leading spaces, so it
                        // sits just before the paper name.
                        if (!ToolsUtil.isPaperExsist(mContext, bean.getPaperID(), tikuId)) {
                            SpannableString spanStr = new SpannableString("  " + bean.getPaperName());
                            MyImageSpan span = new MyImageSpan(tk_lose);
                            spanStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tv_middle.setText(spanStr);
                        } else {
                            holder.tv_middle.setText(bean.getPaperName());
                        }
                        holder.iv_top_Right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = DialogUtil.showAlert(mContext, "温馨提示",
                                        "确认要删除答卷吗？", "确认", "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    dialog.dismiss();
                                                    final String _paperId = bean.getPaperID();
                                                    // An unsubmitted exam exists only locally, so its
                                                    // answers, script record, progress (-2) and done
                                                    // count are cleared along with its used time under
                                                    // the "_2" key.
                                                    if (TextUtils.isEmpty(bean.streamId)) {//如果streamID为""就本地删除
                                                        //删除本地数据
                                                        //1.删除answer 和 status
                                                        SharedUtil.removeExamInfo(mContext, tikuId, _paperId);
                                                        //2.删除js的操作
                                                        SharedUtil.removeExamPaperRecord(mContext, tikuId, _paperId);
                                                        //3.删除做题进度
                                                        SharedUtil.setPaperRecord(mContext, tikuId, _paperId, -2, "exam");
                                                        //删除本地做题进度和做题时间
                                                        SharedUtil.setPaperDone(mContext, tikuId, _paperId, 0, "exam");
                                                        SharedUtil.setLocalJson(mContext, SharedUtil.usedTime + tikuId + "_" + _paperId + "_2", "0");
                                                    } else {
                                                        //让服务器删除记录 删除接口
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        // A submitted exam is deleted on the server by
                                                        // stream id; the response is only logged and no
                                                        // error listener is given.
                                                        map.put("method", "Delete");
                                                        map.put("id", bean.streamId);
                                                        String token = MD5Util.md5To32("Delete" + "_" + bean.streamId + "_TOKEN_SALT");
                                                        map.put("token", token);
                                                        SCApplication.mQueue.add(new PostResquest(map, 1, URL.ExamDetail, new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                Logger.e("删除结果", NetUtil.JSONTokener(response));
                                                            }
                                                        }, null));
                                                    }
                                                    //刷新列表
                                                    mList.remove(bean);
                                                    // The removal is announced through the wrapper, not
                                                    // the inner adapter, using the position captured
                                                    // when this row was bound.
                                                    mAdapter.notifyItemRemoved(position);
                                                    mAdapter.notifyItemRangeChanged(position, getItemCount() - position);
                                                    if (mList.size() == 0) {
                                                        ll_null.setVisibility(View.VISIBLE);
                                                    } else {
                                                        // When rows remain, the wrapper checks whether it
                                                        // should fetch more to fill the gap.
                                                        mAdapter.checkAutoAddMore();
                                                    }
                                                    String userId = SharedUtil.getFriendId(mContext);
                                                    // Asks `BasePaperListActivity` to sync its exam list
                                                    // again for this user and bank after the deletion.
                                                    BasePaperListActivity.syncExamsBack(userId, tikuId);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                        holder.tv_tk_do.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isExsist = ToolsUtil.isPaperExsist(mContext, bean.getPaperID(), tikuId);
                                // The first open of an expired paper shows a warning and sets
                                // `tipsShow`; choosing "open" re-clicks the button, which now
                                // passes the check, and any later expired paper opens with no
                                // warning.
                                if (!tipsShow && !isExsist) {
                                    tipsShow = true;
                                    dialog = DialogUtil.showAlert(mContext, "温馨提示",
                                            "题库有更新，该试卷已过期，不建议继续使用。是否仍要打开？", "打开", "取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    holder.tv_tk_do.performClick();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    return;
                                }
                                //做题页面 跳转
                                String MenuManageButtonID = "3";
                                // A downloaded bank containing the paper opens offline with its
                                // menu id from the local database; otherwise it opens online with
                                // the id from `DoTiKu1Activity.paperMap`, falling back to "3"
                                // either way. Exam mode is 2.
                                if (ToolsUtil.tkIsDownloaded(mContext, tikuId)
                                        && isExsist) {
                                    //离线做题模式
                                    Intent intent = new Intent();
                                    bundle.putString("paperID", bean.getPaperID());
                                    bundle.putString("chapterName", "");
                                    if (helper != null) {
                                        MenuManageButtonID = helper.getPaperMenuId(bean.getPaperID());
                                    }
                                    bundle.putString("MenuManageButtonID", MenuManageButtonID);
                                    intent.putExtra("bundle", bundle);
                                    intent.setClass(mContext, OffLinePaperActivity.class);
                                    intent.putExtra("mode", 2);
                                    startActivityForResult(intent, 43);
                                } else {
                                    Intent intent = new Intent();
                                    bundle.putString("paperID", bean.getPaperID());
                                    bundle.putString("chapterName", "");
                                    try {
                                        if (DoTiKu1Activity.paperMap.size() > 0 && DoTiKu1Activity.paperMap.get(bean.getPaperID()) != null) {
                                            MenuManageButtonID = DoTiKu1Activity.paperMap.get(bean.getPaperID()).getMenuManageButtonID();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putString("MenuManageButtonID", MenuManageButtonID);
                                    intent.putExtra("bundle", bundle);
                                    intent.setClass(mContext, OnLinePaperActivity.class);
                                    intent.putExtra("mode", 2);
                                    startActivityForResult(intent, 43);
                                }
                            }
                        });
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.tv_tk_do.performClick();
                            }
                        });
                        holder.tv_score.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //已交卷才能查看报告
                                if (!TextUtils.isEmpty(bean.streamId)) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ExamReportActivity.class);
                                    intent.putExtra("used", bean.getConsumeTime());
                                    intent.putExtra("isSubmit", false);
                                    intent.putExtra("streamId", bean.streamId);
                                    intent.putExtra("questionID", tikuId);
                                    intent.putExtra("paperID", bean.getPaperID());
                                    intent.putExtra("paperName", bean.getPaperName());
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                        break;
                    case 1:
                        // Practice rows show their start time string as stored, unlike the exam
                        // and memorisation rows, which format a numeric end time.
                        holder.tv_tk_time.setText(bean.getStartTime());
                        if (!ToolsUtil.isPaperExsist(mContext, bean.getPaperID(), tikuId)) {
                            SpannableString spanStr = new SpannableString("  " + bean.getPaperName());
                            MyImageSpan span = new MyImageSpan(tk_lose);
                            spanStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tv_middle.setText(spanStr);
                        } else {
                            holder.tv_middle.setText(bean.getPaperName());
                        }
                        //做题进度
                        int index = SharedUtil.getPaperDone(mContext,
                                tikuId, bean.getPaperID(), "");
                        if (map.get(bean.getPaperID()) != null) {
                            int count = map.get(bean.getPaperID());
                            holder.tv_bottom_right.setText(index + "/" + count);
                            holder.pb_index.setMax(count);
                            holder.pb_index.setProgress(index);
                            holder.pb_index.postInvalidate();
                        } else {
                            holder.tv_bottom_right.setText("");
                            holder.pb_index.setProgress(0);
                            getPaperCount(bean.getPaperID(), position);
                        }
                        holder.iv_top_Right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = DialogUtil.showAlert(mContext, "温馨提示",
                                        "确认要删除练习吗？", "确认", "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    dialog.dismiss();
                                                    final String paperID = bean.getPaperID();
                                                    //从列表中移除记录
                                                    mList.remove(bean);
                                                    eAdapter.notifyItemRemoved(position);
                                                    eAdapter.notifyItemRangeChanged(position, getItemCount() - position);
                                                    if (mList.size() == 0) {
                                                        ll_null.setVisibility(View.VISIBLE);
                                                    }
                                                    //删除本地记录
                                                    OffLineDBHelper db = OffLineDBHelper.getNewInstance(mContext, tikuId, SharedUtil.getFriendId(mContext));
                                                    db.deleteAnswerAndState(paperID);
                                                    db.close();
                                                    //删除服务器做题记录
                                                    RequestUtil.resetPaper(mContext, tikuId, paperID);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                        holder.tv_tk_do.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isExsist = ToolsUtil.isPaperExsist(mContext, bean.getPaperID(), tikuId);
                                if (!tipsShow && !isExsist) {
                                    tipsShow = true;
                                    dialog = DialogUtil.showAlert(mContext, "温馨提示",
                                            "题库有更新，该试卷已过期，不建议继续使用。是否仍要打开？", "打开", "取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    holder.tv_tk_do.performClick();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    return;
                                }
                                final String paperId = bean.getPaperID();
                                //判断当前的做题模式
                                Intent intent = new Intent();
                                // Practice opens with no mode extra and with "paperID" set in the
                                // shared launch extras.
                                if (ToolsUtil.tkIsDownloaded(mContext, tikuId)
                                        && isExsist) {
                                    intent.setClass(mContext, OffLinePaperActivity.class);
                                } else {
                                    intent.setClass(mContext, OnLinePaperActivity.class);
                                }
                                bundle.putString("paperID", paperId);
                                intent.putExtra("bundle", bundle);
                                mContext.startActivityForResult(intent, 43);
                            }
                        });
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.tv_tk_do.performClick();
                            }
                        });
                        holder.tv_score.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String paperID = bean.getPaperID();
                                bundle.putString("paperID", paperID);
                                // Analysis takes the shared extras as top-level extras, not nested
                                // under "bundle" as the paper screens do, and chooses offline or
                                // online by the same test.
                                bundle.putString("chapterName", bean.getChapterName());
                                Intent intent = new Intent();
                                if (ToolsUtil.tkIsDownloaded(mContext, tikuId)
                                        && ToolsUtil.isPaperExsist(mContext, paperID, tikuId)) {
                                    intent.setClass(mContext, OffPaperAnalysisActivity.class);
                                } else {
                                    intent.setClass(mContext, OnPaperAnalysisActivity.class);
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        // Memorisation rows show the end time formatted from milliseconds.
                        holder.tv_tk_time.setText(TimeUtil.dateToString(Long.parseLong(bean.getEndTime()), "yyyy/MM/dd HH:mm:ss"));
                        if (!ToolsUtil.isPaperExsist(mContext, bean.getPaperID(), tikuId)) {
                            SpannableString spanStr = new SpannableString("  " + bean.getPaperName());
                            MyImageSpan span = new MyImageSpan(tk_lose);
                            spanStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tv_middle.setText(spanStr);
                        } else {
                            holder.tv_middle.setText(bean.getPaperName());
                        }
                        //做题进度
                        int index2 = SharedUtil.getPaperDone(mContext,
                                tikuId, bean.getPaperID(), "remember");
                        if (map.get(bean.getPaperID()) != null) {
                            int count = map.get(bean.getPaperID());
                            holder.tv_bottom_right.setText(index2 + "/" + count);
                            holder.pb_index.setMax(count);
                            holder.pb_index.setProgress(index2);
                            holder.pb_index.postInvalidate();
                        } else {
                            holder.tv_bottom_right.setText("");
                            holder.pb_index.setProgress(0);
                            getPaperCount(bean.getPaperID(), position);
                        }
                        holder.iv_top_Right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = DialogUtil.showAlert(mContext, "温馨提示",
                                        "背题记录为本地缓存，确认要删除吗？", "确认", "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    dialog.dismiss();
                                                    final String _paperId = bean.getPaperID();
                                                    //刷新列表
                                                    mList.remove(bean);
                                                    rAdapter.notifyItemRemoved(position);
                                                    rAdapter.notifyItemRangeChanged(position, getItemCount() - position);
                                                    if (mList.size() == 0) {
                                                        ll_null.setVisibility(View.VISIBLE);
                                                    }
                                                    SharedUtil.removeRemenberInfo(mContext, tikuId, _paperId);
                                                    SharedUtil.setPaperRecord(mContext, tikuId, _paperId, -1, "remember");
                                                    SharedUtil.setPaperDone(mContext, tikuId, _paperId, 0, "remember");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                        holder.tv_tk_do.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isExsist = ToolsUtil.isPaperExsist(mContext, bean.getPaperID(), tikuId);
                                if (!tipsShow && !isExsist) {
                                    tipsShow = true;
                                    dialog = DialogUtil.showAlert(mContext, "温馨提示",
                                            "题库有更新，该试卷已过期，不建议继续使用。是否仍要打开？", "打开", "取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    holder.tv_tk_do.performClick();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    return;
                                }
                                final String paperId = bean.getPaperID();
                                //判断当前的做题模式
                                Intent intent = new Intent();
                                if (ToolsUtil.tkIsDownloaded(mContext, tikuId)
                                        && isExsist) {
                                    intent.setClass(mContext, OffLinePaperActivity.class);
                                } else {
                                    intent.setClass(mContext, OnLinePaperActivity.class);
                                }
                                bundle.putString("paperID", paperId);
                                intent.putExtra("bundle", bundle);
                                // Memorisation opens with mode 1, where exams use 2 and practice
                                // passes none.
                                intent.putExtra("mode", 1);
                                mContext.startActivityForResult(intent, 43);
                            }
                        });
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.tv_tk_do.performClick();
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //获取试题数量
        private void getPaperCount(final String paperId, final int position) {
            // Fills `map` with the paper's total question count on a background task and then
            // refreshes the requesting row. Each bind of a row lacking a count starts one lookup,
            // so rows bound before the first lookup finishes can start more than one.
            TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                @Override
                public void onTaskNumChanged(int i) {

                }

                @Override
                public void execute() {
                    //判断是否下载
                    if (ToolsUtil.tkIsDownloaded(mContext, tikuId) && ToolsUtil.isPaperExsist(mContext, paperId, tikuId) && helper != null) {
                        List<PaperNodeBean> list = helper.getPaper(tikuId, paperId).getNodeList();
                        int result = 0;
                        for (int i = 0; i < list.size(); i++) {
                            PaperNodeBean nodeBean = list.get(i);
                            if (nodeBean == null) {
                                continue;
                            }
                            if (nodeBean.getQuestionList() != null && nodeBean.getQuestionList().size() > 0) {
                                List<PaperNodeQuestionBean> questionList = nodeBean.getQuestionList();
                                if (questionList != null && questionList.size() > 0) {
                                    result += questionList.size();
                                }
                            }
                        }
                        map.put(paperId, result);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // `type` here is the adapter's own field; exam rows are refreshed
                                // through the wrapper, the others through their own adapters.
                                switch (type) {
                                    case 0:
                                        mAdapter.notifyItemChanged(position);
                                        break;
                                    case 1:
                                        eAdapter.notifyItemChanged(position);
                                        break;
                                    case 2:
                                        rAdapter.notifyItemChanged(position);
                                        break;
                                }
                            }
                        });

                        return;
                    }
                    // Otherwise the paper is fetched through an RSA request and counted the same
                    // way; the Volley listener already runs on the main thread, so rows are
                    // refreshed directly, and a failed request leaves the row blank.
                    RSAResquest.LogUrl(
                            "接口",
                            "http://app.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient",
                            RequestUtil.getPaperRequest(tikuId, paperId),
                            "请求在线试卷信息");
                    SCApplication.mQueue.add(new RSAResquest(
                            1,
                            "http://app.example/TK/QuePlanPractice.ashx?method=GetQustionsForClient",
                            RequestUtil.getPaperRequest(tikuId, paperId),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        //1.JSON解析
                                        String paperStr = NetUtil.JSONTokener(result);
                                        List<PaperNodeBean> list = TKParserJson.getPaperJson_v2(tikuId, paperId, paperStr).getNodeList();
                                        int result1 = 0;
                                        for (int i = 0; i < list.size(); i++) {
                                            PaperNodeBean nodeBean = list.get(i);
                                            if (nodeBean == null) {
                                                continue;
                                            }
                                            if (nodeBean.getQuestionList() != null && nodeBean.getQuestionList().size() > 0) {
                                                List<PaperNodeQuestionBean> questionList = nodeBean.getQuestionList();
                                                if (questionList != null && questionList.size() > 0) {
                                                    result1 += questionList.size();
                                                }
                                            }
                                        }
                                        map.put(paperId, result1);
                                        switch (type) {
                                            case 0:
                                                mAdapter.notifyItemChanged(position);
                                                break;
                                            case 1:
                                                eAdapter.notifyItemChanged(position);
                                                break;
                                            case 2:
                                                rAdapter.notifyItemChanged(position);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row in one adapter shares the type chosen at construction.
            return type;
        }

        /**
         * Keeps the given list object itself without notifying; callers trigger the refresh.
         */
        public void setList(ArrayList<PaperBean> list) {
            mList = list;
        }
        /**
         * Drops incoming beans whose stream id already appears in the current rows, which also
         * removes them from the passed-in list, then appends the rest and re-sorts newest first by
         * end time.
         */
        public void addList(ArrayList<PaperBean> list) {
            //判断物理重复
            removeDuplicates(list, mList);
            mList.addAll(list);
            Collections.sort(mList, new Comparator<PaperBean>() {
                @Override
                public int compare(PaperBean lhs, PaperBean rhs) {
                    try {
                        return rhs.getEndTime().compareTo(lhs.getEndTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }

        //去除与已有列表重复的数据
        private ArrayList<PaperBean> removeDuplicates(ArrayList<PaperBean> dataList, ArrayList<PaperBean> list) {
            for (int i = 0; i < dataList.size(); i++) {
                PaperBean dataBean = dataList.get(i);
                boolean isDuplicates = isDuplicates(dataBean, list);
                if (isDuplicates) {
                    dataList.remove(dataBean);
                    // Stepping back after a removal keeps the loop on the element that shifted
                    // into the freed index.
                    i--;
                }
            }
            return dataList;
        }

        private boolean isDuplicates(PaperBean dataBean, ArrayList<PaperBean> list) {
            for (PaperBean localdataBean : list) {
                // Existing rows without a stream id never match, and an incoming bean without one
                // is never treated as a duplicate.
                if (localdataBean.streamId == null) {
                    continue;
                }
                if (localdataBean.streamId.equals(dataBean.streamId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Looks up only the views its row type's layout uses: practice rows have no state or
         * duration view, and memorisation rows also lack the score button, so those fields stay
         * null for those types.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_tk_time;
            private View iv_top_Right;
            private TextView tv_middle;
            private TextView tv_bottom_right;
            private ProgressBar pb_index;
            private TextView tv_score;
            private TextView tv_tk_do;

            private TextView tv_state;
            private TextView tv_used_time;

            public MyViewHolder(View itemView, int type) {
                super(itemView);
                switch (type) {
                    case 0://考试
                        try {
                            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
                            tv_used_time = (TextView) itemView.findViewById(R.id.tv_used_time);
                            tv_tk_time = (TextView) itemView.findViewById(R.id.tv_tk_time);
                            iv_top_Right = itemView.findViewById(R.id.iv_top_Right);
                            tv_middle = (TextView) itemView.findViewById(R.id.tv_middle);
                            tv_bottom_right = (TextView) itemView.findViewById(R.id.tv_bottom_right);
                            pb_index = (ProgressBar) itemView.findViewById(R.id.pb_index);
                            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
                            tv_tk_do = (TextView) itemView.findViewById(R.id.tv_tk_do);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1://练习
                        try {
                            tv_tk_time = (TextView) itemView.findViewById(R.id.tv_tk_time);
                            iv_top_Right = itemView.findViewById(R.id.iv_top_Right);
                            tv_middle = (TextView) itemView.findViewById(R.id.tv_middle);
                            tv_bottom_right = (TextView) itemView.findViewById(R.id.tv_bottom_right);
                            pb_index = (ProgressBar) itemView.findViewById(R.id.pb_index);
                            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
                            tv_tk_do = (TextView) itemView.findViewById(R.id.tv_tk_do);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://背题
                        try {
                            tv_tk_time = (TextView) itemView.findViewById(R.id.tv_tk_time);
                            iv_top_Right = itemView.findViewById(R.id.iv_top_Right);
                            tv_middle = (TextView) itemView.findViewById(R.id.tv_middle);
                            tv_bottom_right = (TextView) itemView.findViewById(R.id.tv_bottom_right);
                            pb_index = (ProgressBar) itemView.findViewById(R.id.pb_index);
                            tv_tk_do = (TextView) itemView.findViewById(R.id.tv_tk_do);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }




}
