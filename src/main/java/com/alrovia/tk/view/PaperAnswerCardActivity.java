/*
 * Shows an answer card for a paper: question-number grids grouped under node titles, plus a legend
 * and an optional submit button whose visibility depends on the mode extra. onCreate reads the
 * cached node and question lists, the purchase flag, the mode and the display settings, then
 * initView styles the static layout. The grids themselves are built once by createViews after the
 * window first gains focus. The activity finishes with RESULT_OK in two ways: a cell tap puts an
 * "index" extra holding the question's position in the whole cached question list, while
 * confirming submission returns an intent without it.
 */
package com.alrovia.tk.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.util.ActivityBrightManager;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.view.NoScrollGridView;

import java.util.List;

/**
 * 答题卡
 */
public class PaperAnswerCardActivity extends TKBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Set in onCreate when setInfo[2] equals 6, and drives the dark colors and night drawables in
     * initView, createViews and each UnitAdapter.
     */
    private boolean Night_Mode = false;// 夜间模式
    private boolean autoBrightness = false;// 是否自动调节亮度
    LayoutInflater inflater;
    List<PaperNodeBean> nodeList;
    /**
     * Flat list of every question in the paper; createViews cuts it into one slice per node, and
     * the submit check scans all of it.
     */
    private List<PaperNodeQuestionBean> questionList;
    private String mode;
    private String isTkBuy;//是否购买
    private Dialog alert;//弹出对话框
    private LinearLayout holderLinear;//题号网格的容器
    /**
     * Index 2 selects night mode and index 3 is passed to ActivityBrightManager.setBrightness.
     */
    protected int[] setInfo;//获取初始系统设置
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("test","onAnswerCardClick: ");
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_anwsercard);
            inflater = LayoutInflater.from(this);
            // Both lists come from Preferences rather than the intent, and the question list must
            // hold each node's questions consecutively in node order, because createViews slices
            // it by running count.
            nodeList = Preferences.getNodeListCache(this);
            questionList = Preferences.getQuestionListCache(this);
            isTkBuy = getIntent().getStringExtra("isTkBuy");//是否购买
            mode = getIntent().getStringExtra("mode");//模式
            // Switching on a null String throws NullPointerException, so a missing mode extra
            // becomes empty and initView takes its default branch.
            if (TextUtils.isEmpty(mode)) mode = "";
            setInfo = Preferences.getSetInfo(this);
            if (setInfo[2]== 6) Night_Mode = true;
            // Any exception during setup is only printed, leaving the activity open with whatever
            // was set before it.
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // The tag stays null until createViews finishes and sets it, so later focus changes do
            // not append a second copy of the grids; if createViews throws before that point, the
            // next focus gain runs it again.
            if (holderLinear.getTag() == null && hasFocus) {
                // Posting queues the build on the UI thread, so it runs after this focus callback
                // returns.
                holderLinear.post(new Runnable() {
                    @Override
                    public void run() {
                        createViews();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        try {
            RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
            View navbar = findViewById(R.id.navbar);
            TextView top_title = (TextView) findViewById(R.id.top_title);
            top_title.setVisibility(View.VISIBLE);
            top_title.setText("答题卡");

            navbar.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

            ImageView iv_top_left = (ImageView) navbar
                    .findViewById(R.id.iv_top_left);
            iv_top_left.setVisibility(View.VISIBLE);
            iv_top_left.setOnClickListener(this);

            if (Night_Mode) {
                main_layout.setBackgroundColor(0xff13191d);
                navbar.setBackgroundColor(0xff101418);
                top_title.setTextColor(0xff3e6e9c);
                navbar.findViewById(R.id.bottomView).setBackgroundColor(0xff13171b);
                iv_top_left.setImageResource(R.drawable.epub_back_new_night);
                iv_top_left.setPadding(
                        DensityUtil.dip2px(this, 6),
                        DensityUtil.dip2px(this, 8),
                        DensityUtil.dip2px(this, 6),
                        DensityUtil.dip2px(this, 8));
                ((TextView)findViewById(R.id.tv_answered_y)).setTextColor(0xff666666);
                ((TextView)findViewById(R.id.tv_answered_n)).setTextColor(0xff666666);
                ((TextView)findViewById(R.id.tv_unanswered)).setTextColor(0xff666666);
                ((TextView)findViewById(R.id.tv_marked)).setTextColor(0xff666666);
                ((TextView)findViewById(R.id.tv_main_answered)).setTextColor(0xff666666);
                ((TextView)findViewById(R.id.tv_main)).setTextColor(0xff666666);
            }
            holderLinear = (LinearLayout) findViewById(R.id.card_holder_linear);
            findViewById(R.id.tv_submit)
                    .setOnClickListener(this);
            // Exam mode shows the answered legend and the submit button but hides the right and
            // wrong legend entries, remember mode hides the bottom bar, and every other mode,
            // including an empty one, shows the plain answered legend.
            switch (mode) {
                case "exam"://测试
                    findViewById(R.id.ll_answered).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_answered_y).setVisibility(View.GONE);
                    findViewById(R.id.ll_answered_n).setVisibility(View.GONE);
                    break;
                case "remember"://背题
                    findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                    break;
                default:
                    findViewById(R.id.ll_main_answered).setVisibility(View.VISIBLE);
                    break;
            }
            findViewById(R.id.iv_answered_y).setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_y_night : R.drawable.ic_question_answered_y);
            findViewById(R.id.iv_answered_n).setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_n_night : R.drawable.ic_question_answered_n);
            findViewById(R.id.iv_main_answered).setBackgroundResource(Night_Mode ? R.drawable.ic_question_answered_night : R.drawable.ic_question_answered);
            findViewById(R.id.iv_unanswered).setBackgroundResource(Night_Mode ? R.drawable.ic_question_un_answered_night : R.drawable.ic_question_un_answered);
            findViewById(R.id.iv_answered).setBackgroundResource(!Night_Mode ? R.drawable.ic_question_answered_y : R.drawable.ic_question_answered_y_night);
            if (Night_Mode) {
                findViewById(R.id.iv_marked).setBackgroundResource(R.drawable.ic_question_mark_night);
            }
            ActivityBrightManager.setBrightness(this, setInfo[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createViews() {
        try {
            // Columns are how many 55dp cells fit after 32dp of side space, using integer
            // division; for example, if 32dp and 55dp come to 96px and 165px on a 1080px-wide
            // screen, (1080 - 96) / 165 gives 5 columns.
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;
            int space = DensityUtil.dip2px(this, 32);
            int cellWidth = DensityUtil.dip2px(this, 55);
            int columnNumber = (deviceWidth - space) / cellWidth;

            // posi is the running count of questions already placed, which serves both as the
            // start of the next slice and as the offset the adapter adds to each cell's tag.
            int posi = 0;
            for (int i = 0; i < nodeList.size(); i++) {
                PaperNodeBean paperNodeBean = nodeList.get(i);
                if (paperNodeBean != null) {
                    String paperNodeDesc = paperNodeBean.getPaperNodeDesc();
                    String paperNodeName = paperNodeBean.getPaperNodeName();
                    TextView titleView = new TextView(this);
                    // The title is the node's list order in Chinese numerals, a separator, the
                    // name and, if present, the description in brackets; Html.fromHtml lets markup
                    // in these strings render.
                    if (TextUtils.isEmpty(paperNodeDesc)) {
                        titleView.setText(Html.fromHtml(StringUtils.arabNum2Chinese(paperNodeBean.getListOrder()) + "、" + paperNodeName));
                    } else {
                        titleView.setText(Html.fromHtml(StringUtils.arabNum2Chinese(paperNodeBean.getListOrder()) + "、" + paperNodeName + "(" + paperNodeDesc + ")"));
                    }
                    titleView.setPadding(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10));
                    if (Night_Mode) titleView.setTextColor(0xff666666);

                    NoScrollGridView gridView = (NoScrollGridView) inflater.inflate(R.layout.my_grid_view, null);
                    gridView.setNumColumns(columnNumber);
                    // Nodes without questions add neither a title nor a grid and leave posi
                    // unchanged. Example: a node with 5 questions gets slice [0, 5) with start 0,
                    // and a following node with 3 gets [5, 8) with start 5, so its second cell is
                    // tagged 6.
                    if (paperNodeBean.getQuestionList() != null && paperNodeBean.getQuestionList().size() > 0) {
                        List<PaperNodeQuestionBean> tempSub = questionList.subList(posi, paperNodeBean.getQuestionList().size() + posi);
                        UnitAdapter adapter = new UnitAdapter(this,tempSub, posi, Night_Mode, mode);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(this);
                        gridView.setPadding(0, 0, 0, DensityUtil.dip2px(this, 8));
                        posi = posi + paperNodeBean.getQuestionList().size();
                        holderLinear.addView(titleView);
                        holderLinear.addView(gridView);
                    }
                }
            }
            // A fixed 20dp blank view adds space below the last grid, and the tag set after it
            // marks the build as done for onWindowFocusChanged.
            View lastView = new View(this);
            lastView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 20)));
            holderLinear.addView(lastView);
            holderLinear.setTag(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                finish();
                break;
            case R.id.tv_submit:
                // Submission requires the purchase flag to be exactly "1" and a network
                // connection; if either check fails, a toast is shown and the card stays open.
                if(!"1".equals(isTkBuy)){//未购买无法去交卷
                    DialogUtil.showToast(this,"交卷功能需购买才能使用，请先购买！");
                    return;
                }
                if (!HttpUtil.checkNet(PaperAnswerCardActivity.this)) {
                    DialogUtil.showToast(PaperAnswerCardActivity.this,"交卷功能需联网才能使用，请联网后交卷！");
                    return;
                }
                // Only objective questions count toward completion: one in state "0" or "2" makes
                // the prompt mention unfinished work, while subjective ones are skipped. Either
                // way the user can still confirm.
                boolean isFinish = true;
                for(PaperNodeQuestionBean pnqb : questionList){
                    if(Constants.isObject(pnqb.getQuestionBaseTypeCode())){//客观题 作答状态
                        if("0".equals(pnqb.getState()) || "2".equals(pnqb.getState())){//没答完 未答/已标记
                            isFinish = false;
                            break;
                        }
                    }
                }
                // Confirming returns RESULT_OK with no index extra, which is how this result
                // differs from a cell tap's result.
                alert = DialogUtil.showAlert(this, "温馨提示", (isFinish ? "" : "您还有题目没有做完,") + "确认交卷吗？",
                        "交卷", "取消", new View.OnClickListener() {// 交卷
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, new View.OnClickListener() {// 取消
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The cell's view holder carries the absolute question index that UnitAdapter stored
            // as the unitTv tag; the grid-local position argument is not used.
            UnitAdapter.UnitViewHolder holder = (UnitAdapter.UnitViewHolder) view.getTag();
            int index = 0;
            // If the tag is missing or is not an Integer, the exception is swallowed and index
            // stays 0, and a negative value is clamped to 0 below, so any index put in the result
            // is non-negative.
            try {
                index = (int) holder.unitTv.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (index < 0) index = 0;
            Intent intent = new Intent();
            intent.putExtra("index", index);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
