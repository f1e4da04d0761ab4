/*
 * Shows a drill-down list of offline papers and categories for one chapter, read from the local
 * question-bank database chosen by the extras passed in. A worker thread loads the top-level rows
 * and hands them to the main-thread handler, which pushes them onto a navigation stack and
 * refreshes the list. Tapping a category row loads its children and pushes them as a new level.
 * Tapping a paper opens it for answering. The header back button and the Back key pop one level,
 * and close the screen when only one level is left.
 */
package com.sc.tk.download.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.db.DownloadDBHelper;
import com.sc.tk.download.activity.OffDoActivity;

import java.io.IOException;
import java.util.ArrayList;

public class OffLineSeventh extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Opened in onCreate for the bank named by questionID, or left null if opening fails; in that
     * case no data is loaded and the list stays empty.
     */
    private DownloadDBHelper helper;
    private String flag;
    private String questionID;
    private ArrayList<OffLinePaperBean> pBeanList;
    private Context mContext;
    private BaseAdapter myAdapter;
    private ListView statistics_list;
    private ProgressDialog pd;
    /**
     * Stack of list levels. The last element is always the list being shown, and pBeanList points
     * to it.
     */
    private ArrayList<ArrayList<OffLinePaperBean>> allList = new ArrayList<ArrayList<OffLinePaperBean>>();
    private Bundle bundle;
    private String title;
    /**
     * Runs on the main thread. Message 1 carries the worker's list: it dismisses the dialog, makes
     * that list current, pushes it as the first level and redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                pd.dismiss();
                pBeanList = (ArrayList<OffLinePaperBean>) msg.obj;
                allList.add(pBeanList);
                myAdapter.notifyDataSetChanged();
                break;
            }

        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_statistics);
        mContext = this;
        // The same extras bundle is later extended with paperBean and forwarded, so flag,
        // chapterBean and questionID reach the next screen too.
        bundle = getIntent().getExtras();
        flag = bundle.getString("flag");
        OffLineChapterBean cBean = (OffLineChapterBean) bundle.getSerializable("chapterBean");
        title = cBean.getChapterName();
        questionID = bundle.getString("questionID");
        // The progress dialog is created only when the database opens, and initData, which shows
        // it, runs only in that case.
        try {
            helper = new DownloadDBHelper(mContext, questionID);
            creatProgrssDialog();
        } catch (IOException e) {
            helper = null;
            e.printStackTrace();
        }
        initView();
        if (helper != null) {
            initData();
        }

    }

    private void initView() {
        View topView = findViewById(R.id.statistics_top);
        TextView titleTV = (TextView) topView.findViewById(R.id.header_title);
        titleTV.setText(title);
        ImageButton backBtn = (ImageButton) topView.findViewById(R.id.header_back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        statistics_list = (ListView) findViewById(R.id.statistics_list);
        statistics_list.setOnItemClickListener(this);
        myAdapter = new MyAdapter();
        statistics_list.setAdapter(myAdapter);
    }

    private void initData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Category rows for this flag come first; when there are none, the flag's papers
                // are listed directly.
                ArrayList<OffLinePaperBean> list = helper.queryOffLineClass(flag);
                if (list == null || list.size() == 0) {
                    list = helper.queryPaper(flag);
                }
                // This runs on the worker thread. The list is handed over and the adapter is
                // refreshed only when message 1 reaches the handler on the main thread.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            }
        };
        // The dialog is shown before the worker starts, so its dismissal in the handler always
        // follows this show.
        pd.show();
        thread.start();

    }

    /**
     * 进度条加载
     */
    private void creatProgrssDialog() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OffLinePaperBean pBean = pBeanList.get(position);
        // Non-category rows are papers and open the answering screen; category rows expand in
        // place.
        if (!pBean.getIsClass()) {
            bundle.putSerializable("paperBean", pBean);
            Intent intent = new Intent(mContext, OffDoActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            String paperID = pBean.getPaperID();
            // Children are looked up one level deeper: a category at depth 2 queries depth "3"
            // under its own paperID. If it has no child categories, its papers are shown instead.
            int Deep = pBean.getDeep();
            pBeanList = helper.queryOffLineChildClass(paperID, String.valueOf(Deep + 1));
            if (pBeanList == null || pBeanList.size() == 0) {
                pBeanList = helper.queryClassPaper(paperID);
            }
            // This query runs on the main thread; the new level is pushed so Back can return to
            // the parent.
            allList.add(pBeanList);
            myAdapter.notifyDataSetChanged();
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (pBeanList == null) ? 0 : pBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return (pBeanList == null) ? null : pBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolderView;
            if (convertView == null) {
                mHolderView = new ViewHolder();

                // 布局填充器
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.tiku_fourth_level_page_item, null);

                // 描述布局
                convertView.setTag(mHolderView);
            } else {
                // 获取布局的描述
                mHolderView = (ViewHolder) convertView.getTag();
            }

            // 获取子布局
            mHolderView.adapterTv = (TextView) convertView.findViewById(R.id.fourth_tv);
            mHolderView.goneTv=(TextView) convertView.findViewById(R.id.fourth_count_tv);
            // The second text view in the shared item layout is hidden here, leaving only the
            // paper name.
            mHolderView.goneTv.setVisibility(View.GONE);
            // 赋值
            mHolderView.adapterTv.setText(pBeanList.get(position).getPaperName());

            return convertView;
        }

    }

    private class ViewHolder {
        TextView adapterTv,goneTv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            // With two levels on the stack, index 1 is removed and level 0 becomes current again.
            // With one level or none, the screen closes.
            if (allList.size() == 1 || allList.size() == 0) {
                finish();
            } else {
                allList.remove(allList.size() - 1);
                pBeanList = allList.get(allList.size() - 1);
                myAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Mirrors the header back button and consumes the Back key so the activity is not closed
        // before every level is popped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (allList.size() == 1 || allList.size() == 0) {
                finish();
            } else {
                allList.remove(allList.size() - 1);
                pBeanList = allList.get(allList.size() - 1);
                myAdapter.notifyDataSetChanged();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
