/*
 * Shows one live course's detail screen. onCreate reads courseID from the launching intent and
 * builds the views, then initData sends three independent Volley POSTs: course detail, check-right
 * key and a view-count bump. The detail response fills livingDetail and calls setView, which
 * copies the permission flags into fields, requests the catalogue and lays out the poster, state
 * badge, prices, introduction page and countdown. getButtonText turns a status plus those flags
 * into a label, and onPlayBtnClick acts on that exact label text, so the label strings link the
 * two. VideoAdapter renders the catalogue with collapsible headers and reuses both methods for
 * per-item buttons.
 */
package com.alrovia;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.bean.LivingEntity;
import com.alrovia.bean.ModeBean;
import com.alrovia.bean.VideoBean;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CustomChronometer;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.ObservableScrollView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播详情
 */
public class LivingDetailActivity extends BasePermissionActivity {

    /**
     * Comes from the "courseID" intent extra. It is sent as the id in every request and
     * substituted into the share and play URLs.
     */
    private String courseID;
    private Activity mContext;
    private ObservableScrollView mScrollView;
    private ImageView iv_poster;
    private ImageView iv_living_state;
    private TextView tv_book_name;
    private TextView tv_organisers;
    private TextView tv_price;
    private TextView tv_vip_price;
    private View vip_buy;
    private TextView tv_host;
    private TextView tv_living_time;
    private NoScrollListView lv_vedios;
    private LinearLayout ll_vedios;
    private Button btn_play;
    private LinearLayout introduction_tab;
    private WebView introduction_web_view;
    /**
     * Stays at its initial value until the check-right response returns non-empty text. singUp
     * sends whatever it holds at click time as "euserid".
     */
    private String LiveCheckRightKey = "";
    /**
     * Null until the detail response parses. setView returns early on null, and play guards
     * against it.
     */
    private LivingEntity livingDetail;
    private CustomChronometer chronometer;
    private LinearLayout ll_count_down;
    private Dialog dialog;
    /**
     * Screen size in pixels. Only index 0, the width, is read, for poster sizing and the light
     * animation.
     */
    private int[] screen;
    /**
     * Kept so a later setView run can cancel the previous infinite animation before starting a new
     * one, and so onDestroy can stop it.
     */
    private ObjectAnimator lightAnimator;
    /**
     * These five flags stay 0 until setView copies them from livingDetail. getButtonText reads
     * them for the main button and for every catalogue row.
     */
    private int isOvert = 0;
    private int isZhubo = 0;
    private int isGuest = 0;
    private int isRight = 0;
    private int isSignUp = 0;
    /**
     * Replaced wholesale by each catalogue response and handed to a new VideoAdapter.
     */
    private ArrayList<VideoBean> livingVideoList = new ArrayList<VideoBean>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_detail);
        mContext = LivingDetailActivity.this;
        ToolsUtil.setYearVipName(mContext);
        courseID = getIntent().getStringExtra("courseID");
        // Must be set before initView, because the poster size computed there reads screen[0].
        screen = ToolsUtil.getScreenPixels(LivingDetailActivity.this);
        initView();
        // initData runs after initView because its response callbacks write into the views looked
        // up there.
        initData();
    }

    private void initView() {
        // The whole lookup runs in one try. A failure part-way leaves every later field null, and
        // the exception is only printed.
        try {
            View top = findViewById(R.id.top_view);
            top.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
            TextView top_title = (TextView) top.findViewById(R.id.top_title);
            top_title.setVisibility(View.VISIBLE);
            top_title.setText("直播");
            ImageView iv_top_left = (ImageView) top.findViewById(R.id.iv_top_left);
            iv_top_left.setVisibility(View.VISIBLE);
            iv_top_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Share button. setView makes it visible only once details have loaded, so the
            // listener normally runs with livingDetail set.
            final ImageView iv_top_right = (ImageView) top.findViewById(R.id.iv_top_right);
            iv_top_right.setImageResource(R.drawable.share_icon_new_normal);
            int padding = DensityUtil.dip2px(mContext, 6);
            iv_top_right.setPadding(padding, padding, padding, padding);
            iv_top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(mContext, BottomShareActivity.class);
                        intent.putExtra("LEFT_TITLE", "返回");
                        ModeBean bean = ToolsUtil.getShareLiving(mContext);
                        // The share template carries "{#name#}" placeholders, which are filled
                        // with the course name in both title and description.
                        String title = bean.getModeTitle().replace("{#name#}", livingDetail.Name);
                        String desc = bean.getModeDesc().replace("{#name#}", livingDetail.Name);
                        // A non-empty course description overrides the template description. HTML
                        // is stripped first, then the text is cut to 70 characters plus "...". For
                        // example, 100 characters of text become the first 70 followed by "...",
                        // and 50 characters are used as is.
                        if (livingDetail != null && !TextUtils.isEmpty(livingDetail.Description)) {
                            try {
                                String temp = ToolsUtil.parseTextFromHtml(livingDetail.Description);
                                if (!TextUtils.isEmpty(temp)) {
                                    if (temp.length() > 70) {
                                        desc = temp.substring(0, 70) + "...";
                                    } else {
                                        desc = temp;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bean.setModeTitle(title);
                        bean.setModeDesc(desc);
                        // The cover path is relative, so the live-service base address is
                        // prefixed. Without a cover, the template picture stays.
                        if (!TextUtils.isEmpty(livingDetail.CoverUrl)) {
                            bean.setModePic(URL.BaseInterface_ZhiBo + livingDetail.CoverUrl);
                        }
                        // "{#id#}" in the template URL becomes courseID. The QR-code URL is
                        // Get2DUrl followed by that finished share URL.
                        String tagUrl = bean.getModeUrl();
                        tagUrl = tagUrl.replace("{#id#}", courseID);
                        bean.setModeUrl(tagUrl);
                        bean.setQRCodeUrl(URL.Get2DUrl + tagUrl);
                        intent.putExtra("shareBean", bean);
                        intent.putExtra("shareQRCode", true);
                        mContext.startActivity(intent);
                        // Zero animation resources turn off the transition into the share sheet.
                        mContext.overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mScrollView = (ObservableScrollView) findViewById(R.id.sv_scrolllist);
            mScrollView.setScrollEnable(false);
            iv_poster = (ImageView) findViewById(R.id.iv_poster);
            ViewGroup.LayoutParams params = iv_poster.getLayoutParams();
            // The poster starts 32dp narrower than the screen, with a 4:3 height. For example, a
            // 1080px screen at density 3 gives 1080-96=984 wide and 738 high. onLoadingComplete
            // later replaces these values with the image's real ratio.
            int sc_width = screen[0] - DensityUtil.dip2px(mContext, 32);
            int sc_height = sc_width * 3 / 4;
            params.width = sc_width;
            params.height = sc_height;
            iv_poster.setLayoutParams(params);
            iv_living_state = (ImageView) findViewById(R.id.iv_living_state);
            tv_book_name = (TextView) findViewById(R.id.tv_book_name);
            tv_organisers = (TextView) findViewById(R.id.tv_organisers);
            tv_price = (TextView) findViewById(R.id.tv_price);
            tv_vip_price = (TextView) findViewById(R.id.tv_vip_price);
            vip_buy = findViewById(R.id.vip_buy);
            vip_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String vip = SharedUtil.getVipInfo(mContext);
                    // When there is no stored VIP info and the membership is flagged as out, the
                    // VIP payment activity is opened by class name. Otherwise the monthly VIP
                    // purchase flow starts.
                    if (TextUtils.isEmpty(vip) && SharedUtil.isVipOut(mContext)) {//直接打开会员中心
                        ToolsUtil.openClass(mContext, "直播", "com.alrovia.VIPPayActivity", null);
                    } else {
                        OpenActivityUtils.VIPpay(mContext, "month", 0);
                    }
                }
            });
            tv_host = (TextView) findViewById(R.id.tv_host);
            tv_living_time = (TextView) findViewById(R.id.tv_living_time);
            lv_vedios = (NoScrollListView) findViewById(R.id.lv_vedios);
            ll_vedios = (LinearLayout) findViewById(R.id.ll_vedios);
            btn_play = (Button) findViewById(R.id.btn_play);
            // The same listener is attached to catalogue item buttons. It tells them apart by
            // label text and, inside play, by view id.
            btn_play.setOnClickListener(onPlayBtnClick);
            introduction_tab = (LinearLayout) findViewById(R.id.introduction_tab);
            findViewById(R.id.introduction_tab_divider).setVisibility(View.VISIBLE);
            TextView tv_introduction = (TextView) findViewById(R.id.tv_introduction_tab_name);
            tv_introduction.setText("直播介绍");
            introduction_web_view = (WebView) findViewById(R.id.introduction_web_view);
            // WRAP_CONTENT lets the web view grow to its full content height inside the scroll
            // view.
            introduction_web_view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            introduction_web_view.getSettings().setDefaultTextEncodingName("utf-8");
            chronometer = (CustomChronometer) findViewById(R.id.chronometer);
            ll_count_down = (LinearLayout) findViewById(R.id.ll_count_down);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three requests are independent, and their responses may arrive in any order.
     * onActivityResult calls this again after a successful purchase, so all three are resent.
     */
    public void initData() {
        //请求直播详情数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", courseID);
        params.put("isapp", "1");
        params.put("platNum", "1");
        params.put("UserId", SharedUtil.getFriendId(LivingDetailActivity.this));
        PostResquest.LogURL("直播", URL.GetCourseDetail, params, "获取直播详情");
        // The response is unwrapped by NetUtil.JSONTokener and parsed. If parsing yields null,
        // setView does nothing.
        SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetCourseDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String value = NetUtil.JSONTokener(response);
                livingDetail = ParserJson.getLivingDetail(value);
                setView ();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(LivingDetailActivity.this);
            }
        }));
        //请求直播验证信息
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("id", courseID);
        params1.put("userId", SharedUtil.getFriendId(LivingDetailActivity.this));
        PostResquest.LogURL("直播", URL.getLiveCheckRightKey, params1, "获取直播验证信息");
        SCApplication.mQueue.add(new PostResquest(params1, 1, URL.getLiveCheckRightKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String value = NetUtil.JSONTokener(response);
                // Only non-empty text replaces the key. On failure a toast is shown and the key
                // keeps its previous value.
                if (!TextUtils.isEmpty(value)) {
                    LiveCheckRightKey = value;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showToast(LivingDetailActivity.this, "获取验证信息失败");
            }
        }));
        //直播数量+1
        String addUrl = URL.BaseInterface_ZhiBo + "/app/CourseService.ashx?Action=AddViewNum&id=" + courseID;
        SCApplication.mQueue.add(new PostResquest(new HashMap<String, String>(), 1, addUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, null));
    }

    private void setVideoList(ArrayList<VideoBean> livingVideoList) {
        // A null or empty list leaves the catalogue section's visibility as it was. Each non-empty
        // list gets a fresh adapter.
        if (livingVideoList != null && livingVideoList.size() > 0) {
            ll_vedios.setVisibility(View.VISIBLE);
            VideoAdapter adapter = new VideoAdapter(livingVideoList);
            lv_vedios.setAdapter(adapter);
        }
    }

    /**
     * 设置直播详情
     */
    private void setView() {
        try {
            if (livingDetail == null) {
                return;
            }
            // Sharing becomes available only here, after livingDetail is known to be non-null.
            findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
            //请求目录
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("mainId", courseID);
            PostResquest.LogURL("直播", URL.GetLiveCoursePlanExt, params2, "获取直播目录列表");
            // The catalogue request is made here rather than in initData, so it is only sent once
            // a detail record has parsed.
            SCApplication.mQueue.add(new PostResquest(params2, 1, URL.GetLiveCoursePlanExt, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String value = NetUtil.JSONTokener(response);
                    livingVideoList = ParserJson.getLivingVideoList(value);
                    setVideoList(livingVideoList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtil.showToast(LivingDetailActivity.this, "获取直播目录失败");
                }
            }));
            // The flags must be copied before getButtonText runs, because that method reads the
            // fields, not livingDetail.
            isOvert = livingDetail.IsOvert;
            isZhubo = livingDetail.isZhubo;
            isGuest = livingDetail.isGuest;
            isRight = livingDetail.isRight;
            isSignUp = livingDetail.isSignUp;
            // false for isFreePlay means the main button never gets the free-trial label. Only
            // catalogue rows can show it.
            String text = getButtonText(livingDetail.Status, false);
            btn_play.setText(text);
            btn_play.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(livingDetail.CoverUrl)) {
                String posterUrl = URL.BaseInterface_ZhiBo + livingDetail.CoverUrl;
                // Fires only for a non-empty cover path. Without one, the poster keeps its 4:3
                // placeholder size.
                ImageLoader.getInstance().displayImage(posterUrl, iv_poster, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        int width = screen[0] - DensityUtil.dip2px(mContext, 32);
                        // Height follows the image's aspect ratio at the fixed width. For example,
                        // width 984 with an 800x600 bitmap gives 984*600/800=738.
                        int result = width * loadedImage.getHeight() / loadedImage.getWidth();
                        params.height = result;
                        params.width = width;
                        view.setLayoutParams(params);
                        iv_poster.setImageBitmap(loadedImage);
                    }
                });
            }
            // Statuses other than 1, 2 and 3 leave the badge untouched.
            switch (livingDetail.Status) {
                case 1: //未开始
                    iv_living_state.setImageResource(R.drawable.living_state_waitting);
                    iv_living_state.setVisibility(View.VISIBLE);
                    break;
                case 2: //直播中
                    iv_living_state.setImageResource(R.drawable.living_state_living);
                    iv_living_state.setVisibility(View.VISIBLE);
                    break;
                case 3: //直播结束
                    iv_living_state.setImageResource(R.drawable.living_state_replay);
                    iv_living_state.setVisibility(View.VISIBLE);
                    break;
            }
            tv_book_name.setText(livingDetail.Name);
            tv_organisers.setText("举办方：" + livingDetail.OwenrPublisher);
            // Paid course. A price of 0 or less takes the else branch, which shows "0.00" and
            // hides the VIP price.
            if (livingDetail.SalePrice > 0) {
                tv_price.setText(new DecimalFormat("#0.00").format(livingDetail.SalePrice));
                tv_vip_price.setVisibility(View.VISIBLE);
                // The VIP purchase strip is hidden when VIP info is stored or the course is
                // already bought. Otherwise its text asks to renew or to open a membership,
                // depending on isVipOut.
                if (!TextUtils.isEmpty(SharedUtil.getVipInfo(mContext)) || isRight == 1) {
                    vip_buy.setVisibility(View.GONE);
                } else {
                    TextView tv_vip_buy = (TextView) findViewById(R.id.tv_vip_buy);
                    if (SharedUtil.isVipOut(mContext)) {
                        tv_vip_buy.setText(ToolsUtil.getYearVipName(mContext) + "续费");
                    } else {
                        tv_vip_buy.setText("开通" + ToolsUtil.getYearVipName(mContext));
                    }
                    vip_buy.setVisibility(View.VISIBLE);
                    ImageView iv_light = (ImageView) findViewById(R.id.iv_light);
                    //平移动画
                    if (lightAnimator != null) {
                        lightAnimator.cancel();
                    }
                    // A light image sweeps across the strip from minus half the screen width to
                    // the full width, every 3 seconds, forever. On a 1080px screen that is -540 to
                    // 1080.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(iv_light, "translationX", -ToolsUtil.getScreenPixels(mContext)[0] / 2, ToolsUtil.getScreenPixels(mContext)[0]);
                    oa.setRepeatCount(ValueAnimator.INFINITE);
                    oa.setDuration(3000);
                    oa.start();
                    lightAnimator = oa;
                }
                tv_vip_price.setText("会员价：¥" + new DecimalFormat("#0.00").format(livingDetail.vipBuyPrice));
                // These helpers run after the visibility settings above, so whatever they decide
                // about these views is applied last.
                ToolsUtil.hideVipButton(mContext, vip_buy);
                ToolsUtil.hideVipButton(mContext, tv_vip_price);
                ToolsUtil.hideBuyButton(mContext, findViewById(R.id.rl_buy));
            } else {
                tv_price.setText("0.00");
                tv_vip_price.setVisibility(View.GONE);
            }
            // The formatted start time is shown and also parsed back below to drive the countdown.
            String startTime = TimeUtil.dateToString(livingDetail.StartTime, "yyyy-MM-dd HH:mm:ss");
            tv_living_time.setText("直播时间：" + startTime);
            tv_host.setText("主持人：" + livingDetail.Speaker);
            if (!TextUtils.isEmpty(livingDetail.Description)) {
                // The description is wrapped in a full HTML page with a viewport and a stylesheet
                // link. Concatenating the Spanned from Html.fromHtml uses its toString, so the
                // body receives plain text.
                String data = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                        "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">\n" +
                        "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\"/>" +
                        "<link href=\"" + URL.BaseInterface_G + "/CssModel/100eshu/app/GetLiveInfoFormat.css\" rel=\"stylesheet\" type=\"text/css\"/>" +
                        "</head><body>" + Html.fromHtml(livingDetail.Description) + "</body></html>";
                // Loaded with a null base URL so the data is read as UTF-8 text, not URL-encoded.
                introduction_web_view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                introduction_tab.setVisibility(View.VISIBLE);
            }
            // The displayed start string is read as GMT+08:00 wall time to get absolute millis.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            long begin = sdf.parse(startTime).getTime();
            long now = new Date(System.currentTimeMillis()).getTime();
            long time = begin - now;
            // A start still in the future shows the countdown and starts it with the absolute
            // start millis. A past or current start hides it.
            if (time > 0) {//直播时间大于当前时间，开始倒计时
                ll_count_down.setVisibility(View.VISIBLE);
                chronometer.start(begin);
            } else {
                ll_count_down.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps a status and the permission fields to a label. Unlisted statuses keep the default
     * "watch now" label. For example, status 1 on a non-public course, for a user who is neither
     * host nor guest and has isRight 0, gives the "buy now" label. onPlayBtnClick then routes that
     * label to buy.
     */
    private String getButtonText(int status, boolean isFreePlay) {
        String name = "立即观看";
        try {
            switch (status) {
                case 0: //未预约
                    name = "我要预约";
                    break;
                case 1: //未开始
                    // Any non-zero isOvert counts as public. Only the value 1 counts for the host,
                    // guest, right and sign-up flags.
                    if (isOvert != 0) {//公开
                        if (isZhubo == 1 || isGuest == 1) {//主持人或评论员
                            name = "尚未开始";
                        } else if (isSignUp == 1) {//已报名
                            name = "已报名";
                        } else {
                            name = "免费报名";
                        }
                    } else {//加密
                        if (isZhubo == 1 || isGuest == 1) {//主持人或评论员 网页
                            name = "尚未开始";
                        } else if (isRight == 1) {//已购买
                            name = "已购买";
                        } else {
                            name = "立即购买";
                        }
                    }
                    break;
                // Statuses 2 and 3 follow identical rules. Only unpaid viewers of a non-public
                // course see the free-trial label, and only when isFreePlay is true.
                case 2: //直播中
                    if (isOvert != 0) {//公开
                        name = "免费观看";
                    } else {//加密
                        if (isZhubo == 1 || isGuest == 1) {//主持人或评论员 网页
                            name = "立即观看";
                        } else if (isRight == 1) {//已购买
                            name = "立即观看";
                        } else {
                            if (isFreePlay) {
                                name = "免费试看";
                            } else {
                                name = "立即购买";
                            }
                        }
                    }
                    break;
                case 3: //直播结束
                    if (isOvert != 0) {//公开
                        name = "免费观看";
                    } else {//加密
                        if (isZhubo == 1 || isGuest == 1) {//主持人或评论员 网页
                            name = "立即观看";
                        } else if (isRight == 1) {//已购买
                            name = "立即观看";
                        } else {
                            if (isFreePlay) {
                                name = "免费试看";
                            } else {
                                name = "立即购买";
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private void showDialog(String msg) {
        // The dialog is stored in the field so the confirm listener can dismiss it. Each call
        // overwrites the reference with the newest dialog.
        dialog = DialogUtil.showAlert(mContext, "温馨提示", msg, "确定", "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, null);
    }

    /**
     * Registers the user for the course, using the check-right key as "euserid".
     */
    private void singUp() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", courseID);
        params.put("euserid", LiveCheckRightKey);
        params.put("userid", SharedUtil.getFriendId(LivingDetailActivity.this));
        PostResquest.LogURL("直播", URL.LivingSignUp, params, "报名");
        SCApplication.mQueue.add(new PostResquest(params, 1, URL.LivingSignUp, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String value = NetUtil.JSONTokener(response);
                    JSONObject obj = new JSONObject(value);
                    int res = obj.getInt("Result");
                    // Result 1 or -2 is treated as a successful sign-up. Any other result shows
                    // the "Data" text, if present, and does nothing otherwise.
                    if (res == 1 || res == -2) {
                        showDialog("报名成功!");
                        // The button is relabelled locally without refetching, so its next click
                        // takes the signed-up branch of onPlayBtnClick.
                        btn_play.setText("已报名");
                    } else {
                        if (obj.has("Data")) {
                            String str = obj.getString("Data");
                            showDialog(str);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(LivingDetailActivity.this);
            }
        }));
    }

    private void buy() {
        Intent intent = new Intent(this, LivingPayActivity.class);
        intent.putExtra("courseID", courseID);
        intent.putExtra("SalePrice", livingDetail.SalePrice);
        // The VIP price is passed only when it is positive and VIP info is stored. Otherwise the
        // pay screen gets just the sale price.
        if (livingDetail.vipBuyPrice > 0 && !TextUtils.isEmpty(SharedUtil.getVipInfo(mContext))) {
            intent.putExtra("vipBuyPrice", livingDetail.vipBuyPrice);
        }
        intent.putExtra("Name", livingDetail.Name);
        // Request code 115 is matched in onActivityResult to reload the page after payment.
        startActivityForResult(intent, 115);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 115 reloads. A cancelled payment leaves the screen as it
        // was.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            initData();
        }
    }

    /**
     * Dispatches on the button's visible text, so each case string must match a label produced by
     * getButtonText or set in singUp. Labels with no case do nothing.
     */
    View.OnClickListener onPlayBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = ((Button) v).getText().toString();
            switch (name) {
                case "我要预约":
                case "免费报名":
                    singUp();
                    break;
                case "立即观看":
                case "免费观看":
                case "免费试看":
                    play(v);
                    break;
                case "立即购买":
                    buy();
                    break;
                case "已报名":
                case "已购买":
                    // Signed-up or purchased: a single course only shows the label in a dialog,
                    // while a multi-part course scrolls to the catalogue. Other course types do
                    // nothing.
                    if ("single".equals(livingDetail.LiveCourseType)) {
                        showDialog(name);
                    } else if ("multi".equals(livingDetail.LiveCourseType)) {
                        int top = ll_vedios.getTop();
                        mScrollView.scrollTo(0, top);
                        mScrollView.setScrollEnable(false);
                    }
                    break;
                case "尚未开始":
                    showDialog("直播未开始，敬请期待");
                    break;
            }
        }
    };

    /**
     * 主按钮：单个直播直接打开，多个直播滚动到目录；列表按钮：打开对应的直播
     */
    private void play(View v) {
        try {
            if(v.getId() ==R.id.btn_play) {
                if (livingDetail == null) {
                    return;
                }
                if ("single".equals(livingDetail.LiveCourseType)) {
                    Intent intent = new Intent(mContext, BookWebActivity.class);
                    // LivingUrl is a format string that receives the course id for the main
                    // button, or the item id for a row.
                    intent.putExtra("url", String.format(URL.LivingUrl, courseID));
                    intent.putExtra("title", "圣才直播");
                    intent.putExtra("LEFT_TITLE", "返回");
                    mContext.startActivity(intent);
                } else if ("multi".equals(livingDetail.LiveCourseType)) {
                    int top = ll_vedios.getTop();
                    mScrollView.scrollTo(0, top);
                    mScrollView.setScrollEnable(false);
                }
            } else {
                // An untagged catalogue button does nothing. Only rows with a playable label get a
                // tag.
                VideoBean bean = (VideoBean) v.getTag();
                if (bean == null) {
                    return;
                }
                Intent intent = new Intent(mContext, BookWebActivity.class);
                intent.putExtra("url", String.format(URL.LivingUrl, bean.getId()));
                intent.putExtra("title", "圣才直播");
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator repeats forever, so it is cancelled here to stop it from running on after
        // the activity ends.
        if (lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        try {
            if (introduction_web_view != null) {
                // Children are removed before destroy, and the field is nulled so the view is not
                // used after destruction.
                introduction_web_view.removeAllViews();
                introduction_web_view.destroy();
                introduction_web_view = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a flat list in which each header entry comes before the items that share its
     * CourseOrderId. Both header and item visibility live in the beans' hide flags.
     */
    private class VideoAdapter extends BaseAdapter {
        /**
         * Both arrow drawables are shared by every header row. setCompoundDrawables draws them
         * with their bounds, hence the setBounds before each use.
         */
        private Drawable down = getResources().getDrawable(R.drawable.video_down);
        private Drawable up = getResources().getDrawable(R.drawable.video_up);
        /**
         * A running item number, reset at every header. The numbering assumes rows are built in
         * list order after their header.
         */
        int itemListOrder = 0;

        private ArrayList<VideoBean> mList = new ArrayList<VideoBean>();

        VideoAdapter(ArrayList<VideoBean> list) {
            this.mList = list;
        }

        public void setList(ArrayList<VideoBean> mList) {
            this.mList = mList;
        }

        public int getCount() {
            if (mList != null) {
                return mList.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is never reused. Every call inflates a fresh layout, so a holder is built
         * per call.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VideoBean vebean = mList.get(position);
            if (vebean.isHead()) { //表头
                convertView = View.inflate(mContext, R.layout.vedio_top, null);
                // Resets numbering so each group starts again at 1.
                itemListOrder = 0;
                VedioViewHolder holder = new VedioViewHolder();
                holder.tv_vediotypename = (TextView) convertView.findViewById(R.id.tv_vediotypename);
                holder.video_top = (LinearLayout) convertView.findViewById(R.id.video_top);
                convertView.setTag(holder);
                holder.tv_vediotypename.setText(vebean.getCourseName());
                if (vebean.isHide()) {
                    down.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
                    holder.tv_vediotypename.setCompoundDrawables(null, null, down, null);
                } else {
                    up.setBounds(0, 0, DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
                    holder.tv_vediotypename.setCompoundDrawables(null, null, up, null);
                }
                holder.tv_vediotypename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            String courseOrderId = vebean.getCourseOrderId();
                            // Flips the header's hide flag, then scans forward from the header.
                            // Headers are skipped, including this one at position, and the scan
                            // stops at the first item with another CourseOrderId. For example, in
                            // [H(a), a1, a2, H(b), b1], clicking H(a) sets a1 and a2, skips H(b),
                            // then stops at b1.
                            vebean.setHide(!vebean.isHide());
                            //找到这个CourseOrderId所对应的list<videoBean>数据，必须是紧接着的一组数据
                            for (int i = position; i < mList.size(); i++) {
                                if (!mList.get(i).isHead()) {
                                    if (mList.get(i).getCourseOrderId().equals(courseOrderId)) {
                                        mList.get(i).setHide(vebean.isHide());
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Rebuilds all rows so hidden items swap to the empty layout and the
                        // header arrow flips.
                        notifyDataSetChanged();
                    }
                });

                // A 0.5dp grey divider with 16dp side margins is added under the header. The
                // header layout is inflated fresh on each call, so only one divider is present.
                View view = new View(LivingDetailActivity.this);
                view.setBackgroundColor(0xffe4e4e4);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = DensityUtil.dip2px(mContext, 0.5f);
                int height = DensityUtil.dip2px(mContext, 16);
                params.setMargins(height, 0, height, 0);
                view.setLayoutParams(params);
                holder.video_top.addView(view);
            } else { //内容
                convertView = View.inflate(mContext, R.layout.living_vedio_item, null);
                if (vebean.isHide()) {
                    // A hidden item is replaced by an empty placeholder layout and does not
                    // advance itemListOrder.
                    convertView = View.inflate(mContext, R.layout.item_null_info, null);
                    return convertView;
                }
                final VedioViewHolder holder = new VedioViewHolder();
                holder.ll_play = (RelativeLayout) convertView.findViewById(R.id.ll_play);
                holder.tv_vedioname = (TextView) convertView.findViewById(R.id.tv_vedioname);
                holder.tv_vedio_status = (TextView) convertView.findViewById(R.id.tv_vedio_status);
                holder.tv_video_startTime = (TextView) convertView.findViewById(R.id.tv_video_startTime);
                holder.btn_video_play = (Button) convertView.findViewById(R.id.btn_video_play);
                // Pre-increment numbers visible items from 1. For example, a header followed by
                // three visible items gives "1.", "2." and "3.".
                holder.tv_vedioname.setText((++itemListOrder) + "." + vebean.getName());
                holder.tv_video_startTime.setText(vebean.getStartDateTime());
                switch (vebean.getStatus()) {
                    case 1: //未开始
                        holder.tv_vedio_status.setText("即将开始");
                        break;
                    case 2: //直播中
                        holder.tv_vedio_status.setText("正在直播");
                        break;
                    case 3: //直播结束
                        holder.tv_vedio_status.setText("精彩回放");
                        break;
                }
                // Row labels use the item's own status and free-play flag, combined with the
                // course-level permission fields from setView.
                String text = getButtonText(vebean.getStatus(), vebean.isFreePlay());
                holder.btn_video_play.setText(text);
                // Only labels that lead to play show the button. The tag gives play the item's
                // bean, and the shared listener routes the click.
                if ("立即观看".equals(text) || "免费观看".equals(text) || "免费试看".equals(text)) {
                    holder.btn_video_play.setVisibility(View.VISIBLE);
                    holder.btn_video_play.setTag(vebean);
                    holder.btn_video_play.setOnClickListener(onPlayBtnClick);
                } else {
                    // A non-playable row gets no listener, so forwarding a click to it from the
                    // row does nothing.
                    holder.btn_video_play.setOnClickListener(null);
                    holder.btn_video_play.setVisibility(View.GONE);
                }

                holder.ll_play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row acts like pressing the row's play button.
                        holder.btn_video_play.performClick();
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds the views of one row while it is bound. Header rows use only the first and last
         * fields.
         */
        class VedioViewHolder {
            TextView tv_vediotypename;
            TextView tv_vedioname;
            TextView tv_vedio_status;
            TextView tv_video_startTime;
            Button btn_video_play;
            RelativeLayout ll_play;
            LinearLayout video_top;
        }
    }
}
