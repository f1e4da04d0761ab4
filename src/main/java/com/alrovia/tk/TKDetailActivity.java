/*
 * Shows the detail page of one question-bank product and lets the user share it, buy it, claim it
 * for free or open it for practice. onCreate reads the serialized TikuBean extra and keeps its id
 * as productID. initView then wires the share button and, when the network is up, calls
 * initAllData. That posts a Volley request; its response is parsed by getJsonData into this
 * class's fields and then drawn by setView, which also queues a background task for coupons,
 * shipping area, intro tabs and other blocks. The buy and read branches of onClick read the fields
 * that parsing wrote (isBuy, questionPrice, questionCount, list, printBean), and onResume
 * re-checks the purchase against the local offline store.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.school.utils.StorageUtil;
import com.alrovia.BookInfoBaseActivity;
import com.alrovia.BookWebActivity;
import com.alrovia.FenxiaoShareActivity;
import com.alrovia.PayActivity;
import com.alrovia.ProductNoteCommentErrorActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.NCEEntity;
import com.alrovia.bean.PrintBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.DownloadReceiver;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.tk.util.NetUtils;
import com.alrovia.tk.util.ParseJsonUtils;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.StringUtils;
import com.alrovia.tk.util.TimeUtils;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.KsTools;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 题库信息界面
 * 1.立刻做题打开做题界面，
 * 2.下载按钮将科目信息添加到数据库
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class TKDetailActivity extends BookInfoBaseActivity {
    private final static String TAG = "TKDetailActivity";
    private Activity mContext;
    // Offline question-bank store, obtained once in onCreate. Records are looked up by product id
    // plus a user id, where "0" is the id the code uses when no user is logged in.
    private DownloadTikuHelper dbHelper;
    // Bean received in the "tbean" extra. Its id seeds productID, its untrimmed id is copied into
    // every menu map, and its picture is reused when building the PayActivity bean.
    private TikuBean mTiKuFivethLevelBean;
    // Purchase flag as the string "0" or "1". Only the value "1" is ever assigned (from the
    // server's isBuy, the isBuy intent extra, or a local store record), so once it becomes "1" it
    // stays "1" for the life of the activity.
    private String isBuy = "0";
    // Offline store record for this product. It is re-queried in setView and downLoadSilent, and
    // downLoadSilent replaces it with a new record when none exists.
    private OffLineTikuBean tBean;
    // Intent flag. Only combined with TimeUtils.isTimeFree() does it turn the buy button into a
    // free claim.
    private boolean isFree;

    // One map per entry of the server's "QuemMenu" array, rebuilt by getJsonData and handed to
    // DoTiKu1Activity as "key_tiku_six_level".
    private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>(); // 保存六级题型

    // isComputer comes from the detail response; when true, setView shows state 10 and the read
    // buttons only show a toast. qtbuy is the isBuy intent extra and forces isBuy to "1" during
    // parsing.
    private boolean isComputer, qtbuy;
    // Starts with only the id set, so the share handler and getProductAttributes have an id before
    // the response arrives; getJsonData replaces it with a fully parsed bean.
    private TikuBean tikuBean;

    // Raw strings from the detail response. questionCount and questionLoadCount are later passed
    // to Integer.parseInt, so they must hold digits.
    private String questionName, questionCount, questionImage,
            questionImagemax, questionLoadCount;
    private String PublishTime, muluStr, jianjieStr, muluUrl, jianjieUrl;
    // Size in MB as shown on the page; it falls back to 0.0 when the server value is not a number.
    private double questionSize;
    // Read from "isXiaJia". A positive value makes setView call showXiajia(9) and stop early,
    // unless the product is time-limited.
    private int isXiajia;
    // Price parsed from "questionCharge", 0.0 when unparsable. A value at or below zero is shown
    // as free, and a value below 0.01 makes the buy button request a free claim.
    private double questionPrice;
    // Cover and comment URLs from the detail response. The big cover feeds the preview and the
    // main image, and the small cover is the share picture.
    private String bigCoverImageUrl, smallCoverImageUrl, commentUrl;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.book_info_new);
        Intent intent = getIntent();
        // Callers must pass an extras bundle containing a serialized "tbean"; a null bean closes
        // the page straight away.
        mTiKuFivethLevelBean = (TikuBean) intent.getExtras().getSerializable("tbean");
        if (mTiKuFivethLevelBean == null) {
            finish();
            return;
        }
        isFree = intent.getBooleanExtra("isFree", false);
        productID = mTiKuFivethLevelBean.getId();
        // Drops any query suffix, so "123?x=1" becomes "123". The trimmed id is later parsed as an
        // integer for the local product cache and the comment page.
        if (productID != null && productID.contains("?")) {
            productID = productID.substring(0, productID.indexOf("?"));
        }
        questionName = mTiKuFivethLevelBean.getName();
        qtbuy = intent.getBooleanExtra("isBuy", false);

        // Platform code for this product type, sent with activity reports, coupon requests and the
        // pending-order check.
        plat = "3";
        // Placeholder bean so that code running before the detail response can still read the
        // product id.
        tikuBean = new TikuBean();
        tikuBean.setId(productID);
        dbHelper = DownloadTikuHelper.getInstance(mContext);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, for example after PayActivity, so the buy, limit,
        // coupon and VIP views follow the latest local purchase data.
        isTikuBuy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initView() {
        super.initView();
        imgCustom.setVisibility(View.VISIBLE);
        imgSharing.setVisibility(View.VISIBLE);

        imgSharing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // When the distribution row is showing, sharing opens the distribution share
                    // screen with the commission and price; otherwise it opens the generic bottom
                    // share sheet.
                    if (rl_fenxiao.getVisibility() == View.VISIBLE) {
                        intent.setClass(mContext, FenxiaoShareActivity.class);
                        intent.putExtra("fenXiaoInch", fenXiaoInch);
                        intent.putExtra("bookId", tikuBean.getId());
                        intent.putExtra("function", "ProductDetail");
                        intent.putExtra("packageType", 9);
                        intent.putExtra("price", questionPrice);
                    } else {
                        intent.setClass(mContext, BottomShareActivity.class);
                    }
                    intent.putExtra("LEFT_TITLE", "返回");

                    ModeBean share = ToolsUtil.getShareProduct(mContext);
                    // The share template uses {#name#} placeholders that are filled with the
                    // parsed product name.
                    String modeTitle = share.getModeTitle().replace("{#name#}", tikuBean.getName());
                    String modeDesc = share.getModeDesc().replace("{#name#}", tikuBean.getName());
                    // A non-empty server share description takes precedence over the filled
                    // template description.
                    String content = ((tikuBean != null && !TextUtils.isEmpty(tikuBean.getShareDescription())) ? tikuBean.getShareDescription() : modeDesc);
                    share.setModeTitle(modeTitle);
                    share.setModeDesc(content);
                    share.setModePic(smallCoverImageUrl);
                    Map<String, String> params = new HashMap<>();
                    params.put("bookid", tikuBean.getId());
                    params.put("platnum", "3");
                    share.setParams(params);
                    // The link fills the product id and platform id 9 into the template and
                    // appends the distribution friend id. The QR-code URL is Get2DUrl followed by
                    // the UTF-8 URL-encoded link.
                    String url = share.getModeUrl().replace("{#productID#}", tikuBean.getId())
                            .replace("{#platID#}", "9") + SharedUtil.getFriendIdWithFenxiao(mContext);
                    share.setQRCodeUrl(URL.Get2DUrl + URLEncoder.encode(url, "UTF-8"));
                    share.setModeUrl(url);
                    intent.putExtra("shareBean", share);
                    intent.putExtra("shareQRCode", true);
                    mContext.startActivity(intent);
                    // Passing 0, 0 suppresses the transition animation so the share sheet appears
                    // in place.
                    mContext.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    // Any failure while building the share (template, encoding) is only logged, so
                    // the tap simply does nothing.
                    e.printStackTrace();
                }
            }
        });

        // Two Universal Image Loader option sets that differ only in placeholder drawable. Both
        // skip the memory cache, cache on disk, honour EXIF orientation and downsample by powers
        // of two.
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_women)
                .showImageForEmptyUri(R.drawable.head_women)
                .showImageOnFail(R.drawable.head_women).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        ic_open.setBackgroundResource(R.drawable.ic_paper_test_white);

        try {
            // Reports an activity of kind "0" for this product; failures are ignored so the page
            // still loads.
            NetUtil.UserActive(plat, productID, "0", mContext);
        } catch (Exception e) {
        }

        // The refresh panel retries the detail request and the other page loads once the network
        // is back; otherwise it shows the standard network error.
        bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HttpUtil.checkNet(mContext)) {
                    initAllData();
                    initSkityView();
                } else {
                    PostResquest.showError(mContext);
                }
            }
        });
        // Without a network, only the refresh panel is shown and the scroll content stays hidden
        // until a retry succeeds.
        if (HttpUtil.checkNet(mContext)) {
            initAllData();
            initSkityView();
        } else {
            rl_refresh.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    protected JSONObject getProductAttributes() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("产品类型", "题库");
            jsonObject.put("产品ID", tikuBean.getId());
            jsonObject.put("产品名称", tikuBean.getName());
            jsonObject.put("产品价格", tikuBean.getPrice());
            jsonObject.put("产品封面", Constants.URL_IMAGE_SMALL_BASE + tikuBean.getPic());
            jsonObject.put("产品链接", ToolsUtil.getShareProduct(mContext).getModeUrl().replace("{#productID#}", tikuBean.getId())
                    .replace("{#platID#}", "9"));
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void initAllData() {
        // The dialog is only shown when pd already exists and is not showing; pd is reassigned to
        // the dialog returned by show.
        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mContext, "正在玩命加载...", true, null);
            pd.setCanceledOnTouchOutside(true);
        }

        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("id", productID);
            // The user id is sent only when known, so the response can include this user's
            // purchase and expiry data.
            if (SharedUtil.getTkUserId(mContext) != null)
                jsonData.put("userId", SharedUtil.getTkUserId(mContext));
            RSAResquest.LogUrl("", URL.GetTikuDetailsNew, jsonData, "题库详情");
            RSAResquest stringRequest = new RSAResquest(Request.Method.POST, URL.GetTikuDetailsNew, jsonData, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        mScrollView.setVisibility(View.VISIBLE);
                        mScrollView.smoothScrollTo(0, 0);
                        rl_refresh.setVisibility(View.GONE);
                        // The response text is normalized by NetUtil.JSONTokener, then parsed
                        // twice: here for status and "data", and again inside getJsonData for the
                        // product fields.
                        String json = NetUtil.JSONTokener(response);

                        JSONObject jo = new JSONObject(json);
                        Logger.i(TAG, "题库详情页" + jo.toString());

                        read_button.setVisibility(View.VISIBLE);

                        // Any status other than 1 leaves the refresh panel showing and skips
                        // setView.
                        if (jo.getInt("status") != 1) {
                            rl_refresh.setVisibility(View.VISIBLE);
                            mScrollView.setVisibility(View.GONE);
                            return;
                        } else {
                            // getJsonData also writes many fields of this class as a side effect.
                            // It returns null on any parse error, which shows the refresh panel
                            // again.
                            tikuBean = getJsonData(json);
                            if (tikuBean == null) {
                                rl_refresh.setVisibility(View.VISIBLE);
                                mScrollView.setVisibility(View.GONE);
                                return;
                            } else {
                                if (jo.has("data")) {
                                    JSONObject datajson = jo.getJSONObject("data");
                                    printBean = new PrintBean();
                                    // isBuyPrint, isPrint, pages, printFee, printBuyUrl and
                                    // coverTipDesc are read with throwing getters. A data object
                                    // missing any of them ends in the outer catch, so
                                    // getDownload_Read and setView are never reached.
                                    int isBuyPrint = datajson.getInt("isBuyPrint");
                                    if (isBuyPrint == 1)
                                        printBuy = true;
                                    int print = datajson.getInt("isPrint");
                                    // A non-zero isPrint marks a printed edition. Its value 1 or 2
                                    // later picks the FAQ key.
                                    if (print != 0) {
                                        printBean.isPrint = print;
                                    }
                                    int pages = datajson.getInt("pages");
                                    printBean.pages = pages;
                                    double printPrice = datajson.getDouble("printFee");
                                    printBean.price = printPrice;
                                    String printUrl = datajson.getString("printBuyUrl");
                                    printBean.url = printUrl;
                                    printBean.coverTipDesc = datajson.getString("coverTipDesc");
                                    if (datajson.has("fenXiaoInch")) {
                                        fenXiaoInch = datajson.getDouble("fenXiaoInch");
                                    }
                                    if (datajson.has("categoryId")) {
                                        categoryId = datajson.getString("categoryId");
                                    }
                                    if (datajson.has("isVip")) {
                                        isVip = datajson.getInt("isVip");
                                        String num = datajson.getString("vipEndTime");
                                        // Removes every character except digits, '-', '+' and '|'
                                        // before parsing the timestamp. For example
                                        // "/Date(1500000000000)/" becomes 1500000000000
                                        // milliseconds, which is then formatted as yyyy-MM-dd.
                                        Long time = Long.parseLong(Pattern.compile("[^-|+|\\d]").matcher(num).replaceAll("").trim());
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        String dT = formatter.format(time).toString();
                                        vipDate = dT;
                                        vipPrice = datajson.getDouble("vipBuyPrice");
                                        SharedUtil.setVipState(mContext, "", datajson);
                                    }
                                    if (datajson.has("sellPoint")) {
                                        String sellStr = datajson.getString("sellPoint");
                                        if (!TextUtils.isEmpty(sellStr) && !"null".equals(sellStr)) {
                                            // Empty values and the literal string "null" are
                                            // ignored, so an earlier selling point is kept.
                                            sell = sellStr;
                                        }
                                    }

                                    if (datajson.has("coverVideoUrl")) {
                                        String coverVideoUrl = datajson.getString("coverVideoUrl");
                                        String coverVideoImage = datajson.getString("coverVideoImage");
                                        if (!TextUtils.isEmpty(coverVideoUrl)) {
                                            // Stored as an {image, url} pair, and only when the
                                            // video URL is non-empty.
                                            coverVideo = new String[]{coverVideoImage, coverVideoUrl};
                                        }
                                    }
                                    if (datajson.has("daoxueVideoUrl")) {
                                        String videoUrl = datajson.getString("daoxueVideoUrl");
                                        String daoxueVideoImg = datajson.getString("daoxueVideoImg");
                                        if (!TextUtils.isEmpty(videoUrl)) {
                                            setVideoTab(new String[]{daoxueVideoImg, videoUrl});
                                        }
                                    }
                                    // Cover pair with an empty second slot, meaning there is no
                                    // video URL for this cover.
                                    coverImage = new String[]{tikuBean.getPic(), ""};
                                    // Caches the raw response under platform 3 and the numeric
                                    // product id, which requires productID to parse as an integer.
                                    // The purchase flag passed is the one after getJsonData ran.
                                    SharedUtil.setLocalProduct(mContext, 3, Integer.parseInt(productID), response, "1".equals(isBuy));
                                }
                                // Starts the download and read count request; its result comes
                                // back through setDownload_Read.
                                getDownload_Read(productID, 3);
                                setView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A network or server error shows the refresh panel and dismisses the dialog,
                    // so the user can retry.
                    PostResquest.showError(mContext);
                    rl_refresh.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }
            });
            SCApplication.mQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setView() {
        try {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // The steps below run in a fixed order: images, print row, name, information grid, buy
            // state, then the limit state, which can hide the rows shown before it.
            setMainImages();

            boolean isPrint = printBean != null && printBean.isPrint != 0;
            if (isPrint) {
                rl_buy_print.setVisibility(View.VISIBLE);
                if (printBuy)
                    buyprint.setText("已购买");
                // The combined price is the print fee plus the question-bank price, e.g. 12.5 + 30
                // shows "42.50".
                tv_print_price.setText(new DecimalFormat("#0.00").format(printBean.price + questionPrice));
                tv_print_num.setText(BookUtil.getPrintInfo(9, printBean.isPrint, printBean.pages));
                tv_ebook_info.setText(BookUtil.getElectronInfo(9, printBean.isPrint));
                tv_ebook_info.setTag("tiku");
            } else {
                // Without a printed edition, the ebook info line is hidden only if nothing has
                // filled it.
                if (TextUtils.isEmpty(tv_ebook_info.getText().toString()))
                    tv_ebook_info.setVisibility(View.GONE);
            }

            bookName.setText(BookUtil.getBeforeBookNameStr(questionName, printBean.isPrint, 9));

            if (!TextUtils.isEmpty(sell)) {
                bookinfo_sell.setVisibility(View.VISIBLE);
                // The selling point may contain HTML; Jsoup reduces it to its plain text.
                Document doc = Jsoup.parse(sell);
                bookinfo_sell.setText(doc.text());
            }

            fillInformation();
            // setBuyState runs before refleshLimit so that the limit branch can hide the buy rows
            // that setBuyState just made visible.
            setBuyState();
            refleshLimit();
            // The off-shelf and computer-only states return here. They skip the distribution info,
            // ads, tracking, price text, VIP row and the whole background task below.
            if (isXiajia > 0 && !SharedUtil.isLimitTk(mContext, productID)) {
                showXiajia(9);
                return;
            } else if (isComputer) {
                showXiajia(10);
                return;
            }

            setFenxiaoInfo();
            setProductAds();

            KsTools.goodsTrack(mContext, getProductAttributes());

            // A price of zero or below shows "免费"; anything else is shown with two decimals.
            price.setText(questionPrice <= 0 ? "免费" : new DecimalFormat("#0.00").format(questionPrice));
            read.setText(BookUtil.getBtnName("", 9, questionName));

            // The flags tell the VIP row whether the product is computer-only, time-limited or
            // off-shelf, whether its price equals the VIP price, and whether it is free.
            refleshVip(isComputer, SharedUtil.isLimitTk(mContext, productID), isXiajia > 0, questionPrice == vipPrice, questionPrice == 0);

            rl_open_button.setVisibility(View.VISIBLE);

            if (dbHelper != null) {
                tBean = new OffLineTikuBean();
                // 首先查登陆的id，如果null， 再查询插入到“0”用户名下的数据
                if (Preferences.getLoadStatus(mContext) != null) {
                    tBean = dbHelper.querryBean(productID, SharedUtil.getTkUserId(mContext));
                } else {
                    tBean = dbHelper.querryBean(productID, "0");
                }
            }

            // Slower, network-bound loads are queued as a task. Any view change inside execute is
            // posted to a view so it runs on the UI thread.
            TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                @Override
                public void onTaskNumChanged(int taskNum) {
                }

                @Override
                public void execute() {

                    // Coupon lookup for this platform and product; its effect on the page is
                    // handled outside this class.
                    getProductCoupon(plat, productID);

                    boolean isPrint = printBean != null && printBean.isPrint != 0;
                    if (isPrint) {
                        try {
                            FileDownloader fileDownloader = FileDownloader.createFileDownloader(mContext);
                            // For printed products, downloads the province/city file into the book
                            // directory, then asks the server for the user's location.
                            ToolsUtil.downloadFile(mContext, fileDownloader, URL.province_city, StorageUtil.getBookDirectory(mContext).getAbsolutePath());

                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            String response = com.alrovia.net.HttpUtil
                                    .requestByPost(mContext, URL.cityjson, params);
                            response = NetUtil.JSONTokener(response);
                            JSONObject jo = new JSONObject(response);
                            String provinceCode = jo.getString("proCode");
                            String provinceName = jo.getString("pro");
                            String cityName = jo.getString("city");
                            // Builds "province city" and drops empty parts; for example province
                            // "A" with empty city gives "A ". The province code then decides free
                            // shipping.
                            String shippingAddress = (TextUtils.isEmpty(provinceName) ? "" : provinceName + " ") + (TextUtils.isEmpty(cityName) ? "" : cityName);
                            disArea = shippingAddress;
                            areaCode = provinceCode;
                            freeShip = ToolsUtil.checkFreeShip(mContext, areaCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Re-runs fillInformation on the UI thread so the shipping line shows the
                        // detected area instead of the default.
                        detailTab.post(new Runnable() {
                            @Override
                            public void run() {
                                fillInformation();
                            }
                        });

                    }
                    // When getPlatDetailBlock2 returns true, the introduction tab is not loaded
                    // from the abstract URL further down.
                    boolean success = getPlatDetailBlock2();
                    if (!TextUtils.isEmpty(muluStr)) {
                        contentTab.post(new Runnable() {
                            @Override
                            public void run() {
                                // The contents tab loads the "dir" URL, and only when the
                                // "questionList" string is non-empty.
                                contents_web_view.loadUrl(muluUrl);
                                contentTab.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(jianjieStr) && !success) {
                        introTab.post(new Runnable() {
                            @Override
                            public void run() {
                                // The introduction URL gets this page's print mode and package
                                // type 9 appended as extra query parameters.
                                introduction_web_view.loadUrl(jianjieUrl + "&isPrint=" + printBean.isPrint + "&isPackage=9");
                                introTab.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if (printBean != null && printBean.isPrint != 0) {
                        // The print introduction is requested only for printed products.
                        getPrintIntro("TikuPrintIntro", printBean.books);
                    }
                    getProductIntro("Tiku_Intro_Electronic", false, true, false);
                    getTeamIntro("AlroviaTeam");
                    // The FAQ key depends on the print mode: 1 gives "TikuAndPrint_FAQ", 2 gives
                    // "TikuAndBook_FAQ", and anything else, including no print data, gives
                    // "Tiku_FAQ".
                    String faqKey = printBean != null && printBean.isPrint == 1 ? "TikuAndPrint_FAQ" : "Tiku_FAQ";
                    faqKey = printBean != null && printBean.isPrint == 2 ? "TikuAndBook_FAQ" : faqKey;
                    getFAQIntro(faqKey);
                    getLiving();
                    getSpeekList();
                    requestTuiJianData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setBuyState() {
        try {
            rl_buy_ebook.setVisibility(View.VISIBLE);
            ll_package_info.setVisibility(View.GONE);
            // The state comes from the buy info that getJsonData stored locally. 0 shows bought, 1
            // shows expired with a renew prompt, and -1 shows not bought. Any other value looks up
            // the expiry time.
            switch (SharedUtil.getTkExpired(mContext, SharedUtil.getFriendId(mContext), productID)) {
                case 0:
                    buy.setText("已购买");
                    ll_coupon_info.setVisibility(View.GONE);
                    break;
                case 1:
                    buy.setText("续费");
                    ll_package_info.setVisibility(View.VISIBLE);
                    tv_endTime.setText("已过期,需续费后才能继续使用");
                    tv_endTime.setTextColor(Color.parseColor("#ff5d53"));
                    break;
                case -1:
                    // During a free period for a free-flagged product, the ebook buy row is hidden
                    // entirely; the break skips the price branches below.
                    if (isFree && TimeUtils.isTimeFree()) {
                        buy.setText("立即领取");
                        rl_buy_ebook.setVisibility(View.GONE);
                        break;
                    } else if (questionPrice <= 0) {
                        buy.setText("免费领取");
                        price.setText("免费");
                    } else {
                        buy.setText("购买");
                    }
                    break;
                default:
                    long expiredTime = SharedUtil.getTKExpiredTime(mContext, SharedUtil.getFriendId(mContext), productID);
                    String time = TimeUtil.getStringTimeValidity(expiredTime);
                    // An empty validity string is treated as bought with no remaining-time notice.
                    // A non-empty one shows a renew button with the time left in green.
                    if (TextUtils.isEmpty(time)) {
                        buy.setText("已购买");
                        ll_coupon_info.setVisibility(View.GONE);
                    } else {
                        buy.setText("续费");
                        ll_package_info.setVisibility(View.VISIBLE);
                        tv_endTime.setText("剩余使用时间：" + time);
                        tv_endTime.setTextColor(Color.parseColor("#04be02"));
                    }
                    break;
            }
            // Runs after the button text is chosen, so it sees the final label.
            disEnableBuyBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refleshLimit() {
        try {
            // Time-limited products hide the detail and speak tabs, the share button and both buy
            // rows, and show the limit period instead.
            if (SharedUtil.isLimitTk(mContext, productID)) {
                detailTab.setVisibility(View.GONE);
                imgSharing.setVisibility(View.GONE);
                speekTab.setVisibility(View.GONE);
                rl_buy_ebook.setVisibility(View.GONE);
                rl_buy_print.setVisibility(View.GONE);
                rl_limit_info.setVisibility(View.VISIBLE);
                tv_limit_time.setText(SharedUtil.getLimitTkTime(mContext, productID, 0));
                ll_package_info.setVisibility(View.VISIBLE);
                if ("1".equals(isBuy)) {
                    findViewById(R.id.ll_read_info).setVisibility(View.VISIBLE);
                    // Shown only to buyers. State 1 shows expired, state 2 shows the time until
                    // practice opens, and any other state shows the remaining practice time in
                    // green.
                    switch (SharedUtil.getTkLimitState(mContext, productID)) {
                        case 1:
                            tv_endTime.setText("已过期");
                            tv_endTime.setTextColor(Color.parseColor("#ff5d53"));
                            break;
                        case 2:
                            tv_endTime.setText(SharedUtil.getLimitTkTime(mContext, productID, 1) + "后可做题");
                            tv_endTime.setTextColor(Color.parseColor("#ffcb88"));
                            break;
                        default:
                            tv_endTime.setTextColor(Color.parseColor("#04be02"));
                            tv_endTime.setText("剩余做题时间：" + SharedUtil.getLimitTkTime(mContext, productID, 2));
                            break;
                    }
                } else {
                    // Non-buyers of a limited product get no remaining-time text and no read info
                    // row.
                    tv_endTime.setText("");
                    findViewById(R.id.ll_read_info).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFenxiaoInfo() {
        // The animated distribution share icon appears only when a positive commission exists, the
        // product is not time-limited and the remote config switch "isOpenFenXiao" is "1".
        if (fenXiaoInch > 0 && !SharedUtil.isLimitTk(mContext, productID) && ParserJson.isConfigOpen(mContext, "isOpenFenXiao", "1")) {
            imgSharing.setImageResource(R.drawable.anim_fenxiao_share);
            // The animation start is posted so it runs after the view is attached; a drawable that
            // is not an AnimationDrawable is only logged.
            imgSharing.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AnimationDrawable) imgSharing.getDrawable()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ToolsUtil.setFenXiaoView(mContext, rl_fenxiao, fenXiaoInch);
        }
    }

    private void isTikuBuy() {
        if (dbHelper != null) {
            String reID = SharedUtil.getTkUserId(mContext);
            // Only a logged-in user is checked here. Their own record is tried first, and when its
            // questionID is null the user "0" record is used instead.
            if (reID != null && !reID.equals("")) {
                OffLineTikuBean bean = dbHelper.querryBean(productID, reID);
                if (bean.getQuestionID() == null) {
                    bean = dbHelper.querryBean(productID, "0");

                }
                // A local "1" re-runs setBuyState and marks the product bought for the read and
                // buy handlers.
                if (bean.getIsBuy() != null && bean.getIsBuy().equals("1")) {
                    setBuyState();
                    isBuy = "1";
                }
            }
        }
        refleshLimit();
        refleshCoupon();
        // printBean is set only after the detail response, so the first onResume before that
        // response skips the VIP refresh.
        if (printBean != null)
            refleshVip(isComputer, SharedUtil.isLimitTk(mContext, productID), isXiajia > 0, questionPrice == vipPrice, questionPrice == 0);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bookinfo_pic:
                Intent intent = new Intent();
                intent.setClass(mContext, ImagePreviewActivity.class);
                ArrayList<String> imgs = new ArrayList<String>();
                // The preview gets a one-item list holding the big cover, starting at position 0,
                // with request code 84.
                imgs.add(bigCoverImageUrl);
                intent.putExtra("list", imgs);
                intent.putExtra("position", 0);
                startActivityForResult(intent, 84);
                mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.bookinfo_buy:
                // For a bought product, only the "已购买" label stops the tap; a "续费" label continues
                // to renewal payment.
                if (!isBuy.equals("0")) {// 已经购买
                    if ("已购买".equals(buy.getText())) {
                        Toast.makeText(mContext, "该题库已购买！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Evaluated as (isFree and free period) or price below 0.01. For example a price
                // of 0.00 always goes to the free claim, whatever the isFree flag says.
                boolean isFreeTimes = isFree && TimeUtils.isTimeFree() || questionPrice < .01;
                if (isFreeTimes) {
                    requestFreeData();
                } else {
                    //订单支付中
                    if (SharedUtil.bookOrderPayed(mContext, plat, productID)) {
                        DialogUtil.showToast(mContext, "您已支付，订单开通中！");
                    } else {
                        Intent intent1 = new Intent(mContext, PayActivity.class);
                        BookBean bean = new BookBean();
                        bean.setId(productID);
                        bean.setPrice(questionPrice);
                        bean.setName(questionName);
                        // questionCount must be a numeric string at this point.
                        bean.setCount(Integer.parseInt(questionCount));
                        bean.setPackageType(9);
                        bean.setBook_file("");
                        bean.setPic(mTiKuFivethLevelBean.getPic());

                        intent1.putExtra("bookid", productID);
                        intent1.putExtra("bean", bean);
                        intent1.putExtra("frominfo", false);
                        // Tells PayActivity this is a renewal when the button reads "续费".
                        intent1.putExtra("isxufei", buy.getText().equals("续费"));
                        intent1.putExtra("LEFT_TITLE", "详情");
                        mContext.startActivity(intent1);
                    }
                }
                break;
            case R.id.bookinfo_read:
            case R.id.read_button:
                if (isComputer) {
                    DialogUtil.showToast(mContext, "本题库只有电脑版，请在电脑上学习使用！");
                    break;
                }
                // Time-limited products open only with a network connection, a purchase and limit
                // state 0. Only the missing network case explains itself with a toast.
                if (SharedUtil.isLimitTk(mContext, productID)) {
                    if (!HttpUtil.checkNet(mContext) || !isBuy.equals("1") || SharedUtil.getTkLimitState(mContext, productID) != 0) {
                        if (!HttpUtil.checkNet(mContext))
                            DialogUtil.showToast(mContext, "该产品必须联网使用！");
                        break;
                    }
                }
                Message msg = new Message();
                // The bundle keys below are read by DoTiKu1Activity, which receives the bundle as
                // the "bundle" extra.
                Bundle data = new Bundle();
                data.putString("key_tiku_six_level_qname", questionName);
                data.putSerializable("key_tiku_six_level", list);
                data.putString("questionID", productID);
                data.putString("questionName", questionName);
                data.putString("questionCount", questionCount);
                data.putString("questionSize", questionSize + "");
                data.putString("isBuy", isBuy);
                data.putString("questionCharge", new DecimalFormat("#0.00").format(questionPrice));
                data.putString("pic", questionImage);
                Logger.e("题库详情页", "questionImage" + questionImage);

                msg.setData(data);

                // Makes sure a local offline record exists, and possibly starts an automatic
                // download, before the practice screen opens.
                downLoadSilent();

                Intent intent2 = new Intent();
                intent2.setClass(TKDetailActivity.this, DoTiKu1Activity.class);
                intent2.putExtra("bundle", data);
                intent2.putExtra("LEFT_TITLE", "详情");
                startActivity(intent2);
                // Records when practice started for this user and product under platform 3.
                SharedUtil.setTempTime(mContext, 3, productID, SharedUtil.getFriendId(mContext), System.currentTimeMillis());
                try {
                    // Reports an activity of kind "1", then re-checks the purchase against the
                    // local store and marks the product as being read.
                    NetUtil.UserActive("3", productID, "1", mContext);
                    ToolsUtil.checkBuyState(mContext, dbHelper, productID);
                    ToolsUtil.setReading(mContext, "3", productID, questionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_speek_more:
                Intent intent3 = new Intent(mContext, ProductNoteCommentErrorActivity.class);
                intent3.putExtra("isEbook", true);
                intent3.putExtra("isAll", true);
                intent3.putExtra("type", 4);
                NCEEntity bean = new NCEEntity();
                // The comment screen needs the product id as an integer, so productID must be
                // numeric here.
                bean.productID = Integer.valueOf(productID);
                bean.productPlat = 3;
                bean.productName = questionName;
                intent3.putExtra("bean", bean);
                intent3.putExtra("LEFT_TITLE", "详情");
                mContext.startActivity(intent3);
                break;
            case R.id.tv_package_info:
                // Time-limited products open the limit-reading help page; others open the package
                // board page.
                if (SharedUtil.isLimitTk(mContext, productID)) {
                    Intent intent4 = new Intent(mContext, BookWebActivity.class);
                    intent4.putExtra("url", URL.LimitRead);
                    intent4.putExtra("title", "");
                    intent4.putExtra("LEFT_TITLE", "");
                    mContext.startActivity(intent4);
                } else {
                    Intent intent4 = new Intent(mContext, BookWebActivity.class);
                    intent4.putExtra("title", "");
                    intent4.putExtra("url", URL.BaseInterface_XueXi + "/view/board/20181106/7823.html");
                    intent4.putExtra("LEFT_TITLE", "详情");
                    startActivity(intent4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setDownload_Read(int download, int read) {
        // Callback for getDownload_Read that stores the download count in tikuBean and the read
        // count in questionLoadCount. The refresh is forced onto the UI thread because the caller
        // may run elsewhere.
        if (tikuBean != null) {
            tikuBean.setDownum(download + "");
            questionLoadCount = read + "";
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    fillInformation();
                }
            });
        }
    }

    @Override
    protected void setCoverView() {
        // Nothing is loaded until the big cover URL has been parsed.
        if (!TextUtils.isEmpty(bigCoverImageUrl))
            mImageLoader.displayImage(bigCoverImageUrl, pic, options3, coverLoaded);
    }

    private TikuBean getJsonData(String data) {
        // Replaces the tikuBean field and returns that same bean. On any exception it shows a
        // parse-error toast and returns null, leaving the fields that were already written in
        // place.
        tikuBean = new TikuBean();
        try {
            JSONObject jo = new JSONObject(data);
            Logger.e("jo", jo.toString());

            int status = jo.getInt("status");
            String info = jo.getString("info");
            if (status == 1) {
                data = jo.getString("data");
                jo = new JSONObject(data);
                // isComputer and the other keys read with plain getters are required; a missing
                // one throws and makes the method return null.
                isComputer = jo.getBoolean("isComputer");

                productID = jo.getString("questionID");
                tikuBean.setId(productID);

                questionName = jo.getString("questionName");
                tikuBean.setName(questionName);

                questionCount = jo.getString("questionCount");
                // The question count is stored in the bean's date field and in questionCount.
                tikuBean.setDate(questionCount);

                String at = jo.getString("version");
                tikuBean.setVersion(at);
                tikuBean.setShareDescription(jo.getString("shareDescription"));

                String charge = jo.getString("questionSize");
                try {
                    questionSize = Double.parseDouble(charge);
                } catch (NumberFormatException e) {
                    questionSize = 0.0;
                    e.printStackTrace();
                }

                // The bean keeps the size as two-decimal text, e.g. 3.456 becomes "3.46".
                charge = new DecimalFormat("#0.00").format(questionSize);
                tikuBean.setSize(charge);

                questionLoadCount = jo.getString("questionLoadCount");

                charge = jo.getString("questionCharge");
                try {
                    questionPrice = Double.parseDouble(charge);
                } catch (NumberFormatException e) {
                    questionPrice = 0.0;
                    e.printStackTrace();
                }
                charge = new DecimalFormat("#0.00").format(questionPrice);
                tikuBean.setPrice(charge);

                try {
                    // isXiaJia is optional; when absent, isXiajia keeps its previous value, which
                    // starts at 0.
                    isXiajia = jo.getInt("isXiaJia");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                questionImage = jo.getString("questionImage");

                tikuBean.setPic(questionImage);

                questionImagemax = jo.getString("questionImagemax");

                muluStr = jo.getString("questionList");
                jianjieStr = jo.getString("questionInfo");
                muluUrl = jo.getString("dir");
                jianjieUrl = jo.getString("abstract");

                // Only a server value of "1" changes isBuy, so a "0" never clears an earlier
                // purchase.
                if (!jo.isNull("isBuy")) {
                    if (jo.getString("isBuy") != null && jo.getString("isBuy").equals("1")) {
                        isBuy = jo.getString("isBuy");
                    }
                }
                // The intent's isBuy extra marks the product bought regardless of what the server
                // says.
                if (qtbuy)
                    isBuy = "1";

                JSONArray ArrayjsonArray = jo.getJSONArray("QuemMenu");
                // Cleared first so that a retry through the refresh button does not duplicate menu
                // entries.
                list.clear();
                for (int i = 0; i < ArrayjsonArray.length(); i++) {
                    JSONObject json = (JSONObject) ArrayjsonArray.opt(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    String id = json.getString("MenuManageButtonID");
                    String flag = json.getString("flag");
                    String name = json.getString("name");
                    String imgUrl = json.getString("imgURL");
                    String ModuleName = json.getString("ModuleName");
                    map.put("MenuManageButtonID", id);
                    map.put("flag", flag);
                    map.put("text", name);
                    map.put("ModuleName", ModuleName);
                    map.put("imgURL", imgUrl);
                    // The maps carry the id of the bean originally passed in, not the trimmed or
                    // server-returned productID.
                    map.put("tiku_id", mTiKuFivethLevelBean.getId());
                    // Each map copies isBuy as it stands at parse time.
                    map.put("isBuy", isBuy);
                    list.add(map);
                }

                // The publish time is nested as the "data" field of the "AddTime" object.
                PublishTime = jo.getJSONObject("AddTime").getString("data");

                bigCoverImageUrl = jo.getString("bigCoverImageUrl");
                smallCoverImageUrl = jo.getString("smallCoverImageUrl");
                commentUrl = jo.getString("commentUrl");
                try {
                    // Stores isBuy, isExpired and endTime locally for getTkExpired and
                    // getTKExpiredTime. A missing key only skips this step.
                    SharedUtil.setLocalTkBuyInfo(mContext, SharedUtil.getFriendId(mContext), productID, jo.getString("isBuy"), jo.getInt("isExpired"), jo.getString("endTime"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Limit start and end times are stored only when isLimitTime is 1.
                    int isLimitTime = jo.getInt("isLimitTime");
                    if (isLimitTime == 1) {
                        SharedUtil.setLocalLimitTkInfo(mContext, productID, jo.getInt("isExpired"), jo.getString("limitStartTime"), jo.getString("limitEndTime"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jo.has("fenXiaoInch"))
                    SharedUtil.setLocalJson(mContext, productID + "fenXiaoInchTk", jo.getDouble("fenXiaoInch") + "");
                if(jo.has("isSec")){
                    int isSec = jo.getInt("isSec");
                    String numberArray = jo.getString("numberArray");
                    String scdnumber = jo.getString("scdnumber");
                    String serialthree = jo.getString("serialthree");
                    String fornumber = jo.getString("fornumber");
                    // The four strings are concatenated in this order and stored with the isSec
                    // flag for this product.
                    ToolsUtil.setDbSec(mContext, productID, isSec, numberArray+scdnumber+serialthree+fornumber);
                }
            } else {
                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // On this path the caller receives null and shows the refresh panel.
            Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return null;
        }
        return tikuBean;
    }

    private void downLoadSilent() {
        try {

            // The logged-in user's record is tried first, falling back to user "0" when its
            // questionID is null; with no user id, only user "0" is tried.
            if (dbHelper != null) {
                // 首先查登陆的id，如果null， 再查询插入到“0”用户名下的数据
                String reID = SharedUtil.getTkUserId(mContext);// 查询题库是否存在
                if (reID != null && !reID.equals("")) {
                    tBean = dbHelper.querryBean(productID, SharedUtil.getTkUserId(mContext));
                    if (tBean.getQuestionID() == null) {
                        tBean = dbHelper.querryBean(productID, "0");
                    }
                } else {
                    tBean = dbHelper.querryBean(productID, "0");
                }
            }

            // A null questionID means the product is not stored locally yet. A new record is built
            // only when external storage is mounted.
            if (tBean.getQuestionID() == null) {
                // 如果不存在于 数据库,就存储到数据库
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    DialogUtil.showToast(mContext, "未安装SD卡，无法下载到本地");
                    // This return leaves the whole method, so the kind "2" activity report at the
                    // end is skipped too.
                    return;
                } else {
                    tBean = new OffLineTikuBean();
                    tBean.setQuestionID(productID);

                    tBean.setQuestionName(questionName);
                    tBean.setQuestionCount(questionCount);
                    tBean.setPrice(new DecimalFormat("#0.00").format(questionPrice));
                    tBean.setQuestionSize(String.valueOf(questionSize));
                    tBean.setIsBuy(isBuy);
                    // The small image URL is stored in the record, while the big image URL is kept
                    // separately in shared storage.
                    tBean.setQuestionImage(Constants.URL_IMAGE_SMALL_BASE + questionImage);
                    SharedUtil.setTkBigPic(mContext, productID, Constants.URL_IMAGE_BIG_BASE + questionImagemax);
                    // A present user key stores the record under the logged-in user id, otherwise
                    // under "0". An insert happens only when no record exists for that user.
                    if (SharedUtil.getUserKey(mContext) != null) {
                        tBean.setUserID(SharedUtil.getTkUserId(mContext));
                        if (!dbHelper.isOfflineTikuExit(tBean, SharedUtil.getTkUserId(mContext))) {
                            dbHelper.insertTiku(tBean);
                            dbHelper.updateTikuCount(tBean);
                        }
                    } else {
                        tBean.setUserID("0");
                        if (!dbHelper.isOfflineTikuExit(tBean, "0")) {
                            dbHelper.insertTiku(tBean);
                            dbHelper.updateTikuCount(tBean);
                        }
                    }
                    try {
                        // An automatic download starts only on Wi-Fi with auto download enabled.
                        // It sets download state 1, registers the record with DownLoadService and
                        // broadcasts the begin message with the questionID.
                        if (HttpUtil.isWifi(mContext) && ToolsUtil.isAutoDownload(mContext)) {
                            tBean.setDownloadState(String.valueOf(1));
                            dbHelper.updateTikuDownloadState(tBean);
                            DownLoadService.setmDownload(tBean.getQuestionID(), tBean);
                            Intent intent = new Intent();
                            // On Android 8.0 and above, the broadcast names DownloadReceiver
                            // explicitly, since implicit broadcasts no longer reach
                            // manifest-declared receivers there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.setComponent(new ComponentName(mContext,
                                        DownloadReceiver.class));
                            }
                            intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                            intent.putExtra("questionID", tBean.getQuestionID());
                            mContext.sendBroadcast(intent);
                            // Notifies observers of the "sc_new_ebook_down" URI that the download
                            // list changed.
                            mContext.getContentResolver().notifyChange(
                                    MyContentProvider.getUri("sc_new_ebook_down"), null);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // An existing record gets its count updated. An auto download is started only when
                // its download state is not "3".
                dbHelper.updateTikuCount(tBean);
                if (!tBean.getDownloadState().equals(String.valueOf(3))) {
                    try {
                        if (HttpUtil.isWifi(mContext) && ToolsUtil.isAutoDownload(mContext)) {
                            tBean.setDownloadState(String.valueOf(1));
                            dbHelper.updateTikuDownloadState(tBean);
                            DownLoadService.setmDownload(tBean.getQuestionID(), tBean);
                            Intent intent = new Intent();
                            intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
                            intent.putExtra("questionID", tBean.getQuestionID());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.setComponent(new ComponentName(mContext,
                                        DownloadReceiver.class));
                            }
                            mContext.sendBroadcast(intent);
                            mContext.getContentResolver().notifyChange(
                                    MyContentProvider.getUri("sc_new_ebook_down"), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reports an activity of kind "2" after the local-record step, even if that step
            // threw.
            NetUtil.UserActive(plat, productID, "2", mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler httpFreeHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = NetUtils.getWebContent(msg);
            if (null != json) {
                getJsonFreeData(json);
            } else if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    };

    private void requestFreeData() {
        // Claiming needs a logged-in user; the book id is sent in its encrypted form.
        if (SharedUtil.getUserKey(mContext) != null) {
            pd.show();
            String url = Constants.buyFreeTiKuUrl();
            String[] key = {"UserId", "BookId"};
            String[] values = {SharedUtil.getTkUserId(mContext), StringUtils.encryptBookID(productID)};
            NetUtils.getData(httpFreeHandler, url, key, values);
        } else {
            DialogUtil.showToast(mContext, "请先登录再领取");
        }
    }

    private void getJsonFreeData(String json) {
        // Result "1" means claimed, "2" means already bought, and any other value means failed.
        String result = ParseJsonUtils.parseBuyFreeJson(json);
        pd.dismiss();
        if (result.equals("1")) {
            DialogUtil.showToast(mContext, "领取成功");
        } else if (result.equals("2")) {
            DialogUtil.showToast(mContext, "您已经购买过该题库");
        } else {
            DialogUtil.showToast(mContext, "领取失败");
        }
    }

    @Override
    public void fillInformation() {
        try {

            // Up to seven label slots. With a printed edition, the question-bank facts use the
            // text_book column only; without one, they alternate between the book and print
            // columns, so the two columns read as one list.
            TextView allPrint[] = new TextView[]{text_book1, text_book2,
                    text_book3, text_book4, text_book5, text_book6, text_book7};
            boolean isPrint = printBean != null && printBean.isPrint != 0;

            if (isPrint) {
                // When no area has been detected yet, a default area and area code are used with
                // free shipping.
                if (TextUtils.isEmpty(disArea)) {
                    disArea = "湖北省武汉市";
                    areaCode = "420100";
                    freeShip = true;
                }
                String shipping = "送至: " + disArea + "  " + (freeShip ? "包邮" : "加付快递费");
                SpannableString ss = new SpannableString(shipping);
                // Colours the area and the shipping note. For area "X" the text is "送至: X  包邮", so
                // the area span covers index 4 to 5.
                int start = shipping.indexOf(disArea);
                int end = disArea.length() + start;
                ss.setSpan(new ForegroundColorSpan(0xff336699), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = shipping.indexOf(freeShip ? "包邮" : "加付快递费");
                end = (freeShip ? "包邮" : "加付快递费").length() + start;
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#cc6600")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text_print0.setText("纸质书信息");
                setTextWithLeading(text_print1, new SpannableString("页数: 约" + printBean.pages + "页"));
                setTextWithLeading(text_print2, new SpannableString("打印: A4纸胶装"));
                setTextWithLeading(text_print3, ss);
                // Tapping the shipping line runs disAreaClick.
                text_print3.setOnClickListener(disAreaClick);

                text_print4.setVisibility(View.GONE);
                text_print5.setVisibility(View.GONE);
                text_print6.setVisibility(View.GONE);
                text_print7.setVisibility(View.GONE);

                text_print0.setVisibility(View.VISIBLE);
                findViewById(R.id.v_middle).setVisibility(View.VISIBLE);
            } else {
                // 无纸质书时题库信息交替填入两列
                allPrint = new TextView[]{text_book1, text_print1,
                        text_book2, text_print2, text_book3, text_print3, text_book4};
            }

            // This local list shadows the menu-list field and holds exactly four facts in order:
            // count, times practised, file size and publish date.
            List<String> list = new ArrayList<String>();
            text_book0.setText("题库信息");
            list.add("题量: " + questionCount);
            // questionLoadCount must be numeric; ToolsUtil.getReadNum formats it for display.
            list.add("做题: " + ToolsUtil.getReadNum(Integer.parseInt(questionLoadCount)) + "次");
            list.add("文件: " + new DecimalFormat("#0.00").format(questionSize) + "MB");
            if (TextUtils.isEmpty(PublishTime))
                list.add("上线: 未知");
            else {
                String time = "";
                try {
                    // Converts "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd". If parsing fails, the text
                    // before the first space is shown instead.
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = parser.parse(PublishTime);
                    parser.applyPattern("yyyy.MM.dd");
                    time = parser.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                list.add("上线: " + (TextUtils.isEmpty(time) ? PublishTime.split(" ")[0] : time));
            }
            setWlcb(3, 0, 0);
            for (int i = 0; i < list.size(); i++) {
                // Extra facts beyond the available slots are dropped instead of overflowing the
                // array.
                if (i < allPrint.length) {
                    setTextWithLeading(allPrint[i], new SpannableString(Html.fromHtml(list.get(i))));
                }
            }
            // Hides the slots left empty. With four facts and a printed edition, text_book5 to 7
            // are hidden. Without one, the facts fill book1, print1, book2 and print2, so book3
            // onward and print3 onward are hidden.
            switch (list.size()) {
                case 6:
                    if (isPrint)
                        text_book7.setVisibility(View.GONE);
                    else {
                        text_book4.setVisibility(View.GONE);
                        text_book5.setVisibility(View.GONE);
                        text_book6.setVisibility(View.GONE);
                        text_book7.setVisibility(View.GONE);
                        text_print4.setVisibility(View.GONE);
                        text_print5.setVisibility(View.GONE);
                        text_print6.setVisibility(View.GONE);
                        text_print7.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (isPrint) {
                        text_book6.setVisibility(View.GONE);
                        text_book7.setVisibility(View.GONE);
                    } else {
                        text_book4.setVisibility(View.GONE);
                        text_book5.setVisibility(View.GONE);
                        text_book6.setVisibility(View.GONE);
                        text_book7.setVisibility(View.GONE);
                        text_print3.setVisibility(View.GONE);
                        text_print4.setVisibility(View.GONE);
                        text_print5.setVisibility(View.GONE);
                        text_print6.setVisibility(View.GONE);
                        text_print7.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (isPrint) {
                        text_book5.setVisibility(View.GONE);
                        text_book6.setVisibility(View.GONE);
                        text_book7.setVisibility(View.GONE);
                    } else {
                        text_book3.setVisibility(View.GONE);
                        text_book4.setVisibility(View.GONE);
                        text_book5.setVisibility(View.GONE);
                        text_book6.setVisibility(View.GONE);
                        text_book7.setVisibility(View.GONE);
                        text_print3.setVisibility(View.GONE);
                        text_print4.setVisibility(View.GONE);
                        text_print5.setVisibility(View.GONE);
                        text_print6.setVisibility(View.GONE);
                        text_print7.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
