/*
 * Lists one question bank's score summaries chapter by chapter, built from the local answer_card
 * table, and opens a detail page for the tapped row. onCreate reads the bank info from the intent,
 * builds the views, then posts a load task to the main thread's queue. getListData walks the
 * bank's answer rows and calls getStatisticsBean once for each distinct chapterID. Each summary is
 * appended to mList, which StaAdapter reads directly, so the adapter is notified after loading.
 * The progress dialog is shown before the post and cancelled at the end of the posted task.
 */
package com.sc.tk.tiku.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.StatisticsBean;
import com.sc.tk.db.OnLineDBHelper;
import com.sc.tk.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 成绩统计列表页
 */
public class StatisticsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private StaAdapter adapter;
    /**
     * Only getListData fills this list, and StaAdapter reads it in place; nothing here clears it.
     */
    ArrayList<StatisticsBean> mList = new ArrayList<StatisticsBean>();
    private String tikuID;
    private ProgressDialog pd;
    /**
     * isBuy, allowVideoNum and paperAnserNum come from the intent map and are copied unchanged
     * into every summary bean.
     */
    private String isBuy;
    private String price;
    private String allowVideoNum;
    private String paperAnserNum;
    private String questionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // With no map, these fields stay null and no load is posted, so the list stays empty.
        HashMap<String, String> mMap = (HashMap<String, String>) getIntent()
                .getSerializableExtra("tiku_info_tag");
        if (mMap != null) {
            paperAnserNum = mMap.get("PaperAnserNum");
            allowVideoNum = mMap.get("AllowVideoNum");
            isBuy = mMap.get("isBuy");
        }
        price = getIntent().getStringExtra("price");
        questionName = getIntent().getStringExtra("questionName");
        initView();
        if (mMap != null) {
			// getStatisticsBean reads the tikuID field rather than its parameter, so the field
			// must be set before the posted load runs.
			tikuID = mMap.get("tiku_id");
			pd.show();
			// The Handler is bound to the main looper, so the queries run on the UI thread after
			// onCreate returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					getListData(tikuID);
					adapter.notifyDataSetChanged();
					pd.cancel();
				}
			});
		}
    }

    /**
     * This must run before onCreate shows pd and posts the load, because it creates both pd and
     * the adapter.
     */
    private void initView() {
        Resources res = getResources();
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        View topView = findViewById(R.id.statistics_top);
        ImageButton backBtn = (ImageButton) topView
                .findViewById(R.id.header_back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        // The title view is looked up from the whole activity, while the back button is looked up
        // inside the header view.
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(res.getString(R.string.chengjitongji));
        ListView statisticsListView = (ListView) findViewById(R.id.statistics_list);
        adapter = new StaAdapter();
        statisticsListView.setAdapter(adapter);
        statisticsListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        switch (v_id) {
        case R.id.header_back:
            this.finish();
            break;

        default:
            break;
        }
    }

    /**
     * List Item Click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter's getItem returns the mList entry, so the bean is sent as a Serializable
        // extra along with price and questionName.
        StatisticsBean sb = (StatisticsBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, StatisticsDetailActivity.class);
        intent.putExtra("tag_statistics_bean", sb);
        intent.putExtra("price", price);
        intent.putExtra("questionName", questionName);
        startActivity(intent);
    }

    /**
     * Deduplicates chapters with a list of seen IDs, keeping first-seen order. For example, rows
     * for chapters A, B, A give two beans, A then B.
     */
    private void getListData(String tikuID) {
        OnLineDBHelper dbHelper = OnLineDBHelper.getInstance(this);
        String sql = "select * from answer_card where tiku_id=?";
        String[] selectionArgs = { tikuID };
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
                selectionArgs);
        ArrayList<String> list = new ArrayList<String>();
        StatisticsBean bean;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String chapterID = cursor.getString(cursor
                        .getColumnIndex("chapterID"));// 章节ID
                if (!list.contains(chapterID)) {
                    list.add(chapterID);
                    // Each new chapter costs two more queries: one for its metadata and one for
                    // its correct-answer points.
                    bean = getStatisticsBean(dbHelper, chapterID);
                    bean.setChapterID(chapterID);
                    mList.add(bean);
                }
            }
            cursor.close();
        }
    }

    /**
     * Fills chapter metadata from the first row of this chapter's answers, then sets count to the
     * formatted sum of points on rows marked correct. If no row matches, only count is set.
     */
    private StatisticsBean getStatisticsBean(OnLineDBHelper dbHelper,
            String chapterID) {
        StatisticsBean bean = new StatisticsBean();
        String sql = "select * from answer_card where tiku_id=? and chapterID=? ";
        String[] selectionArgs = { tikuID, chapterID };
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
                selectionArgs);
        if (cursor != null) {
            // Only the first returned row is used, and SQL gives no ordering here.
            if (cursor.moveToNext()) {
                bean.setTikuId(tikuID);
                bean.setChapterName(cursor.getString(cursor
                        .getColumnIndex("chapterName")));// 章节名称
                bean.setStartTime(cursor.getString(cursor
                        .getColumnIndex("startTime")));// 开始时间
                bean.setEndTime(cursor.getString(cursor
                        .getColumnIndex("endTime")));// 结束时间
                bean.setChapterType(cursor.getString(cursor
                        .getColumnIndex("chapterType")));
                bean.setChapterTag(cursor.getString(cursor
                        .getColumnIndex("chapterTag")));
                Log.i("chapterTag","aa::"+bean.getChapterTag());
                bean.setPaperAnserNum(paperAnserNum);
                bean.setAllowVideoNum(allowVideoNum);
                bean.setChapterTag(cursor.getString(cursor
                        .getColumnIndex("chapterTag")));
                bean.setIsBuy(isBuy);
                bean.setChapterTypeName(cursor.getString(cursor
                        .getColumnIndex("chapterTypeName")));
            }
            cursor.close();
        }


		// Only rows with isRight equal to "1" add to the total.
		String sql2 = "select point from answer_card where tiku_id=? and chapterID=? and isRight = ?";
		String[] selectionArgs2 = { tikuID, chapterID, "1" };
		Cursor cursor2 = dbHelper.getWritableDatabase().rawQuery(sql2, selectionArgs2);
		float totalPoint = 0;
		if(cursor2 != null) {
			while (cursor2.moveToNext()) {
				String fenshu = cursor2.getString(cursor2.getColumnIndex("point"));// 成绩
				// A leading dot gets a zero in front, so ".5" becomes "0.5".
				if(fenshu.startsWith(".")) {
					fenshu = "0" + fenshu;
				}
				float point = 0f;
				try {
					// A value that fails to parse adds 0 instead of stopping the sum.
					point = Float.parseFloat(fenshu);
				} catch (Exception e) {
				}
				totalPoint += point;
			}
			cursor2.close();
		}
		// Points 2 and 1.5 give 3.5, which formats as "3.50". A total of 0 formats as ".00",
		// because '#' drops a zero integer part.
		DecimalFormat df = new DecimalFormat("#.00");
		String score = df.format(totalPoint);
		bean.setCount(score);
        return bean;
    }

    /**
     * Caches a row's two TextViews in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titleTv;
        TextView conTv;
    }

    /**
     * Positions double as item IDs, and every row is drawn from mList.
     */
    class StaAdapter extends BaseAdapter {

        public StaAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; otherwise the holder is
            // taken from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater
                        .from(StatisticsActivity.this);
                convertView = inflater.inflate(
                        R.layout.activity_statistics_item, null);
                holder.titleTv = (TextView) convertView
                        .findViewById(R.id.sta_title);
                holder.conTv = (TextView) convertView
                        .findViewById(R.id.sta_con);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StatisticsBean sb = (StatisticsBean) getItem(position);
            String chapterTypeName = sb.getChapterTypeName();
            // Both the type name and the score pass through StringUtils helpers before display.
            chapterTypeName = StringUtils.subChapterTypeName(chapterTypeName);
            String score = StringUtils.subScore(sb.getCount());
            holder.titleTv.setText("[" + chapterTypeName + "]  "
                    + sb.getChapterName());
            holder.titleTv.setTextColor(Color.BLACK);
            // The second line shows the score, then the chapter's start time.
            holder.conTv.setText("分数：" + score + "分  " + sb.getStartTime());
            return convertView;
        }

    }

}
