/*
 * Shows an answer card: for each question type, a title label followed by a six-column grid with
 * one numbered cell per CardBean. The type names and per-type bean lists arrive as serializable
 * intent extras and are paired by index. The grids are built after a delayed focus callback, and
 * adapterList is the flag that keeps them from being built twice. Tapping a cell sets a "result"
 * extra holding the cell's question number minus one, with RESULT_OK, and finishes.
 */
package com.sc.tk2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.CardBean;
import com.sc.tk.view.MyGridView;

import java.util.ArrayList;

public class AnwserCardeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * One bean list per question type, parallel to typeNames.
     */
    private ArrayList<ArrayList<CardBean>> allUnits;
    private MyGridView gridView;
    private LinearLayout holderLinear;
    private ArrayList<String> typeNames;
    ArrayList<UnitAdapter> adapterList = new ArrayList<UnitAdapter>();
    LayoutInflater inflater;
    /**
     * State codes compared with getState(); any other value leaves a recycled cell with its
     * previous background and text colour.
     */
    final String UNANSWER_UNMARK = "0";
    final String ANSWERED_UNMARK = "1";
    final String UNANSWER_MARKED = "2";
    final String ANSWERED_MARKED = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anwsercard);

        inflater = LayoutInflater.from(this);
        initData();
        initView();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires 1000 ms after each focus change; only the first run builds, since createViews
        // leaves adapterList non-empty.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (adapterList.isEmpty()) {
                    createViews();
                }
            }
        }, 1000);
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("答题卡");
        findViewById(R.id.imgHome).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgBack).setOnClickListener(this);

        holderLinear = (LinearLayout)findViewById(R.id.card_holder_linear);

    }

    private void initData() {
        typeNames = (ArrayList<String>)this.getIntent().getSerializableExtra("typeNames");
        allUnits = (ArrayList<ArrayList<CardBean>>)this.getIntent().getSerializableExtra(
                "allUnits");
    }

    Handler handler = new Handler();

    private void createViews() {
        // allUnits must hold at least typeNames.size() lists, or get(i) throws; list i fills the
        // grid under title i.
        for (int i = 0; i < typeNames.size(); i++) {
            String typeName = typeNames.get(i);
            ArrayList<CardBean> cardBeanList = allUnits.get(i);

            TextView qTypeTv = new TextView(this);
            qTypeTv.setText(typeName);

            // Inflated without a parent, so holderLinear applies its default layout parameters
            // when the grid is added.
            MyGridView myGridView = (MyGridView)inflater.inflate(R.layout.my_grid_view, null);
            myGridView.setNumColumns(6);// 设置大小为6列
            UnitAdapter unitAdapter = new UnitAdapter(cardBeanList);
            myGridView.setAdapter(unitAdapter);
            myGridView.setOnItemClickListener(this);

            holderLinear.addView(qTypeTv);
            holderLinear.addView(myGridView);

            adapterList.add(unitAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UnitViewHolder uvh = (UnitViewHolder)view.getTag();
        // The tag holds an Integer stored in getView and is unboxed directly; for example question
        // 12 yields index 11.
        int index = (Integer)uvh.unitTv.getTag() - 1;
        Intent intent = new Intent();
        intent.putExtra("result", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class UnitAdapter extends BaseAdapter {

        ArrayList<CardBean> mlist;

        public UnitAdapter(ArrayList<CardBean> list) {
            mlist = list;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnitViewHolder holder;
            // A recycled view brings its holder from its tag; the TextView is still re-found on
            // each call.
            if (convertView == null) {
                holder = new UnitViewHolder();
                convertView = inflater.inflate(R.layout.unit, null);
                convertView.setTag(holder);
            }
            else {
                holder = (UnitViewHolder)convertView.getTag();
            }
            holder.unitTv = (TextView)convertView.findViewById(R.id.unit);

            CardBean cb = mlist.get(position);
            String status = cb.getState();
            if (status.equals(UNANSWER_UNMARK)) {
                holder.unitTv.setBackgroundResource(R.drawable.unanswered);
                holder.unitTv.setTextColor(Color.parseColor("#117070"));
            }
            else if (status.equals(ANSWERED_UNMARK)) {
                holder.unitTv.setBackgroundResource(R.drawable.selector_answer);
                holder.unitTv.setTextColor(Color.WHITE);
            }
            else if (status.equals(UNANSWER_MARKED)) {
                holder.unitTv.setBackgroundResource(R.drawable.unmark);
                holder.unitTv.setTextColor(Color.parseColor("#117070"));
            }
            else if (status.equals(ANSWERED_MARKED)) {
                // Uses a different drawable from the offline card for an answered, marked
                // question.
                holder.unitTv.setBackgroundResource(R.drawable.marked_pressed);
                holder.unitTv.setTextColor(Color.WHITE);
            }
            // The label restarts at 1 in each type's grid, while the tag keeps the bean's question
            // number, so the two can differ.
            holder.unitTv.setText("" + (position + 1));
            // Stored as an Integer so onItemClick can cast and unbox it without parsing.
            holder.unitTv.setTag(Integer.valueOf(cb.getQuestionNum()));

            return convertView;
        }

    }

    class UnitViewHolder {
        TextView unitTv;
    }

}
