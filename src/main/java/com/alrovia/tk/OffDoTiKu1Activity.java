/*
 * Lists the papers of a downloaded question bank offline and opens the chosen paper in a study,
 * recite or exam screen. requestData opens the local database for questionId, builds the menu and
 * paper tree in a queued task and hands the adapter setup to the UI thread. At the same time it
 * asks the server for per-module rights and stores remaining time and allowed question counts
 * through SharedUtil. openPaper reads that stored allowItem to block papers that are not bought,
 * then routes by mode. Row clicks, a location request passed in through onCreate, and the results
 * of launched screens all lead back into openPaper.
 */
package com.alrovia.tk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.alrovia.SCApplication;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperListGroupBean;
import com.alrovia.tk.bean.PopupWindownListBean;
import com.alrovia.tk.other.DoTiKu1ActivityExListViewAdapter;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.view.OffAnswerPaperActivity;
import com.alrovia.tk.view.OffLinePaperActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffDoTiKu1Activity extends BasePaperListActivity {
    /**
     * Local database for the current question bank; it is assigned only in requestData and set to
     * null when opening fails.
     */
    private DownloadDBHelper helper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the value "3" makes the screen jump straight to a chapter's paper; the whole jump
        // is inside a try, so any failure just leaves the list showing.
        String locationType = getIntent().getBundleExtra("bundle").getString("locationType");//定位标志
        if (locationType != null && locationType.equals("3")) {
            try {
                String chapterId = getIntent().getBundleExtra("bundle").getString("chapterId");
                String qId = getIntent().getBundleExtra("bundle").getString("qId");
                if (chapterId != null && !chapterId.equals("")) {
                    // helper is assigned only in requestData, so that method must already have run
                    // for this lookup to reach the database.
                    PaperBean bean = helper.checkExistChapter(chapterId);
                    if (bean != null && bean.getPaperID() != null) {
                        Logger.d("定位试卷",bean.getPaperName());
                        String moduleName = bean.getPaperType();
                        // Paper type selects Constants.offLineChapterItem: "1" for Chapter,
                        // MenuAdd, Homework and any unlisted type, and "2" for Practicetest,
                        // MenuLittle and Examtest. onActivityResult and onChildClick repeat the
                        // same mapping.
                        if ("Chapter".equals(moduleName)
                                || "MenuAdd".equals(moduleName)
                                || "Homework".equals(moduleName))//章节 按学习模式进行
                            Constants.offLineChapterItem = "1";
                        else if ("Practicetest".equals(moduleName)
                                || "MenuLittle".equals(moduleName)
                                || "Examtest".equals(moduleName))//测试 按考试模式进行
                            Constants.offLineChapterItem = "2";
                        else Constants.offLineChapterItem = "1";
                        // The mode already stored for this chapter is reused. When a question ID
                        // is given, it becomes the last question, and the record is rewritten with
                        // index -1 under that same mode before opening.
                        String paperMode = SharedUtil.getPaperMode(this, questionId, chapterId);
                        //如果有题号，记录为上次做到的题
                        if (!TextUtils.isEmpty(qId)) {
                            SharedUtil.setPaperLastQuestionID(this, questionId, chapterId, qId);
                            SharedUtil.setPaperRecord(this, questionId, chapterId, -1, paperMode);
                        }
                        openPaper(bean.getPaperID(), bean.getChapterName(), paperMode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens a paper after a purchase check, then routes to the mode chooser or the paper screen.
     * The check reads the allowItem value that requestData stored under questionId plus "_" plus
     * the paper's menu ID. A stored "0" blocks the paper with an alert unless the isTkBuy flag for
     * this bank and friend ID is "1". For example "0" with no buy flag blocks, while "5" or no
     * stored value proceeds.
     */
    private void openPaper(String paperId, String chapterName, String mode) {
        //判断试卷是否有权限查看
        String MenuManageButtonID = helper.getPaperMenuId(paperId);
        String sj = SharedUtil.getLocalJson(this, SharedUtil.allowItem + questionId + "_" + MenuManageButtonID);
        if (!TextUtils.isEmpty(sj) && Integer.parseInt(sj) == 0 && !"1".equals(SharedUtil.getLocalJson(this, "isTkBuy_" + questionId + "_" + SharedUtil.getFriendId(this)))) {
            dialog = DialogUtil.showAlert(this, "", "该试卷需购买方能查看", "确定", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, null);
            return;
        }
        Intent intent = new Intent();
        // These keys go into the activity's shared bundle field, so each open overwrites them and
        // any other keys already in it carry over.
        bundle.putString("paperID", paperId);
        bundle.putString("chapterName", chapterName);
        bundle.putString("MenuManageButtonID", MenuManageButtonID);
        intent.putExtra("bundle", bundle);
        // "unknow" shows ChooseModeActivity under request 134, and its result returns through
        // onActivityResult. "remember" and "exam" add mode 1 or 2. Any other string, such as "",
        // opens the paper screen with no mode extra. Every paper screen is started under request
        // 43.
        switch (mode) {
            case "unknow":
                intent.setClass(this, ChooseModeActivity.class);
                startActivityForResult(intent, 134);
                break;
            case "remember":
                syncCancle = true;
                intent.setClass(this, OffLinePaperActivity.class);
                intent.putExtra("mode", 1);
                startActivityForResult(intent, 43);
                break;
            case "exam":
                syncCancle = true;
                intent.setClass(this, OffLinePaperActivity.class);
                intent.putExtra("mode", 2);
                startActivityForResult(intent, 43);
                break;
            default:
                syncCancle = true;
                intent.setClass(this, OffLinePaperActivity.class);
                startActivityForResult(intent, 43);
                break;
        }
    }


    protected void initData() {
        super.initData();
    }

    protected void requestData() {
        // A progress dialog is shown only if one exists and is not already visible; LOADING_DATA
        // is cleared on the UI thread once the adapter is set.
        if (pd != null && pd.isShowing() == false) {
            pd = pd.show(this, "正在加载...", true, null);
            pd.setCancelable(false);
            LOADING_DATA = true;
        }
        livingUtils = new LivingUtils(this, questionId, "3");// 后面的3代表离线状态
        try {
            // If the database cannot be opened, the toast, finish and return stop the task and the
            // rights request below from running with a null helper.
            helper = new DownloadDBHelper(this, questionId);
        } catch (Exception e) {
            e.printStackTrace();
            helper = null;
            DialogUtil.showToast(this, "下载题库有误或已被删除，请删除后重新下载。");
            finish();
            return;
        }

        // Banks marked as computer-only are closed at once, before any list or network work
        // starts.
        if (helper.isComputer()) {
            DialogUtil.showToast(this, "本题库只有电脑版，请在电脑上学习使用！");
            finish();
            return;
        }

        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

            public void onTaskNumChanged(int taskNumber) {
            }

            public void execute() {
                // Fixed menu entries are added in the order Sync (-21), Living (-20), History
                // (-22), wrapped around the database menu query.
                popMenu = new ArrayList<PaperListGroupBean>();
                PaperListGroupBean syncBean = new PaperListGroupBean("", "-21", "Sync", "tb_dic_MenuManageID", "同步记录",
                        new ArrayList<>());
                popMenu.add(syncBean);

                List<PaperListGroupBean> datas = helper.queryOffDo1AcitivityMenu();

                // 去掉moduleFlag小于0的模块
                List<PaperListGroupBean> levels = new ArrayList<PaperListGroupBean>();
                // Modules whose moduleFlag is below 0 are gathered first and removed afterwards,
                // so the index loop never runs over a list that is shrinking. A non-numeric flag
                // makes Integer.valueOf throw.
                for (int i = 0; i < datas.size(); i++) {
                    if (Integer.valueOf(datas.get(i).getModuleFlag()) < 0) {
                        levels.add(datas.get(i));
                    }
                }
                datas.removeAll(levels);
                PaperListGroupBean livingBean = new PaperListGroupBean("", "-20", "Living", "tb_dic_MenuManageID", "在线直播",
                        new ArrayList<PopupWindownListBean>());
                popMenu.add(livingBean);
                PaperListGroupBean lishiBean = new PaperListGroupBean("", "-22", "History", "tb_dic_MenuManageID", "做题历史",
                        new ArrayList<PopupWindownListBean>());
                popMenu.add(lishiBean);
                for (int i = 0; i < datas.size(); i++) {
                    // Each remaining top module gets its child nodes loaded at depth 1 before
                    // platTree flattens the tree into dataList.
                    helper.queryTreeNodeListNew(datas.get(i), 1);// 查询了子目录
                }
                platTree(datas, dataList);
                //如果只有一个directory,并且里面有试卷，那么直接显示试卷，不再显示directory
                try {
                    // With one top module, a first group that holds papers loses its name, so the
                    // papers show without a header; an empty group is removed instead. An
                    // exception here, for example when dataList is empty, is only logged.
                    if (datas.size() == 1) {
                        boolean pape = (dataList.get(0).getPaperListGroupList().size() > 0 ? true : false);
                        if (pape) {
                            dataList.get(0).setName("");
                        } else {
                            dataList.remove(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //设置题目数
                if (TextUtils.isEmpty(questionCount) || questionCount.equals("0"))
                    questionCount = helper.querryQuestionCount() + "";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DoTiKu1ActivityExListViewAdapter dtkAdapter = new DoTiKu1ActivityExListViewAdapter(OffDoTiKu1Activity.this, dataList, questionCount, questionId);
                        exListView.setAdapter(dtkAdapter);
                        // Every group is expanded; onGroupClick consumes group clicks, so they
                        // stay open.
                        for (int i = 0; i < dataList.size(); i++) {
                            exListView.expandGroup(i);
                        }
                        LOADING_DATA = false;
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
        // 获取权限
        SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, "http://api.example/TK/QuePlanPractice.ashx?method=GetPapersForClient_v2",
                RequestUtil.getTkRequest(this, questionId), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The response is unwrapped by NetUtil.JSONTokener before parsing; any parse
                    // or key error is only logged.
                    String data = NetUtil.JSONTokener(response);
                    JSONObject jbj = new JSONObject(data);
                    // When doRight is present and not 1, a RefreshTKRight request is sent. Its
                    // reply is only parsed, and its errors are logged, so this response is
                    // processed further in either case.
                    if (jbj.has("doRight") && jbj.getInt("doRight") != 1) {
                        SCApplication.mQueue.add(new RSAResquest(Request.Method.POST,
                                "http://api.example/TK/QuePlanPractice.ashx?method=RefreshTKRight", RequestUtil.getTkRequest(OffDoTiKu1Activity.this, questionId), new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    NetUtil.JSONTokener(response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null));
                    }
                    if (!jbj.has("data"))
                        return;
                    // Each data entry carries optional rights for one module; entries without
                    // moduleID are skipped.
                    JSONArray json = jbj.getJSONArray("data");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject data1 = json.getJSONObject(i);
                        int remainTime = 0;// 剩余时间（秒）
                        int allowViewQuestionNum = -1;// 允许查看的题数
                        if (data1.has("remainingTime"))
                            remainTime = (int) (data1.getInt("remainingTime") * 60);
                        if (data1.has("allowItem"))
                            allowViewQuestionNum = (int) data1.getJSONObject("allowItem").getInt(
                                    "allowViewQuestionNum");
                        if (data1.has("moduleID")) {
                            String moduleID = data1.getString("moduleID");
                            // 保存剩余时间
                            if (remainTime > 0) {
                                SharedUtil.setLocalJson(OffDoTiKu1Activity.this,
                                        SharedUtil.remainTime + questionId + "_" + moduleID, remainTime + "");
                            }
                            if (allowViewQuestionNum >= 0) {
                                SharedUtil.setLocalJson(OffDoTiKu1Activity.this, SharedUtil.allowItem + questionId + "_" + moduleID,
                                        allowViewQuestionNum + "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Request 134 is the mode chooser. Result 135 opens study with no mode, 136 opens
            // recite with mode 1 and 137 opens exam with mode 2, each passing on the chooser's
            // bundle. Any other result code opens nothing.
            if (requestCode == 134) {
                switch (resultCode) {
                    case 135:// 学习
                        syncCancle = true;
                        Intent intentConent = new Intent(this, OffLinePaperActivity.class);
                        intentConent.putExtra("bundle", data.getBundleExtra("bundle"));
                        startActivityForResult(intentConent, 43);
                        break;
                    case 136:// 背诵
                        syncCancle = true;
                        Intent conent = new Intent(this, OffLinePaperActivity.class);
                        conent.putExtra("bundle", data.getBundleExtra("bundle"));
                        conent.putExtra("mode", 1);
                        startActivityForResult(conent, 43);
                        break;

                    case 137:// 考试
                        syncCancle = true;
                        Intent content = new Intent(this, OffLinePaperActivity.class);
                        content.putExtra("bundle", data.getBundleExtra("bundle"));
                        content.putExtra("mode", 2);
                        startActivityForResult(content, 43);
                        break;
                }
            }
            // Request 43 is the paper screen. When goLast and goNext are both set, goNext is read
            // second, so its chapterId wins.
            if (requestCode == 43 && resultCode == RESULT_OK) {
                String chapterId = null;
                if (data != null && data.getBooleanExtra("goLast", false)) {
                    chapterId = data.getStringExtra("chapterId");
                }
                if (data != null && data.getBooleanExtra("goNext", false)) {
                    chapterId = data.getStringExtra("chapterId");
                }
                if (chapterId != null && !chapterId.equals("")) {
                    PaperBean bean = helper.checkExistChapter(chapterId);
                    if (bean != null && bean.getPaperID() != null) {
                        String moduleName = bean.getPaperType();
                        if ("Chapter".equals(moduleName) || "MenuAdd".equals(moduleName)
                                || "Homework".equals(moduleName))// 章节
                            // 按学习模式进行
                            Constants.offLineChapterItem = "1";
                        else if ("Practicetest".equals(moduleName) || "MenuLittle".equals(moduleName)
                                || "Examtest".equals(moduleName))// 测试
                            // 按考试模式进行
                            Constants.offLineChapterItem = "2";
                        else
                            Constants.offLineChapterItem = "1";
                        // The returned mode is stored with index 0 before reopening under the same
                        // mode, so the next paper skips the mode chooser.
                        int mode = data.getIntExtra("mode", 0);
                        switch (mode) {
                            case 1:
                                SharedUtil.setPaperRecord(this, questionId, chapterId, 0, "remember");
                                openPaper(chapterId, bean.getChapterName(), "remember");
                                break;
                            case 2:
                                SharedUtil.setPaperRecord(this, questionId, chapterId, 0, "exam");
                                openPaper(chapterId, bean.getChapterName(), "exam");
                                break;
                            default:
                                SharedUtil.setPaperRecord(this, questionId, chapterId, 0, "");
                                openPaper(chapterId, bean.getChapterName(), "");
                                break;
                        }
                    }
                }
                // The goLast/goNext, lookAnswer and reload blocks are checked independently, so
                // one result can start more than one screen. The answer screen gets an empty
                // MenuManageButtonID.
                if (data != null && data.getBooleanExtra("lookAnswer", false)) {
                    String paperId = data.getStringExtra("chapterId");
                    String chapterName = data.getStringExtra("chapterName");
                    Intent intent = new Intent(this, OffAnswerPaperActivity.class);
                    bundle.putString("paperID", paperId);
                    bundle.putString("chapterName", chapterName);
                    bundle.putString("MenuManageButtonID", "");
                    intent.putExtra("bundle", bundle);
                    startActivityForResult(intent, 43);
                }
                // reload either moves data after a user change, clearing syncCancle first, or
                // reopens the named paper in its mode without resetting its record. The reopen
                // needs both the chapterId and chapterName extras.
                if (data != null && data.getBooleanExtra("reload", false)) {
                    // 切换用户的情况
                    if (data.getBooleanExtra("changeUser", false)) {
                        syncCancle = false;
                        transferOldData();
                    } else {
                        String chapterId1 = data.getStringExtra("chapterId");
                        String chapterName1 = data.getStringExtra("chapterName");
                        if (chapterId1 != null && chapterName1 != null) {
                            int mode = data.getIntExtra("mode", 0);
                            switch (mode) {
                                case 1:
                                    openPaper(chapterId1, chapterName1, "remember");
                                    break;
                                case 2:
                                    openPaper(chapterId1, chapterName1, "exam");
                                    break;
                                default:
                                    openPaper(chapterId1, chapterName1, "");
                                    break;
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass always gets the result, including when the handling above threw and was
        // logged.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //点击试卷进入答题区
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Clicks on children whose type is not "2" only update offLineChapterItem. Papers open
        // through "unknow", so the mode chooser appears. When the group is deeper than 0, the
        // chapter name comes from the database's first level. The method returns false in every
        // case.
        String chapterName = null;
        PaperListGroupBean items = dataList.get(groupPosition);
        PaperListGroupBean item = items.getPaperListGroupList().get(childPosition);

        String moduleName = items.getModuleName();
        if ("Chapter".equals(moduleName) || "MenuAdd".equals(moduleName)
                || "Homework".equals(moduleName))//章节 按学习模式进行
            Constants.offLineChapterItem = "1";
        else if ("Practicetest".equals(moduleName) || "MenuLittle".equals(moduleName)
                || "Examtest".equals(moduleName))//测试 按考试模式进行
            Constants.offLineChapterItem = "2";
        else Constants.offLineChapterItem = "1";

        if (item.getType().equals("2")) {
            String currentModuleName = items.getName();
            if (items.getDeep() > 0) {
                chapterName = helper.queryChapterName(items.getClassTypeid());// 章节取第一层的名称
            } else {
                chapterName = currentModuleName;
            }
            openPaper(item.getTypeID(), chapterName, "unknow");
        }


        return false;
    }


    /**
     * 设置上次做了到了那一道题的ID,，根据这个ID去算他在试题的顺序
     */
    protected void setLastQuestionIndex(String questionID, String suitableID) {
        try {
            // The stored record index is the question's position in the paper, saved with an empty
            // mode together with the question ID; errors are only logged.
            int lastIndex = helper.querryQuestionIndexInPaper(questionID, suitableID);// 索引值，位置
            SharedUtil.setPaperRecord(this, questionId, suitableID, lastIndex, "");
            SharedUtil.setPaperLastQuestionID(this, questionId, suitableID, questionID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning true consumes the group click, so the groups expanded in requestData cannot be
     * collapsed.
     */
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
