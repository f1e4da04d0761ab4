/*
 * Builds a per-type score table for one offline paper. For each type name it counts the paper's
 * questions in the downloaded paper database and the right and wrong answers saved in
 * offLine_card, then shows one row per type with a percentage. onCreate reads questionID and the
 * paper bean from the intent extras and opens both databases. Counting runs on a worker thread
 * behind a progress dialog, only if the download database opened. The thread fills list in the
 * order of typeNameTowList and posts message 1, and mHandler builds the rows from both lists by
 * index on the main thread.
 */
package com.alrovia.tk;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.bean.OffReportBean;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class OffReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type names in display order; list holds one OffReportBean per entry at the same index.
     */
    private ArrayList<String> typeNameTowList = new ArrayList<String>();
    private ArrayList<OffReportBean> list;
    private LinearLayout mTableLayout;
    private OffLineDBHelper helper;
    private Bundle bundle;
    private DownloadDBHelper dHelper;
    private String paperID;
    private String chapterName;
    private String questionID;
    private OffLinePaperBean pBean;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tiku_report);

        // The intent must carry extras with a paperBean, since its chapter name and paper ID are
        // read here at once.
        bundle = getIntent().getExtras();
        questionID = bundle.getString("questionID");
        pBean = (OffLinePaperBean) bundle.getSerializable("paperBean");
        chapterName = pBean.getChapterName();
        paperID = pBean.getPaperID();

        list = new ArrayList<OffReportBean>();
        // helper reads the saved answers in offLine_card and dHelper reads the downloaded paper
        // structure; both are opened for questionID.
        helper = OffLineDBHelper.getInstance(this, questionID);
        try {
            dHelper = new DownloadDBHelper(this, questionID);
        } catch (Exception e) {
            dHelper = null;
            e.printStackTrace();
        }

        initView();
        if (dHelper != null) {
            initData();
        }

    }

    private void initView() {
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");

        ImageButton closeBtn = (ImageButton) findViewById(R.id.report_close);
        closeBtn.setOnClickListener(this);
        mTableLayout = (LinearLayout) findViewById(R.id.report_table);
    }

    private void initData() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                // pBean is reloaded on this thread, but the counts below use only the IDs read in
                // onCreate.
                pBean = helper.getSinglePaper(questionID, chapterName, paperID);
                // The returned groups are not used here; the loop below reads typeNameTowList,
                // which is passed in and never filled anywhere else in this class.
                dHelper.queryAllCard(paperID, typeNameTowList);
                // Each type costs three queries, and a query that throws counts as 0 instead of
                // stopping the loop.
                for (int i = 0; i < typeNameTowList.size(); i++) {
                    OffReportBean bean = new OffReportBean();
                    int t = gettotal(paperID, typeNameTowList.get(i));
                    int r = getright(questionID, paperID, typeNameTowList.get(i));
                    int e = geterror(questionID, paperID, typeNameTowList.get(i));
                    bean.setTotal(t);
                    bean.setError(e);
                    bean.setRight(r);
                    list.add(bean);

                }
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }

        };

        // The dialog is shown before the thread starts, and mHandler dismisses it when message 1
        // arrives.
        pd.show();
        thread.start();
    }

    private int gettotal(String paperID, String typeNameTow) {
        int total = 0;
        // Counts joined node-question rows whose node name equals the type, so each question
        // attached to a matching node of this paper adds one.
        String sql = "select * from tb_E_ExamPaperNode as e inner join tb_E_ExamPaperNodeQuestion as d on e.PaperID = d.PaperID and e.PaperNodeID = d.PaperNodeID  where e.PaperID=? and e.PaperNodeName=?";
        String[] selectionArgs = {paperID, typeNameTow};

        try {
            Cursor cursor = dHelper.getDatabase().rawQuery(sql, selectionArgs);
            if (cursor != null) {
                total = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    private int getright(String questionID, String paperID, String typeNameTow) {
        int right = 0;
        Logger.e("!!!!!!!!!!", "getright");
        // A right answer is a row whose isRight equals "1" for this questionID, paper and type.
        String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight=?";
        String[] selectionArgs = {questionID, paperID, typeNameTow, "1"};

        try {
            Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
            if (cursor != null) {
                right = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return right;
    }

    private int geterror(String questionID, String paperID, String typeNameTow) {
        int error = 0;
        // An error is a row whose isRight compares below the bound value 0; a row that matches
        // neither this query nor getright's, such as one with isRight 1 excluded here and 0
        // excluded there, is in neither count.
        String sql = "select typeNameTow from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight<?";
        String[] selectionArgs = {questionID, paperID, typeNameTow, "0"};

        try {
            Cursor cursor = helper.getWritableDatabase().rawQuery(sql, selectionArgs);
            if (cursor != null) {
                error = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.report_close){
            finish();
        }
    }

    /**
     * Row i takes its label from typeNameTowList and its numbers from lists, so both lists must
     * have the same order and length.
     */
    private void addView(LinearLayout parents, ArrayList<OffReportBean> lists) {
        LayoutInflater inflater = LayoutInflater.from(this);
        OffReportBean bean;
        View lv;
        Logger.i("addView", "" + lists.size());
        for (int i = 0; i < lists.size(); i++) {

            bean = lists.get(i);

            lv = inflater.inflate(R.layout.off_report_item, null);

            TextView report_one = (TextView) lv.findViewById(R.id.report_one);
            report_one.setText(typeNameTowList.get(i));

            TextView report_two = (TextView) lv.findViewById(R.id.report_two);
            report_two.setText("" + bean.getTotal());

            TextView report_three = (TextView) lv.findViewById(R.id.report_three);
            report_three.setText("" + bean.getRight());

            TextView report_four = (TextView) lv.findViewById(R.id.report_four);
            report_four.setText("" + bean.getError());

            TextView report_five = (TextView) lv.findViewById(R.id.report_five);
            // Float division keeps the fraction before truncation: 7 right of 9 gives 77.7 and
            // shows 77%. When total and right are both 0 the result is NaN, and the int cast turns
            // it into 0%.
            report_five.setText((int) ((float) bean.getRight() / bean.getTotal() * 100) + "%");

            parents.addView(lv);

        }

    }

    /**
     * Rows are added for every message, but only message 1 dismisses the dialog; the worker thread
     * sends only message 1.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                pd.dismiss();
            }
            addView(mTableLayout, list);
        }
    };
}
