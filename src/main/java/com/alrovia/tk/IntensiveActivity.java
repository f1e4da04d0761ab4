/*
 * Builds a random practice paper from the user's wrong and collected questions for one question
 * bank. initData reads both lists from the offline database, merges them into a deduplicated
 * allList, and sets the two mode switches and the count seek bar. The switch listeners keep the
 * bar's maximum in step with the chosen modes. The start button reads the modes and the count in a
 * queued task, draws questions with getRandomQuestions, caches them in Preferences and opens a
 * paper activity with request code 150. When that activity returns, initData runs again so the
 * counts are refreshed.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.view.OffIntensivePaperActivity;
import com.alrovia.tk.view.OnIntensivePaperActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.SwitchButtonNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 强化训练
 */

public class IntensiveActivity extends BasePermissionActivity {
    private Activity mContext;
    private SeekBar sb_question_count;
    private SwitchButtonNew wiperSwitch1, wiperSwitch2;
    private TextView tv_info, tv_setting_num;
    /**
     * Question-bank id from the launching intent's "questionID" extra; used for the database reads
     * and the analytics event.
     */
    private String questionId;
    private MyProgressDialog progressDialog;
    /**
     * errorList and collectList come straight from the database; allList is their union with one
     * entry per questionID and holds the same bean objects as the other two lists, not copies.
     */
    private ArrayList<PaperNodeQuestionBean> errorList, collectList, allList;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intensive);
        mContext = this;
        progressDialog = new MyProgressDialog(mContext);

        // The launching intent must carry extras with "questionID"; the same extras bundle is
        // later forwarded to the paper activity.
        questionId = getIntent().getExtras().getString("questionID");

        View toTopView = findViewById(R.id.top_view);
        TextView title = toTopView.findViewById(R.id.top_title);
        title.setText("强化训练");
        toTopView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        ImageView toTopIv = toTopView.findViewById(R.id.iv_top_left);
        toTopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        toTopIv.setVisibility(View.VISIBLE);

        wiperSwitch1 = findViewById(R.id.wiperSwitch1);
        wiperSwitch1.setOnCheckedChangeListener(new SwitchButtonNew.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButtonNew view, boolean isChecked) {
                boolean isChecked2 = wiperSwitch2.isChecked();
                // Turning error mode on with no wrong questions, or leaving both modes off, is
                // answered with performClick on the switch and a toast instead of updating the
                // bar.
                if (isChecked && errorList.size() <= 0) {
                    view.performClick();
                    DialogUtil.showToast(mContext, "暂无错题");
                } else if (!isChecked2 && !isChecked) {
                    view.performClick();
                    DialogUtil.showToast(mContext, "至少选择1种模式");
                } else {
                    // Otherwise the bar maximum is recomputed from the switches' current states.
                    isChecked = wiperSwitch1.isChecked();
                    int maxNum = 0;
                    if (isChecked2) {
                        maxNum += collectList.size();
                    }
                    if (isChecked) {
                        maxNum += errorList.size();
                    }
                    // With both modes on, the merged allList replaces the sum so a question that
                    // is both wrong and collected counts once: 4 wrong plus 3 collected with 1
                    // shared gives 6, not 7.
                    if (isChecked2 && isChecked) {
                        maxNum = allList.size();
                    }
                    sb_question_count.setMax(maxNum);
                    // The default count is half of a pool above 10 questions (25 gives 12),
                    // otherwise the whole pool.
                    if (maxNum > 10) {
                        sb_question_count.setProgress(maxNum / 2);
                    } else {
                        sb_question_count.setProgress(maxNum);
                    }
                }
            }
        });

        wiperSwitch2 = findViewById(R.id.wiperSwitch2);
        wiperSwitch2.setOnCheckedChangeListener(new SwitchButtonNew.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButtonNew view, boolean isChecked) {
                boolean isChecked2 = wiperSwitch1.isChecked();
                // Mirror of the first switch's listener with the roles swapped: here isChecked2 is
                // the error switch and the empty check applies to collected questions.
                if (isChecked && collectList.size() <= 0) {
                    view.performClick();
                    DialogUtil.showToast(mContext, "暂无收藏");
                } else if (!isChecked2 && !isChecked) {
                    view.performClick();
                    DialogUtil.showToast(mContext, "至少选择1种模式");
                } else {
                    isChecked = wiperSwitch2.isChecked();
                    int maxNum = 0;
                    if (isChecked) {
                        maxNum += collectList.size();
                    }
                    if (isChecked2) {
                        maxNum += errorList.size();
                    }
                    if (isChecked2 && isChecked) {
                        maxNum = allList.size();
                    }
                    sb_question_count.setMax(maxNum);
                    if (maxNum > 10) {
                        sb_question_count.setProgress(maxNum / 2);
                    } else {
                        sb_question_count.setProgress(maxNum);
                    }
                }
            }
        });

        tv_info = findViewById(R.id.tv_info);
        tv_setting_num = findViewById(R.id.tv_setting_num);
        findViewById(R.id.tv_num_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Steps the count down by one but never below 1.
                int tv_num = sb_question_count.getProgress() - 1;
                if (tv_num < 1) {
                    return;
                }
                sb_question_count.setProgress(tv_num);
            }
        });

        findViewById(R.id.tv_num_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Steps the count up by one but never past the bar's current maximum.
                int tv_num = sb_question_count.getProgress() + 1;
                if (tv_num > sb_question_count.getMax()) {
                    return;
                }
                sb_question_count.setProgress(tv_num);
            }
        });

        sb_question_count = findViewById(R.id.sb_question_count);
        sb_question_count.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb at 0 bumps the progress to 1, since a paper needs at least
                // one question.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(1);
                }
                tv_setting_num.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label is floored at 1 here; the bar itself may still hold 0 until the
                // thumb is released, which is why the start button also checks for 0.
                if (progress == 0) {
                    progress = 1;
                }
                tv_setting_num.setText(String.valueOf(progress));
            }
        });

        findViewById(R.id.btn_intensive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The requested paper size is read on the UI thread before the task is queued, so
                // the task works with a fixed value.
                final int make_num = sb_question_count.getProgress();
                if (make_num < 1) {
                    return;
                }

                // The dialog is shown only if it is not already visible; it is dismissed on the UI
                // thread once the questions are drawn.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = progressDialog.show(mContext, "正在随机组卷，请稍后...", true,
                            null);
                }
                TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                    @Override
                    public void onTaskNumChanged(int i) {

                    }

                    @Override
                    public void execute() {
                        // Picks the source list, and later checks override earlier ones: error
                        // mode alone uses errorList, collect mode alone uses collectList, and both
                        // modes use the merged allList. Empty lists are skipped, which can leave
                        // list null.
                        try {
                            int allNum = 0;
                            ArrayList<PaperNodeQuestionBean> list = null;
                            boolean isChecked = wiperSwitch1.isChecked();
                            if (isChecked && errorList.size() > 0) {
                                allNum = errorList.size();
                                list = errorList;
                            }
                            boolean isChecked2 = wiperSwitch2.isChecked();
                            if (isChecked2 && collectList.size() > 0) {
                                allNum = collectList.size();
                                list = collectList;
                            }
                            if (isChecked && isChecked2 && allList.size() > 0) {
                                allNum = allList.size();
                                list = allList;
                            }

                            if (list == null) {
                                return;
                            }

                            // make_num may exceed the list size; getRandomQuestions clamps it.
                            final ArrayList<PaperNodeQuestionBean> questionList = getRandomQuestions(list, make_num);
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    Bundle bundle = getIntent().getExtras();
                                    DownloadDBHelper helper = null;
                                    // Whether a DownloadDBHelper can be opened for this bank
                                    // decides the paper activity: success opens the offline
                                    // version, and any exception opens the online one.
                                    try {
                                        helper = new DownloadDBHelper(mContext, bundle.getString("questionID"));
                                    } catch (Exception e) {
                                    }
                                    if (helper != null) {
                                        intent.setClass(mContext, OffIntensivePaperActivity.class);
                                    } else {
                                        intent.setClass(mContext, OnIntensivePaperActivity.class);
                                    }
                                    // The drawn questions travel through the Preferences cache,
                                    // not the intent; the intent carries only the original extras
                                    // plus a paperID made from the current time in milliseconds.
                                    Preferences.setSearchQuestionCache(mContext, questionList);
                                    bundle.putString("paperID", System.currentTimeMillis() + "");
                                    intent.putExtra("bundle", bundle);
                                    // Request code 150 is matched in onActivityResult to reload
                                    // the counts after the paper closes.
                                    mContext.startActivityForResult(intent, 150);
                                }
                            });

                            // Analytics records the bank, both modes and set_num as requested
                            // count over pool size, e.g. "12/25"; allNum is the size of the list
                            // actually drawn from.
                            if (SCApplication.JAnalyticsInterfaceinit) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("tk_id", questionId);
                                map.put("is_error", String.valueOf(isChecked));
                                map.put("is_collect", String.valueOf(isChecked2));
                                map.put("set_num", make_num + "/" + allNum);
                                ToolsUtil.addCountEvent(mContext, "tk_intensive", map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        initData();
    }

    /**
     * 随机组卷
     *
     * @param make_num （组卷需要的题量）
     */
    private ArrayList<PaperNodeQuestionBean> getRandomQuestions(ArrayList<PaperNodeQuestionBean> list, int make_num) {
        // Draws without repeats. The count is first clamped to the list size; each pass then takes
        // a random index from a working copy and removes that bean, so the loop ends after exactly
        // make_num passes. With 5 questions and make_num 8, all 5 are returned in random order.
        final ArrayList<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();// 此为组卷出的结果
        if (make_num > list.size()) {
            make_num = list.size();
        }
        ArrayList<PaperNodeQuestionBean> tempList = new ArrayList<PaperNodeQuestionBean>();
        tempList.addAll(list);
        int order = 0;
        while (questionList.size() < make_num) {
            int index = new Random().nextInt(tempList.size());
            PaperNodeQuestionBean bean = tempList.get(index);
            // The beans themselves are changed, not copies, so the source lists also see the new
            // listOrder (0, 1, 2 and so on in draw order) and a composeListOrder of -1.
            bean.setComposeListOrder(-1);
            bean.setListOrder(order);
            questionList.add(bean);
            tempList.remove(bean);
            order++;
        }
        return questionList;
    }

    /**
     * Builds a paper from explicit indexes into list, in the order given, numbering listOrder from
     * 0; every index must be within the bounds of list or get throws.
     */
    private ArrayList<PaperNodeQuestionBean> getQuestions(ArrayList<PaperNodeQuestionBean> list,
                                                          ArrayList<Integer> make_num) {
        final ArrayList<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();// 此为组卷出的结果
        int order = 0;
        for (int i = 0; i < make_num.size(); i++) {
            int index = make_num.get(i);
            PaperNodeQuestionBean bean = list.get(index);
            bean.setComposeListOrder(-1);
            bean.setListOrder(order);
            questionList.add(bean);
            order++;
        }
        return questionList;
    }

    /**
     * Returns make_num distinct numbers in [0, all_num) by rejection: each draw is compared with
     * every number already chosen and discarded on a match. make_num must not exceed all_num, or
     * the loop can never finish; cycle counts all draws, rejected ones included, for the closing
     * log line.
     */
    private ArrayList<Integer> makeRandom(int all_num, int make_num) {
        final ArrayList<Integer> questionList = new ArrayList<Integer>();// 此为组卷出的结果
        Log.e("随机组卷开始", "从" + all_num + "题中随机" + make_num);
        long a = System.currentTimeMillis();
        // 组卷逻辑
        // 随机数取出后，和已选的每个元素进行比较，若重复，则需要重新随机，这样循环查找
        // 直到选够所需个数才跳出查找循环

        boolean tag; // 判断重复的标记
        int tempNum; // 临时记录的随机数
        int cycle = 0; // 记录循环次数

        while (questionList.size() < make_num) {
            tag = false; // 非重复标记
            tempNum = new Random().nextInt(all_num);
            for (int j = 0; j < questionList.size(); j++) {
                if (tempNum == questionList.get(j)) {
                    tag = true; // 表示与已赋值数组内某元素重复
                    break;
                }
            }
            cycle++;
            if (!tag) {
                questionList.add(tempNum);
            }
        }
        Log.e("随机组卷结束", "循环" + cycle + "次，耗时" + (System.currentTimeMillis() - a));
        return questionList;
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Reloads both lists through a new OffLineDBHelper for the current friend id and bank, and
        // closes the helper before touching the views. Any exception is logged and the rest of the
        // refresh is skipped.
        try {
            String friendID = SharedUtil.getFriendId(mContext);
            OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, questionId, friendID);
            allList = new ArrayList<>();
            errorList = dbHelper.getNewErrors(friendID, questionId);
            for (PaperNodeQuestionBean bean : errorList) {
                if (checkExsist(bean, allList) < 0) {
                    allList.add(bean);
                }
            }

            // A collected question already present from the error list is not added again; instead
            // its collect fields are copied onto the existing entry, which is the same object held
            // in errorList.
            collectList = dbHelper.getNewCollects(friendID, questionId);
            for (PaperNodeQuestionBean bean : collectList) {
                int index = checkExsist(bean, allList);
                if (index < 0) {
                    allList.add(bean);
                } else {
                    allList.get(index).setIsCollect(bean.getIsCollect());
                    allList.get(index).setCollectUgID(bean.getCollectUgID());
                    allList.get(index).setCollectTime(bean.getCollectTime());
                }
            }
            dbHelper.close();
            // With nothing wrong or collected there is nothing to train, so the screen closes.
            if (allList.size() <= 0) {
                DialogUtil.showToast(mContext, "暂无错题或收藏，无法开启训练。先去刷题吧~");
                mContext.finish();
                return;
            }
            if (errorList.size() > 0) {
                // Each switch is turned on only when its list has entries, through post, so
                // setState runs later from the UI thread's queue.
                wiperSwitch1.post(new Runnable() {
                    @Override
                    public void run() {
                        wiperSwitch1.setState(true);
                    }
                });
            }

            if (collectList.size() > 0) {
                wiperSwitch2.post(new Runnable() {
                    @Override
                    public void run() {
                        wiperSwitch2.setState(true);
                    }
                });
            }
            String str_error_count = "错题" + errorList.size() + "道";
            String str_collect_count = "收藏" + collectList.size() + "道";

            tv_info.setText("共有" + str_error_count + "，" + str_collect_count + "，合计" + allList.size() + "道");
            sb_question_count.setMax(allList.size());
            // Uses the same default as the switch listeners: half of a pool above 10, otherwise
            // all of it.
            if (allList.size() > 10) {
                sb_question_count.setProgress(allList.size() / 2);
            } else {
                sb_question_count.setProgress(allList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by questionID that returns the first matching index, or -1. An exception on
     * one element, such as a null ID on bean, is logged and the search moves on.
     */
    private int checkExsist(PaperNodeQuestionBean bean, ArrayList<PaperNodeQuestionBean> list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                if (bean.getQuestionID().equals(list.get(i).getQuestionID())) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the paper launched with code 150 triggers a reload; the result code is not checked.
        switch (requestCode) {
            case 150:
                initData();
                break;
            default:
                break;
        }
    }
}
