/*
 * Shows a bottom panel listing the papers and books passed in the intent, lets the user pick which
 * to include, and returns the choice to the caller through setResult. PrintListAdapter keeps a
 * null header at position 0 and a map from adapter position to selected bean. Every selection
 * change goes through refleshPrice, which updates the button, the select-all box and a server
 * price quote. Confirming with everything selected returns at once, while a partial selection is
 * first posted to the PackageChoose endpoint. Opening and closing slide the panel and fade the
 * backdrop, and the activity finishes only when the closing slide ends.
 */
package com.alrovia;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.PaperPrintBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectListActivity extends BasePermissionActivity {

    private Activity mContext;
    private ArrayList<PaperPrintBean> books;
    private ArrayList<PaperPrintBean> papers;
    private String ebookId;
    private PrintListAdapter adapter;
    private TranslateAnimation mShowBottom;
    private TranslateAnimation mHiddenBottom;
    private RelativeLayout parent_View;
    /**
     * True while the closing slide runs, so Exist does not start it a second time.
     */
    private boolean animaFlag;
    private TextView tv_price_list;
    private RecyclerView rv_print_list;
    private RelativeLayout root_View;
    private CheckBox cb_select_all;
    private TextView btn_sure;
    private MyProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        setContentView(R.layout.activity_select_list_buy);
        // Both lists may be absent; the adapter then simply leaves out the missing group.
        books = (ArrayList<PaperPrintBean>) getIntent().getSerializableExtra("books");
        papers = (ArrayList<PaperPrintBean>) getIntent().getSerializableExtra("papers");
        ebookId = getIntent().getStringExtra("ebookId");

        View titleView = findViewById(R.id.top_view);
        TextView topTitle = (TextView) titleView.findViewById(R.id.top_title);
        topTitle.setText("下单确认");
        TextView tvTopRight = (TextView) findViewById(R.id.tv_top_right);
        tvTopRight.setVisibility(View.VISIBLE);
        tvTopRight.setText("关闭");
        tvTopRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Exist();
            }
        });
        titleView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

        // An empty listener makes the bottom bar consume taps so they do not fall through to
        // root_View, whose click closes the panel.
        findViewById(R.id.ll_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_price_list = (TextView) findViewById(R.id.tv_price_list);
        cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
        // Starts checked because the adapter begins with every item selected.
        cb_select_all.setChecked(true);
        cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // getItemCount includes the header row, so all items are selected when the map
                    // holds count minus one; for 2 papers and 3 books the count is 6 and all means
                    // 5 entries. All selected clears the map, anything less selects everything.
                    boolean checked = adapter.chooseList.size() == adapter.getItemCount() - 1;
                    adapter.setAllCheck(!checked);
                }
            }
        });
        btn_sure = (TextView) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection the button does nothing; refleshPrice has already greyed
                // it out.
                if (adapter != null && adapter.chooseList.size() > 0) {
                    // A full selection needs no server call; only a partial one is registered with
                    // PackageChoose before returning.
                    boolean isAll = adapter.chooseList.size() == adapter.getItemCount() - 1;
                    if (!isAll) {
                        if(adapter.chooseList.size()>0) {
                            // The partial form includes bookName for plat "-1" and "-3", unlike
                            // the string used for price quotes and full selections.
                            final String chooseList = getChooseStrNew(adapter.chooseList);
                            pd = pd.show(mContext, "正在生成订单...", true, null);
                            Map<String, String> params = new HashMap<>();
                            params.put("ebookId", ebookId);
                            params.put("userId", SharedUtil.getFriendId(mContext));
                            params.put("chooseBooks", chooseList);
                            // Token is the 32-character MD5 of "Choose_", the user id, "_", the
                            // ebook id and a fixed suffix, upper-cased.
                            params.put("token",
                                    MD5Util.md5To32("Choose_" + SharedUtil.getFriendId(mContext) + "_" + ebookId + "_YOUR_TOKEN_SALT").toUpperCase());
                            PostResquest.LogURL("", URL.PackageChoose, params, "");
                            PostResquest request = new PostResquest(params, Request.Method.POST, URL.PackageChoose,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                                String json = NetUtil.JSONTokener(response);
                                                JSONObject object = new JSONObject(json);
                                                // Only result 1 returns the selection and closes;
                                                // any other reply just drops the dialog and leaves
                                                // the panel open for another try.
                                                if (object.has("result") && object.getInt("result") == 1) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("isAll", false);
                                                    intent.putExtra("chooseList", chooseList);
                                                    mContext.setResult(RESULT_OK, intent);
                                                    mContext.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                            }
                            );
                            SCApplication.mQueue.add(request);
                        }
                    } else {
                        // Full selection returns isAll true with the plain bookId_plat_isPrint
                        // list straight away.
                        Intent intent = new Intent();
                        intent.putExtra("isAll", isAll);
                        intent.putExtra("chooseList", getChooseStr(adapter.chooseList));
                        mContext.setResult(RESULT_OK, intent);
                        mContext.finish();
                    }
                }
            }
        });

        rv_print_list = (RecyclerView) findViewById(R.id.rv_print_list);
        ((SimpleItemAnimator) rv_print_list.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_print_list.setLayoutManager(manager);
        adapter = new PrintListAdapter(papers, books);
        rv_print_list.setAdapter(adapter);
        // Prices the initial full selection as soon as the list is shown.
        refleshPrice(adapter.chooseList);

        root_View = (RelativeLayout) findViewById(R.id.root_View);
        parent_View = (RelativeLayout) findViewById(R.id.parent_View);
        // Consumes taps on the panel itself so only taps on the dimmed area around it reach
        // root_View.
        parent_View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        // Slides the panel from its own position down by its full height, then finishes the
        // activity when the slide ends.
        mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animaFlag = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animaFlag = false;
                SelectListActivity.this.finish();
                // Zero transitions stop the system exit animation from playing on top of the
                // finished slide.
                mContext.overridePendingTransition(0, 0);
            }
        });
        mHiddenBottom.setDuration(350);
        // Keeps the panel at its slid-out position until finish takes effect, so it does not jump
        // back into view.
        mHiddenBottom.setFillAfter(true);
        // The opening slide brings the panel up from one full height below its place.
        mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The backdrop close handler is set only after the opening slide ends, so an early
                // tap cannot start the exit mid-entry.
                root_View.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Exist();
                    }
                });
            }
        });
        mShowBottom.setDuration(350);
        parent_View.startAnimation(mShowBottom);
        // Fades the backdrop from transparent to half-transparent over the same 350 ms as the
        // slide; Exist runs the reverse fade.
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(root_View, "backgroundColor", mContext.getResources().getColor(R.color.transparent),
                mContext.getResources().getColor(R.color.half_transparent));
        colorAnimation.setDuration(350);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.start();
    }

    @Override
    public void onBackPressed() {
        Exist();
    }

    private void Exist() {
        // Ignored while the closing slide is running, so repeated back presses or close taps do
        // not restart it.
        if (!animaFlag) {
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(root_View, "backgroundColor", mContext.getResources().getColor(R.color.half_transparent),
                    mContext.getResources().getColor(R.color.transparent));
            colorAnimation.setDuration(350);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            parent_View.startAnimation(mHiddenBottom);
        }
    }

    /**
     * Central refresh after any selection change: sets the button look and count, keeps the
     * select-all box in step and asks the server for a price.
     */
    private void refleshPrice(Map<Integer, PaperPrintBean> chooseList) {
        try {
            // Cancels price requests still in flight under the same tag set below, so a slow reply
            // for an older selection cannot overwrite the newest price.
            SCApplication.mQueue.cancelAll(rv_print_list);
            // An empty selection shows the red prompt, greys the button and clears select-all, and
            // sends no price request.
            if (chooseList.size() == 0) {
                tv_price_list.setText(Html.fromHtml("<font color=\"#F02929\">请至少选1种</font>"));
                btn_sure.setBackgroundResource(R.drawable.bg_corner_999999);
                cb_select_all.setChecked(false);
                btn_sure.setText("确认");
            } else {
                btn_sure.setBackgroundResource(R.drawable.bg_corner_f98079);
                btn_sure.setText("确认(" + chooseList.size() + ")");
                // Same count-minus-header rule as the select-all click; for 5 items, 5 entries
                // checks the box and 4 clears it.
                if (chooseList.size() == adapter.getItemCount() - 1) {
                    cb_select_all.setChecked(true);
                } else {
                    cb_select_all.setChecked(false);
                }

                Map<String, String> params = new HashMap<>();
                params.put("ebookId", ebookId);
                params.put("chooseBooks", getChooseStr(chooseList));
                PostResquest request = new PostResquest(params, Request.Method.POST, URL.ChoosePrice, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String json = NetUtil.JSONTokener(response);
                            JSONObject object = new JSONObject(json);
                            // The price text changes only when chooseFee is present; error replies
                            // are ignored since no error listener is given.
                            if (object.has("chooseFee")) {
                                double printTotalFee = object.getDouble("chooseFee");
                                tv_price_list.setText(Html.fromHtml("价格：<font size=\"20\" color=\"#F02929\">¥" + printTotalFee + "</font>"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
                request.setTag(rv_print_list);
                SCApplication.mQueue.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Joins each selected bean as bookId_plat_isPrint, with bookName appended for plat "-1" and
     * "-3", separated by full-width commas and without a trailing one. For beans (12, "-1", "1",
     * "A") and (34, "2", "0") the result is "12_-1_1_A，34_2_0". An empty map gives an empty
     * string.
     */
    private String getChooseStrNew(Map<Integer, PaperPrintBean> chooseList) {
        String chooseStr = "";
        for (Map.Entry<Integer, PaperPrintBean> entry : chooseList.entrySet()) {
            PaperPrintBean bean = entry.getValue();
            if ("-1".equals(bean.plat) || "-3".equals(bean.plat)) {
                chooseStr += bean.bookId + "_" + bean.plat + "_" + bean.isPrint + "_" + bean.bookName + "\uFF0C";
            } else {
                chooseStr += bean.bookId + "_" + bean.plat + "_" + bean.isPrint + "\uFF0C";
            }
        }
        // Each entry adds a full-width comma after itself, so the last one is cut off here.
        if (chooseStr.endsWith("\uFF0C")) {
            chooseStr = chooseStr.substring(0, chooseStr.length() - 1);
        }
        return chooseStr;
    }
    /**
     * Joins each selected bean as bookId_plat_isPrint with full-width commas and no trailing
     * comma; for (12, "-1", "1") and (34, "2", "0") this gives "12_-1_1，34_2_0". Map order is the
     * HashMap's, not list order.
     */
    private String getChooseStr(Map<Integer, PaperPrintBean> chooseList) {
        String chooseStr = "";
        for (Map.Entry<Integer, PaperPrintBean> entry : chooseList.entrySet()) {
            PaperPrintBean bean = entry.getValue();
            if ("-1".equals(bean.plat) || "-3".equals(bean.plat)) {
                chooseStr += bean.bookId + "_" + bean.plat + "_" + bean.isPrint + "\uFF0C";
            } else {
                chooseStr += bean.bookId + "_" + bean.plat + "_" + bean.isPrint + "\uFF0C";
            }
        }
        if (chooseStr.endsWith("\uFF0C")) {
            chooseStr = chooseStr.substring(0, chooseStr.length() - 1);
        }
        return chooseStr;
    }


    /**
     * Rows are a header at position 0, then the papers, then the books. chooseList keys are
     * adapter positions, so a row's position both finds and toggles its entry.
     */
    private class PrintListAdapter extends RecyclerView.Adapter {
        private ArrayList<PaperPrintBean> mList = new ArrayList<>();
        private Map<Integer, PaperPrintBean> chooseList;

        public PrintListAdapter(ArrayList<PaperPrintBean> papers, ArrayList<PaperPrintBean> books) {
            // The null placeholder becomes the header row; getItemViewType turns it into type -1.
            mList.add(0, null);
            if (papers != null) {
                mList.addAll(papers);
            }
            if (books != null) {
                mList.addAll(books);
            }
            // Every non-null row starts selected, keyed by its position.
            chooseList = new HashMap<>();
            for (int i = 0; i < mList.size(); i++) {
                PaperPrintBean bean = mList.get(i);
                if (bean != null) {
                    chooseList.put(i, bean);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mList.get(position) == null) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_paper_print_info, parent, false);
            // The item layout is replaced by the header layout for type -1; the header holder gets
            // no view fields.
            if (viewType == -1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.head_paper_print_info, parent, false);
            }
            return new MyViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final MyViewHolder myHolder = (MyViewHolder) holder;
                final PaperPrintBean bean = mList.get(position);
                // Only type 0 rows are bound; the header holder has no views to fill.
                if (getItemViewType(position) == 0) {
                    if (bean != null) {
                        // The checkbox mirrors chooseList, so rebinding after a toggle shows the
                        // new state.
                        if (chooseList.get(position) == null) {
                            myHolder.cb_select_item.setChecked(false);
                        } else {
                            myHolder.cb_select_item.setChecked(true);
                        }
                        // Rows without a page count get one of two labels and pricing notes,
                        // chosen by plat "2"; rows with a page count get the paper label.
                        if (TextUtils.isEmpty(bean.page)) {
                            if ("2".equals(bean.plat)) {
                                myHolder.item_info.setText("按7.5折计价");
                                myHolder.item_title.setText(Html.fromHtml("<font color=\"#F02929\">[教材图书]</font>" + ToolsUtil.ToDBC(bean.bookName)));
                            } else {
                                myHolder.item_info.setText("按5折计价");
                                myHolder.item_title.setText(Html.fromHtml("<font color=\"#F02929\">[教辅图书]</font>" + ToolsUtil.ToDBC(bean.bookName)));
                            }
                        } else {
                            if ("-1".equals(bean.plat) || "-3".equals(bean.plat)) {
                                // Held views are reused, so the info line is collapsed here and
                                // given back its 50dp height in the other branch; skipping either
                                // would carry a stale height into recycled rows.
                                myHolder.item_info.setMaxHeight(1);
                                myHolder.item_info.setText("");
                            } else {
                                myHolder.item_info.setText("约" + bean.page + "页");
                                myHolder.item_info.setMaxHeight(DensityUtil.dip2px(mContext, 50));
                            }
                            myHolder.item_title.setText(Html.fromHtml("<font color=\"#F02929\">[纸质书]</font>" + ToolsUtil.ToDBC(bean.bookName)));
                        }
                    }
                    // A tap on the checkbox is forwarded to the row, so both go through the same
                    // toggle logic.
                    myHolder.cb_select_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myHolder.rl_item.performClick();
                        }
                    });
                    myHolder.rl_item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Toggles this position in the map, rebinds the row to update its
                            // checkbox, and refreshes the price and button.
                            if (chooseList.get(position) == null) {
                                chooseList.put(position, bean);
                            } else {
                                chooseList.remove(position);
                            }
                            notifyItemChanged(position);
                            refleshPrice(chooseList);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * true puts every non-null row back under its position; false clears the map. Both rebind
         * all rows and refresh the price, which for an empty map shows the prompt.
         */
        public void setAllCheck(boolean isAll) {
            if (isAll) {
                for (int i = 0; i < mList.size(); i++) {
                    PaperPrintBean bean = mList.get(i);
                    if (bean != null)
                        chooseList.put(i, bean);
                }
            } else {
                chooseList.clear();
            }
            notifyDataSetChanged();
            refleshPrice(chooseList);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private CheckBox cb_select_item;
            private TextView item_info;
            private TextView item_title;
            private View rl_item;

            public MyViewHolder(View itemView, int type) {
                super(itemView);
                // Views are looked up only for item rows; in a header holder these fields stay
                // null.
                if (type == 0) {
                    rl_item = itemView.findViewById(R.id.rl_item);
                    cb_select_item = (CheckBox) itemView.findViewById(R.id.cb_select_item);
                    item_title = (TextView) itemView.findViewById(R.id.item_title);
                    item_info = (TextView) itemView.findViewById(R.id.item_info);
                }
            }
        }
    }
}
