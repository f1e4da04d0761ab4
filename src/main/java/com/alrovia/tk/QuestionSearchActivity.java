/*
 * Searches the questions of one question set by keyword and lists the matches with the keyword
 * highlighted. When the set has been downloaded and its local database opens, the search runs
 * against that database on a background task; otherwise it queries a paged server endpoint through
 * Volley. searchKeyWord runs the first search and records the keyword in history, and addMore
 * fetches later pages when LoadMoreAdapter asks. Both paths fill QuestionSearchResultAdapter,
 * which renders question HTML through Jsoup highlighting and Html.fromHtml with images from disk
 * or network. The fields helper, keyword, totalPage and the shared bundle are set by searches and
 * read when a result, or the whole result set, is opened in another activity.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.LoadMoreAdapter;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.view.OffSearchPaperActivity;
import com.alrovia.tk.view.OnSearchPaperActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class QuestionSearchActivity extends BasePermissionActivity {

    private Activity mContext;
    /**
     * Non-null after a search only if DownloadDBHelper could be built for this set. Its null-ness
     * also chooses the offline or online viewer when a result is opened, so it stays null until
     * the first search.
     */
    DownloadDBHelper helper = null;
    private String questionID;
    private Bundle bundle;
    private EditText searchText;
    private MyProgressDialog pd;
    /**
     * Cleared when a first-page search starts and set back on results, on no results, on a network
     * error, or when the progress dialog is cancelled.
     */
    private boolean searchAvail = true;//是否可以搜索  一次只能搜索一个

    private RecyclerView tk_search_result;
    private LoadMoreAdapter mAdapter;
    /**
     * Updated only when a search returns results, so a search with no matches keeps the previous
     * keyword. addMore sends it for later pages, and selectHtml highlights it.
     */
    private String keyword;
    /**
     * Local download folder of this question set; image sources without "http" are resolved
     * against it.
     */
    private String questionDir;

    /**
     * Placeholder shown at 64x64 while an image is still loading.
     */
    private Bitmap imagebip;
    /**
     * Page count from the first online page; passed to OnSearchPaperActivity. Later pages read
     * their own local copy and leave this field alone.
     */
    private int totalPage;

    private ImageLoader mImageLoader;
    private DisplayImageOptions options2;
    private int keyColor = Color.parseColor("#ff3e3e");
    /**
     * Screen width in pixels; getHtmlDrawable uses it to cap image width.
     */
    private int width;

    private View ll_result_none;
    private View v_search_history;
    private RecyclerView gv_history;

    private HistoryAdapter historyAdapter;
    private TextView tv_result_count;
    private View ll_result_info;
    private View img_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        mImageLoader = ImageLoader.getInstance();
        width = ToolsUtil.getScreenPixels(mContext)[0];
        // No memory cache, disk cache on, no placeholder images. Used only for the background
        // loadImage in setHtmlText, so the result lands on disk for the next lookup.
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(false)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
        imagebip = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.empty_photo);
        // The launching intent must carry a "questionID" extra. This same Bundle is later changed
        // and passed on to the result activities, so keys put on one launch stay for the next.
        bundle = this.getIntent().getExtras();
        questionID = bundle.getString("questionID");
        // The history key and the local image folder both derive from questionID.
        questionDir = StorageUtil.getTkDownloadPath(mContext, questionID);

        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyWord();
                    return true;
                }
                return false;
            }
        });
        // Toggles the clear button and the history panel as the text changes.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    v_search_history.setVisibility(View.GONE);
                } else {
                    // With an empty field, history shows only if the adapter has entries; a blank
                    // padding entry counts too.
                    if (historyAdapter.getItemCount() > 0) {
                        v_search_history.setVisibility(View.VISIBLE);
                    } else {
                        v_search_history.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Focus and the soft keyboard are requested 200 ms later from the view's queue rather than
        // directly during onCreate.
        searchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchText.setFocusable(true);
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();
                ToolsUtil.showSoftKeyboard(mContext, searchText);
            }
        }, 200);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyWord();
            }
        });

        TextView cancelSearch = (TextView) findViewById(R.id.cancelSearch);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ToolsUtil.hideSoftKeyboard(mContext, searchText);
                mContext.finish();
            }
        });

        ll_result_info = findViewById(R.id.ll_result_info);
        tv_result_count = findViewById(R.id.tv_result_count);
        // Opens the whole current result set. The offline viewer is used when helper is set;
        // otherwise the online viewer also gets the paging state so it can keep loading pages.
        findViewById(R.id.ll_result_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    if (helper != null) {
                        intent.setClass(mContext, OffSearchPaperActivity.class);
                    } else {
                        // pageIndex is -1 once paging has ended, as set by searchKeyWord and
                        // addMore.
                        bundle.putInt("pageIndex", mAdapter.pageIndex);
                        bundle.putInt("pageCount", totalPage);
                        bundle.putString("keyWord", keyword);
                        intent.setClass(mContext, OnSearchPaperActivity.class);
                    }
                    // The result list goes through Preferences rather than the intent; the viewer
                    // is expected to read it from there.
                    Preferences.setSearchQuestionCache(mContext, ((QuestionSearchResultAdapter) mAdapter
                            .adapter).mList);
                    // The current time gives each launch a distinct paper id; isAll marks the full
                    // set, as opposed to the single question an item tap opens.
                    bundle.putString("paperID", System.currentTimeMillis() + "");
                    bundle.putBoolean("isAll", true);
                    intent.putExtra("bundle", bundle);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ll_result_none = findViewById(R.id.ll_result_none);
        tk_search_result = findViewById(R.id.tk_search_result);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tk_search_result.setLayoutManager(linearLayoutManager);
        // The inner adapter starts empty and is wrapped by LoadMoreAdapter, which holds pageIndex
        // and isRequestLoading. The listener below converts the untyped lists LoadMoreAdapter
        // passes into calls on the inner adapter.
        QuestionSearchResultAdapter questionSearchResultAdapter = new QuestionSearchResultAdapter(new ArrayList<PaperNodeQuestionBean>());
        mAdapter = new LoadMoreAdapter(mContext, questionSearchResultAdapter);
        mAdapter.setAdapterListener(tk_search_result, new LoadMoreAdapter.MyLoadMoreListener() {
            @Override
            public void loadMoreData(int index) {
                // The index argument is ignored; addMore works out the next page from
                // mAdapter.pageIndex.
                addMore();
            }

            @Override
            public void setList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof QuestionSearchResultAdapter) {
                    ((QuestionSearchResultAdapter) adapter).setList((ArrayList<PaperNodeQuestionBean>) list);
                }
            }

            @Override
            public void addList(RecyclerView.Adapter adapter, Object list) {
                if (adapter instanceof QuestionSearchResultAdapter) {
                    ((QuestionSearchResultAdapter) adapter).addList((ArrayList<PaperNodeQuestionBean>) list);
                }
            }
        });

        img_delete = findViewById(R.id.img_delete);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setText("");
                searchText.requestFocus();
                ToolsUtil.showSoftKeyboard(mContext, searchText);
            }
        });

        v_search_history = findViewById(R.id.v_search_history);
        findViewById(R.id.iv_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same "tk" + questionID key that searchKeyWord saves under, so only this
                // set's history is cleared.
                SharedUtil.deleteAllKeyword(mContext, "tk" + questionID);
                historyAdapter.setList(new ArrayList<String>());

                v_search_history.setVisibility(View.GONE);
            }
        });
        gv_history = findViewById(R.id.gv_history);

        // Two columns; HistoryAdapter pads its list to an even count to fill the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gv_history.setLayoutManager(gridLayoutManager);
        List<String> mList = SharedUtil.getKeyWordList(mContext, "tk" + questionID);
        // At most the first 10 stored keywords are shown; for example 7 stored entries become 8
        // after HistoryAdapter adds a blank one.
        if (mList.size() > 10) {
            mList = mList.subList(0, 10);
        }
        historyAdapter = new HistoryAdapter(mList);
        gv_history.setAdapter(historyAdapter);

        // Shows or hides history 100 ms later, once the adapter has been set on the grid.
        gv_history.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (historyAdapter.getItemCount() > 0) {
                    v_search_history.setVisibility(View.VISIBLE);
                } else {
                    v_search_history.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    /**
     * Requests page pageIndex + 1 for the current keyword as a GET URL built from the params. On
     * success pageIndex moves forward and paging ends once it reaches totalPage. Example: after a
     * first page with 3 pages, pageIndex is 1; this call asks for page 2, pageIndex becomes 2, 3 >
     * 2 so loading continues; the next call asks for page 3, pageIndex becomes 3, and 3 <= 3 sets
     * it to -1.
     */
    private void addMore() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("questionPlanID", questionID);
            params.put("keyWord", keyword);
            params.put("pageSize", ToolsUtil.DEFAULT_PAGESIZE);
            params.put("pageIndex", String.valueOf(mAdapter.pageIndex + 1));

            String url = PostResquest.postToGet(URL.GetAllQuestinByKeyPlan, params);
            PostResquest request = new PostResquest(new HashMap<String, String>(), 1, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                response = NetUtil.JSONTokener(response);
                                mAdapter.pageIndex++;
                                // Falls back to 1 if the response lacks data.totalPage; with 1 the
                                // check below ends paging as soon as pageIndex is at least 1.
                                int totalPage = 1;
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    totalPage = jo.getJSONObject("data").getInt("totalPage");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A totalPage of 0 does not end paging here; it goes to
                                // checkAutoAddMore.
                                if (totalPage > 0 && totalPage <= mAdapter.pageIndex) {
                                    mAdapter.pageIndex = -1;
                                } else {
                                    mAdapter.checkAutoAddMore();
                                }

                                // Numbering continues from the last shown item's order plus one,
                                // so question numbers run on across pages; for a compose question
                                // the parent's order is used.
                                ArrayList<PaperNodeQuestionBean> mList = ParserJson.GetAllQuestinByKeyPlan(((QuestionSearchResultAdapter) mAdapter.adapter).getListOrder() + 1, questionID, response);

                                mAdapter.addList(mList);
                                mAdapter.isRequestLoading = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        mAdapter.isRequestLoading = false;
                        PostResquest.showError(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Tagged with searchText so cancelAll(searchText), from a new search or a cancelled
            // dialog, also drops pending page requests.
            request.setTag(searchText);
            SCApplication.mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores an empty or blank keyword. Otherwise it saves the keyword to history and refreshes
     * the history grid, tries to open the local database, and only then checks searchAvail. A tap
     * while a search runs therefore still updates history before being refused with a toast.
     */
    private void searchKeyWord() {
        try {
            final String keyWord = searchText.getText().toString().trim();
            if (keyWord.isEmpty()) {
                DialogUtil.showToast(mContext, "请填写关键词!");
                return;
            }
            v_search_history.setVisibility(View.GONE);

            SharedUtil.savaSearchKey(mContext, "tk" + questionID, keyWord);
            List<String> mList = SharedUtil.getKeyWordList(mContext, "tk" + questionID);
            if (mList.size() > 10) {
                mList = mList.subList(0, 10);
            }
            historyAdapter.setList(mList);

            try {
                // A constructor exception leaves helper null, which selects the online path and
                // the online viewer.
                helper = new DownloadDBHelper(this, questionID);
            } catch (Exception e) {
                helper = null;
            }

            if (!searchAvail) {
                DialogUtil.showToast(mContext, "正在搜索，请稍等!");
                return;
            }
            searchAvail = false;
            // show returns the dialog, which is kept in pd. Cancelling it drops tagged network
            // requests and allows a new search; a running local query is not stopped by this.
            pd = pd.show(mContext, "正在搜索...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SCApplication.mQueue.cancelAll(searchText);
                    searchAvail = true;
                }
            });

            pd.setCanceledOnTouchOutside(false);
            // The local search needs both an opened database and the set marked as downloaded;
            // otherwise the server is queried.
            if (helper != null && ToolsUtil.tkIsDownloaded(mContext, questionID)) {
                // The query runs on the data task manager's thread; its results go back to the UI
                // thread through runOnUiThread before any view is touched.
                TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                    @Override
                    public void execute() {
                        try {
                            final ArrayList<PaperNodeQuestionBean> list = helper.queryQuestionByKey(questionID, keyWord);

                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (list != null && list.size() > 0) {
                                        ll_result_none.setVisibility(View.GONE);
                                        // Local results come back all at once, so paging is turned
                                        // off with -1.
                                        mAdapter.pageIndex = -1;
                                        keyword = keyWord;
                                        mAdapter.setList(list);
                                        tk_search_result.scrollToPosition(0);
                                        ll_result_info.setVisibility(View.VISIBLE);
                                        // The count is the last item's number plus one, not the
                                        // list size, so a compose question counts once. Example:
                                        // two plain questions numbered 0 and 1 plus a compose
                                        // parent numbered 2 with four sub-items give a list of 6
                                        // and a count of 3.
                                        String countStr = "共搜索到" + (((QuestionSearchResultAdapter) mAdapter.adapter).getListOrder() + 1) + "道试题";
                                        tv_result_count.setText(countStr);
                                    } else {
                                        //搜索无结果
                                        ll_result_info.setVisibility(View.GONE);
                                        ll_result_none.setVisibility(View.VISIBLE);
                                        mAdapter.pageIndex = -1;
                                        mAdapter.setList(new ArrayList<PaperNodeQuestionBean>());
                                    }
                                    searchAvail = true;
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTaskNumChanged(int num) {
                    }
                });
            } else {
                // Drops any pending first-page or later-page request before a new first page is
                // sent.
                SCApplication.mQueue.cancelAll(searchText);
                Map<String, String> params = new HashMap<String, String>();
                params.put("questionPlanID", questionID);
                params.put("keyWord", keyWord);
                params.put("pageSize", ToolsUtil.DEFAULT_PAGESIZE);
                params.put("pageIndex", "1");
                String url = PostResquest.postToGet(URL.GetAllQuestinByKeyPlan, params);
                PostResquest.LogURL("", URL.GetAllQuestinByKeyPlan, params, "搜索试题");
                PostResquest request = new PostResquest(new HashMap<String, String>(), 1, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                response = NetUtil.JSONTokener(response);
                                // The first page numbers its questions from 0.
                                ArrayList<PaperNodeQuestionBean> mList = ParserJson.GetAllQuestinByKeyPlan(0, questionID, response);

                                if (mList != null && mList.size() > 0) {
                                    int count = 0;
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        // If parsing fails, totalPage keeps its previous value (0
                                        // before any search) and count stays 0.
                                        totalPage = jo.getJSONObject("data").getInt("totalPage");
                                        count = jo.getJSONObject("data").getInt("totalRecord");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // One page or fewer ends paging; otherwise pageIndex 1 records
                                    // the page just shown, and checkAutoAddMore lets
                                    // LoadMoreAdapter ask for page 2.
                                    if (totalPage <= 1) {
                                        mAdapter.pageIndex = -1;
                                    } else {
                                        mAdapter.pageIndex = 1;
                                        mAdapter.checkAutoAddMore();
                                    }

                                    ll_result_none.setVisibility(View.GONE);
                                    keyword = keyWord;
                                    mAdapter.setList(mList);
                                    tk_search_result.scrollToPosition(0);
                                    ll_result_info.setVisibility(View.VISIBLE);
                                    String countStr = "共搜索到" + count + "道试题";
                                    tv_result_count.setText(countStr);
                                } else {
                                    //搜索无结果
                                    ll_result_info.setVisibility(View.GONE);
                                    ll_result_none.setVisibility(View.VISIBLE);
                                    mAdapter.pageIndex = -1;
                                    mAdapter.setList(new ArrayList<PaperNodeQuestionBean>());
                                }
                                searchAvail = true;
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                pd.dismiss();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PostResquest.showError(mContext);
                        searchAvail = true;
                        pd.dismiss();
                    }
                });
                request.setTag(searchText);
                SCApplication.mQueue.add(request);
            }

            // The analytics event is sent right after the search starts, not when results arrive,
            // and only if the analytics interface was set up.
            if (SCApplication.JAnalyticsInterfaceinit) {
                HashMap<String, String> map = new HashMap<>();
                map.put("key", keyWord);
                ToolsUtil.addCountEvent(mContext, "tk_search", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the option block as HTML: the options are split on "|" and labelled A, B, C from
     * character 65 + i, joined with <br/>. Example: "x|y|z" gives "A． x<br/>B． y<br/>C． z". Judge
     * types always get the two fixed options, whatever the bean holds.
     */
    private String getSelectAnswer(PaperNodeQuestionBean bean) {
        String questionBaseTypeCode = bean.getQuestionBaseTypeCode();
        String selectAnswer = bean.getSelectAnswer();
        if (questionBaseTypeCode.equals("judge") || questionBaseTypeCode.equals("judge_correct")) {
            selectAnswer = "正确|错误";
        }
        String selectText = "";
        String[] selects = selectAnswer.split("\\|");
        for (int i = 0; i < selects.length; i++) {
            String select = (char) (65 + i) + "";
            selectText += (selectText.length() > 0 ? "<br/>" : "") + select + "． " + selects[i];
        }
        return selectText;
    }

    /**
     * Holds the result beans in display order. setList and addList only change the list and do not
     * call notify methods here.
     */
    private class QuestionSearchResultAdapter extends RecyclerView.Adapter {
        private ArrayList<PaperNodeQuestionBean> mList;

        public QuestionSearchResultAdapter(ArrayList<PaperNodeQuestionBean> mList) {
            this.mList = mList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_question_info, parent, false);
            return new MyViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                String pointName = "";
                final PaperNodeQuestionBean mQuestionBean = mList.get(position);
                // The node name is shown in grey inside square brackets before the question text.
                pointName = "<font color=#888888>[" + mQuestionBean.getPaperNodeName() + "]</font>";
                String content = (mQuestionBean.getListOrder() + 1) + "." + pointName + mQuestionBean.getQuestionContent();
                // For compose questions only the first sub-item (listOrder 0) shows the parent
                // stem, numbered composeListOrder + 1. Sub-items drop the node name, and the
                // divider appears only under the last sub-item, so a group reads as one block.
                if (mQuestionBean.isCompose()) {
                    if (mQuestionBean.getListOrder() == 0) {
                        myViewHolder.tv_content_parent.setVisibility(View.VISIBLE);
                        String strPerant = (mQuestionBean.getComposeListOrder() + 1) + "." + pointName + mQuestionBean.getComposeQuestionParent();
                        setHtmlText(myViewHolder.tv_content_parent, strPerant);
                    } else {
                        myViewHolder.tv_content_parent.setVisibility(View.GONE);
                    }
                    content = (mQuestionBean.getListOrder() + 1) + "." + mQuestionBean.getQuestionContent();
                    if (mQuestionBean.isComposeLast) {
                        myViewHolder.v_bottom_line.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolder.v_bottom_line.setVisibility(View.GONE);
                    }
                } else {
                    myViewHolder.tv_content_parent.setVisibility(View.GONE);
                    myViewHolder.v_bottom_line.setVisibility(View.VISIBLE);
                }
                setHtmlText(myViewHolder.tv_content, content);

                // This changes the bean itself: judge types get the two fixed options, and Y/N
                // answers become A/B. After the first bind no Y or N remains, so binding again
                // leaves the answer unchanged. The cached list passed to viewers holds the changed
                // beans.
                if (mQuestionBean.getQuestionBaseTypeCode().equals("judge") || mQuestionBean.getQuestionBaseTypeCode().equals("judge_correct")) {
                    mQuestionBean.setSelectAnswer("正确|错误");  // 选项
                    mQuestionBean.setStandarAnswer(mQuestionBean.getStandarAnswer().replace("Y", "A").replace("N", "B")); // 答案
                }

                if (TextUtils.isEmpty(mQuestionBean.getSelectAnswer())) {
                    myViewHolder.tv_select.setVisibility(View.GONE);
                } else {
                    String altBase = getSelectAnswer(mQuestionBean);
                    myViewHolder.tv_select.setVisibility(View.VISIBLE);
                    setHtmlText(myViewHolder.tv_select, altBase);
                }

                if (TextUtils.isEmpty(mQuestionBean.getStandarAnswer())) {
                    myViewHolder.tv_answer.setVisibility(View.GONE);
                } else {
                    myViewHolder.tv_answer.setVisibility(View.VISIBLE);
                    setHtmlText(myViewHolder.tv_answer, "正确答案：" + mQuestionBean.getStandarAnswer());
                }

                // Analysis is hidden when empty or when it holds the fixed placeholder phrase.
                if (TextUtils.isEmpty(mQuestionBean.getQuestionAnalysis()) || mQuestionBean.getQuestionAnalysis().contains("没有试题解析")) {
                    myViewHolder.tv_analysis.setVisibility(View.GONE);
                } else {
                    myViewHolder.tv_analysis.setVisibility(View.VISIBLE);
                    setHtmlText(myViewHolder.tv_analysis, "解析：" + mQuestionBean.getQuestionAnalysis());
                }

                // A plain question opens alone. A compose sub-item opens with all loaded sub-items
                // of the same parent, with "index" set to its listOrder so the viewer starts at
                // the tapped one. "index" is put only for compose items, so an earlier value stays
                // in the shared bundle otherwise.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            Intent intent = new Intent();
                            if (helper != null) {
                                intent.setClass(mContext, OffSearchPaperActivity.class);
                            } else {
                                intent.setClass(mContext, OnSearchPaperActivity.class);
                            }
                            ArrayList<PaperNodeQuestionBean> mList = new ArrayList<>();
                            if (mQuestionBean.isCompose()) {
                                bundle.putInt("index", mQuestionBean.getListOrder());
                                mList.addAll(getComposeList(mQuestionBean));
                            } else {
                                mList.add(mQuestionBean);
                            }
                            Preferences.setSearchQuestionCache(mContext, mList);
                            bundle.putString("paperID", System.currentTimeMillis() + "");
                            bundle.putBoolean("isAll", false);
                            intent.putExtra("bundle", bundle);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Collects, in list order, the loaded items whose PID matches the given question's, the
         * question itself included. Sub-items on pages not yet loaded are missing; a null PID
         * throws, is caught, and leaves the list empty.
         */
        private ArrayList<PaperNodeQuestionBean> getComposeList(PaperNodeQuestionBean question) {
            ArrayList<PaperNodeQuestionBean> mList = new ArrayList<>();
            try {
                String Pid = question.getPID();
                for (PaperNodeQuestionBean questionBean : this.mList) {
                    if (Pid.equals(questionBean.getPID())) {
                        mList.add(questionBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mList;
        }

        /**
         * Renders question HTML into the TextView, with keyword highlighting and inline images.
         */
        private void setHtmlText(final TextView question_content, String questionContent) {
            String value = selectHtml(questionContent);
            // Jsoup escapes the highlight tag that replaceHtml writes into text nodes. These
            // replacements turn "&lt;font ...&gt;" back into real markup, and they also unescape
            // entities already in the source before Html.fromHtml parses it.
            value = value.replace("&lt;", "<");
            value = value.replace("&gt;", ">");
            value = value.replace("&amp;", "&");
            value = value.replace("&quot;", "\"");
            value = value.replace("&apos;", "'");
            // The unhighlighted source is kept so that a re-render after an image load highlights
            // it once, not on top of earlier markup.
            final String oriHtml = questionContent;
            question_content.setText(Html.fromHtml(value, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    String value = source;
                    // Sources without "http" are taken as local files: only the file name is kept
                    // and looked up in this set's download folder.
                    if (!source.contains("http")) {
                        value = "file://" + questionDir + File.separator + ToolsUtil.getFileName(source);
                    }
                    Bitmap bitmap = ToolsUtil.getImageCache(mImageLoader, value, true, true);
                    // On a cache miss a placeholder is returned at once, and the image loads in
                    // the background. When it arrives the whole text is rendered again, so
                    // getDrawable runs once more for every image in it.
                    if (bitmap == null) {
                        // reload the text once the image is available
                        mImageLoader.loadImage(value, options2, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    setHtmlText(question_content, oriHtml);
                                }
                            }
                        });
                        Drawable drawable = new BitmapDrawable(imagebip);
                        drawable.setBounds(0, 0, 64, 64);
                        return drawable;
                    } else {
                        return getHtmlDrawable(bitmap);
                    }
                }
            }, null));
        }

        /**
         * Without a keyword the content is returned unchanged. Otherwise it is parsed into a Jsoup
         * document, highlighted, and the body's inner HTML is returned, so the parser may rewrite
         * the markup itself.
         */
        private String selectHtml(String content) {
            if (!TextUtils.isEmpty(keyword)) {
                Document doc = Jsoup.parse(content);
                Element body = doc.body();
                String newKey = "<font color=#ff3e3e>" + keyword + "</font>";
                replaceHtml(body, keyword, newKey);
                content = body.html();
            }
            return content;
        }

        /**
         * Walks the element tree and replaces the keyword inside each text node. Matching is
         * case-sensitive and works within one text node only, so a keyword split by a tag, as in
         * "ab<b>c</b>" for "abc", is not highlighted. The inserted tag is stored as text, which is
         * why setHtmlText unescapes the result.
         */
        private void replaceHtml(Element body, String text, String newtext) {
            // Subtrees without visible text are skipped.
            if (!TextUtils.isEmpty(body.text())) {
                if (body.childNodes().size() > 0) {
                    List<Node> childs = body.childNodes();
                    // Only each node's text changes, not the child list, so iterating the list
                    // directly while replacing is fine.
                    for (Node node : childs) {
                        if (node instanceof Element) {
                            replaceHtml((Element) node, text, newtext);
                        } else {
                            if (node instanceof TextNode) {
                                TextNode textNode = (TextNode) node;
                                String txt = textNode.text();
                                textNode.text(txt.replace(text, newtext));
                            }
                        }
                    }
                } else {
                    String html = body.outerHtml();
                    String value = body.text();
                    String newValue = value.replace(text, newtext);
                    body.html(html.replace(value, newValue));
                }
            }
        }


        /**
         * The placeholder is drawn at 64x64. Any other image takes its intrinsic size at the
         * screen density, converts it as dp to px, and is scaled down proportionally if wider than
         * the screen minus 32 dp. Example: width 1080 at density 3 gives a limit of 984; an
         * intrinsic 400x200 becomes 1200x600, so h = 600 * 984 / 1200 = 492 and w = 984.
         */
        private Drawable getHtmlDrawable(Bitmap bitmap) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (bitmap == imagebip) {
                drawable.setBounds(0, 0, 64, 64);
            } else {
                drawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
                int w = DensityUtil.dip2px(mContext, drawable.getIntrinsicWidth());
                int h = DensityUtil.dip2px(mContext, drawable.getIntrinsicHeight());
                // scale down to fit the screen width minus margins
                if (w > width - DensityUtil.dip2px(mContext, 32)) {
                    // Height is scaled before width is clamped, because the scale needs the
                    // unclamped width.
                    h = h * (width - DensityUtil.dip2px(mContext, 32)) / w;
                    w = width - DensityUtil.dip2px(mContext, 32);
                }
                drawable.setBounds(0, 0, w, h);
            }
            return drawable;
        }


        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public void setList(ArrayList<PaperNodeQuestionBean> mList) {
            this.mList = mList;
        }

        public void addList(ArrayList<PaperNodeQuestionBean> list) {
            mList.addAll(list);
        }

        /**
         * Returns the number of the last loaded question: the parent's number for a compose
         * sub-item, else its own order. It returns 0 for a null or empty list, which callers use
         * as a base for numbering and counting.
         */
        public int getListOrder() {
            int listOrder = 0;
            try {
                if (mList != null) {
                    int lastIndex = mList.size() - 1;
                    if (lastIndex >= 0) {
                        PaperNodeQuestionBean question = mList.get(lastIndex);
                        if (question.isCompose()) {
                            listOrder = question.getComposeListOrder();
                        } else {
                            listOrder = question.getListOrder();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listOrder;
        }
    }

    /**
     * Caches the six views of one result row; viewType is passed in but not read.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_content_parent;
        private TextView tv_content;
        private TextView tv_select;
        private TextView tv_answer;
        private TextView tv_analysis;
        private View v_bottom_line;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            tv_content_parent = (TextView) itemView.findViewById(R.id.tv_content_parent);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_select = (TextView) itemView.findViewById(R.id.tv_select);
            tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            tv_analysis = (TextView) itemView.findViewById(R.id.tv_analysis);
            v_bottom_line = itemView.findViewById(R.id.v_bottom_line);
        }
    }

    /**
     * Shows saved keywords in the two-column grid. A tap fills the search field and runs a search;
     * the blank padding entry does nothing.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {
        private List<String> mlist;

        public HistoryAdapter(List<String> mList) {
            // pad to an even count for the two-column grid
            if (mList.size() % 2 > 0) {
                mList.add("");
            }
            this.mlist = mList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_history_info, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            final String historyKey = mlist.get(position);
            viewHolder.tv_key.setText(historyKey);
            // The per-item delete icon stays hidden; history is cleared only as a whole.
            viewHolder.iv_delete.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(historyKey)) {
                        return;
                    }
                    // Setting the text hides history through the text watcher. The cursor moves to
                    // the end, and the search re-saves the keyword to history.
                    searchText.setText(historyKey);
                    searchText.setSelection(historyKey.length());
                    searchKeyWord();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mlist == null ? 0 : mlist.size();
        }

        /**
         * Pads to an even count like the constructor and refreshes the whole grid.
         */
        public void setList(List<String> mList) {
            if (mList.size() % 2 > 0) {
                mList.add("");
            }
            this.mlist = mList;
            notifyDataSetChanged();
        }

        /**
         * Holds the keyword label and the delete icon of one history cell.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_key;
            private View iv_delete;

            private MyViewHolder(View itemView) {
                super(itemView);
                tv_key = itemView.findViewById(R.id.tv_key);
                iv_delete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }
}
