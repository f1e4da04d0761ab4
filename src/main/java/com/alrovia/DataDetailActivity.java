/*
 * Shows the detail page for one downloadable material, identified by the intent's "id" extra.
 * initdata posts a request, parses the reply into a DataBean and fills in the title, size, type
 * label, icon, tips and the list of downloaded subjects. The layout holds two copies of the
 * buy/download bar: an inline one (v_top_buy) and a floating one (v_bottom). The scroll listener
 * and the WebView height callback toggle v_bottom so it appears while the inline bar is below the
 * visible area, and tempView records the bar made visible last. The floating bar's buttons forward
 * their clicks to the inline bar, and download taps end in downloadData.
 */
package com.alrovia;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.bean.DataBean;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.util.WebHeightCheckAction;
import com.alrovia.util.WebHeightCheckAction.HeightChangeListener;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.NoScrollListView;
import com.alrovia.view.ObservableScrollView;
import com.alrovia.view.ScrollViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资料详情页面
 */
public class DataDetailActivity extends BasePermissionActivity {
    /**
     * Always this activity; listeners and helper calls use it as their Context.
     */
    private Activity mContext;
    private WebView wv_data_desc;
    /**
     * The bar that was made visible most recently (v_bottom or v_top_buy); onResume looks up the
     * buy button inside it.
     */
    private View tempView;
    /**
     * One progress dialog shared by both requests; it is replaced by the value that show returns.
     */
    private MyProgressDialog pd;
    private TextView tv_data_size, tv_tips, tv_data_desc, tv_data_type, data_title;
    private NoScrollListView lv_class;
    /**
     * Null until the detail reply has been parsed; the download click reads hasDown and the
     * subject counts from it.
     */
    private DataBean detail;
    /**
     * Built in onCreate so every icon state (loading, empty URI, failure) shows file_unknown;
     * images are cached on disk but not in memory.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageView iv_data_type;
    private View v_top_buy, v_bottom;
    private ObservableScrollView sv_data_info;
    /**
     * The running shine animation, kept so it can be cancelled before a new one starts or when the
     * activity is destroyed.
     */
    private ObjectAnimator lightAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_detail);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        // 加载图片初始化
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.file_unknown) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.file_unknown)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.file_unknown) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new SimpleBitmapDisplayer())// 直接显示图片
                .build();
        ToolsUtil.setYearVipName(mContext);
        // 标题栏
        View top = findViewById(R.id.top_view);
        View iv_top_left = top.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        ((TextView) top.findViewById(R.id.top_title)).setText("资料详情");
        top.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        iv_data_type = (ImageView) findViewById(R.id.iv_data_type);
        data_title = (TextView) findViewById(R.id.data_title);
        tv_data_size = (TextView) findViewById(R.id.tv_data_size);
        tv_data_type = (TextView) findViewById(R.id.tv_data_type);
        wv_data_desc = (WebView) findViewById(R.id.wv_data_desc);
        // Keeps the description WebView from taking focus inside the scroll view.
        wv_data_desc.setFocusable(false);
        wv_data_desc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once the page finishes, a height watcher reports the WebView's height. On each
                // report, the floating bar is shown if the inline bar's bottom lies below the
                // visible part of the scroll view. Example: bottom 2000, scrollY 0, view height
                // 1200 gives 800 > 0, so v_bottom appears if it was GONE.
                WebHeightCheckAction checkAction = new WebHeightCheckAction(mContext, wv_data_desc);
                checkAction.setOnHeightChange(new HeightChangeListener() {

                    @Override
                    public void onHeight(int h) {
                        try {
                            if (v_top_buy.getBottom() - sv_data_info.getScrollY() - sv_data_info.getHeight() > 0
                                    && v_bottom.getVisibility() == View.GONE) {
                                v_bottom.setVisibility(View.VISIBLE);
                                tempView = v_bottom;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                checkAction.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops links inside the description from navigating this WebView.
                return true;
            }
        });
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        lv_class = (NoScrollListView) findViewById(R.id.lv_class);
        v_top_buy = findViewById(R.id.v_top_buy);
        ToolsUtil.hideBuyButton(mContext, v_top_buy);
        v_bottom = findViewById(R.id.v_bottom);
        // tempView starts as the floating bar, which gets a white background.
        tempView = v_bottom;
        tempView.setBackgroundResource(R.color.white);
        v_top_buy.findViewById(R.id.vip_buy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the VIP payment screen by its class-name string, passing the source label
                // "资料".
                ToolsUtil.openClass(mContext, "资料", "com.alrovia.VIPPayActivity", null);
            }
        });
        v_bottom.findViewById(R.id.vip_buy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The floating buy button just replays the inline one's click, so the click logic
                // stays in one place.
                v_top_buy.findViewById(R.id.vip_buy).performClick();
            }
        });
        v_top_buy.findViewById(R.id.rl_vip_down).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A confirmation dialog appears only when details have loaded, this subject is not
                // yet downloaded and no earlier confirmation was given; otherwise the tap goes
                // straight to downloadData. The remaining count is allowSubjectDownloadCount minus
                // downloadedSubjects.length, for example 3 − 1 = 2.
                if (detail != null && !detail.hasDown && !alertShow) {
                    DialogUtil.showAlertWithCallback(mContext, "温馨提醒", "剩余"
                            + (detail.allowSubjectDownloadCount - detail.downloadedSubjects.length) + "个科目可下载，当前科目尚未下载，确认下载该科目资料？",
                            "下载", "取消", new ClickCallback() {

                                @Override
                                public void rightClick() {
                                    // Once set, later taps in this activity instance skip the
                                    // dialog.
                                    alertShow = true;
                                    // v is the inline download button, since the floating one
                                    // forwards via performClick, so its tag is the one
                                    // downloadData checks.
                                    downloadData(v);
                                }

                                @Override
                                public void leftClick() {

                                }
                            });
                } else {
                    downloadData(v);
                }
            }
        });
        v_bottom.findViewById(R.id.rl_vip_down).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v_top_buy.findViewById(R.id.rl_vip_down).performClick();
            }
        });
        sv_data_info = (ObservableScrollView) findViewById(R.id.sv_data_info);
        int[] screens = ToolsUtil.getScreenPixels(mContext);
        // Screen-sized Rect handed to getLocalVisibleRect, which overwrites it; only the method's
        // boolean result is used.
        final Rect rect = new Rect(0, 0, screens[0], screens[1]);
        sv_data_info.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                // While the floating bar is showing, any part of the inline bar scrolling into
                // view hides it and makes the inline bar current.
                if (v_bottom.getVisibility() == View.VISIBLE) {
                    if (v_top_buy.getLocalVisibleRect(rect)) {
                        v_bottom.setVisibility(View.GONE);
                        tempView = v_top_buy;
                    }
                }
                // Only an upward scroll (t < oldt) brings the floating bar back, and only if the
                // inline bar's bottom is below the viewport again.
                if (v_bottom.getVisibility() == View.GONE && t < oldt) {// 上滑
                    if (v_top_buy.getBottom() - sv_data_info.getScrollY() - sv_data_info.getHeight() > 0) {
                        v_bottom.setVisibility(View.VISIBLE);
                        tempView = v_bottom;
                    }
                }
            }
        });
        // Runs last, because initdata and its reply handler touch every view bound above.
        initdata();
    }

    /**
     * Set after the user confirms downloading a new subject.
     */
    private boolean alertShow;

    /**
     * If the button already carries a file URL as its tag, it opens that URL in the browser
     * without a request. Otherwise it posts dataUID and userId to URL.DownloadData and opens the
     * returned fileUrl.
     */
    private void downloadData(View view) {
        final Object obj = view.getTag();
        if (obj != null && obj instanceof String) {
            ToolsUtil.openBrowser(mContext, (String) obj);
            return;
        }
        // The dialog is shown only when it is not already visible, so repeated taps don't stack
        // dialogs.
        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mContext, "准备启动下载", true, null);
        }
        String dataid = getIntent().getStringExtra("id");
        Map<String, String> map = new HashMap<>();
        map.put("dataUID", dataid);
        map.put("userId", SharedUtil.getFriendId(mContext));
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.DownloadData,
                new Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // The raw reply goes through NetUtil.JSONTokener before it is parsed
                            // as a JSON object; a missing "fileUrl" key leaves the URL empty.
                            String json = NetUtil.JSONTokener(arg0);
                            JSONObject jsonObject = new JSONObject(json);
                            String fileUrl = "";
                            if (jsonObject.has("fileUrl")) {
                                fileUrl = jsonObject.getString("fileUrl");
                            }
                            // A non-empty URL is stored on both download buttons, so the next tap
                            // opens it directly; when the URL is empty, the server's "msg" is
                            // shown, or a generic failure toast if there is none.
                            if (!TextUtils.isEmpty(fileUrl)) {
                                v_top_buy.findViewById(R.id.rl_vip_down).setTag(fileUrl);
                                v_bottom.findViewById(R.id.rl_vip_down).setTag(fileUrl);
                                ToolsUtil.openBrowser(mContext, fileUrl);
                            } else {
                                if (jsonObject.has("msg")) {
                                    DialogUtil.showToast(mContext, jsonObject.get("msg") + "");
                                } else {
                                    DialogUtil.showToast(mContext, "下载器启动失败，请稍后重试");
                                }

                            }
                        } catch (Exception e) {
                            // Parse errors are only logged; the dialog has already been dismissed
                            // above.
                            e.printStackTrace();
                        }

                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error, the shared error message is shown and the dialog
                        // closed.
                        PostResquest.showError(mContext);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shine animation repeats without end, so it is cancelled here.
        if (lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        // Tears down the WebView: it is detached from its parent first, then it loads an empty
        // URL, stops, drops its clients and children, and is destroyed. Any failure is logged.
        try {
            if (wv_data_desc == null) {
                return;
            }
            ((ViewGroup) wv_data_desc.getParent()).removeView(wv_data_desc);
            wv_data_desc.loadUrl("");
            wv_data_desc.stopLoading();
            wv_data_desc.setWebChromeClient(null);
            wv_data_desc.setWebViewClient(null);
            wv_data_desc.removeAllViews();
            wv_data_desc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two stages. It first sets the bar buttons from the locally stored VIP info: buy
     * buttons and the shine animation when that info is empty, download buttons otherwise. It then
     * requests the material details, whose reply overrides the buttons through setDownBtnState.
     * onResume also calls it again.
     */
    private void initdata() {
        if (TextUtils.isEmpty(SharedUtil.getVipInfo(mContext))) {
            v_top_buy.findViewById(R.id.vip_buy).setVisibility(View.VISIBLE);
            v_bottom.findViewById(R.id.vip_buy).setVisibility(View.VISIBLE);
            v_top_buy.findViewById(R.id.rl_vip_down).setVisibility(View.GONE);
            v_bottom.findViewById(R.id.rl_vip_down).setVisibility(View.GONE);
            TextView tv_vip_buy = (TextView) findViewById(R.id.tv_vip_buy);
            // The label reads "renew" (续费) when isVipOut reports true, and "open" (开通) otherwise.
            if (SharedUtil.isVipOut(mContext)) {
                tv_vip_buy.setText("续费" + ToolsUtil.getYearVipName(mContext) + "免费下载");
            } else {
                tv_vip_buy.setText("开通" + ToolsUtil.getYearVipName(mContext) + "免费下载");
            }
            ImageView iv_light = (ImageView) findViewById(R.id.iv_light);
            // The shine slides from minus half the screen width to the full width. Example: width
            // 1080 gives −540 to 1080, repeated every 3000 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(iv_light, "translationX", -ToolsUtil
                    .getScreenPixels(mContext)[0] / 2, ToolsUtil.getScreenPixels(mContext)[0]);
            animator.setRepeatCount(Animation.INFINITE);
            animator.setDuration(3000);
            // Cancels any earlier shine before replacing it, so repeated calls don't leave several
            // infinite animators running.
            if (lightAnimator != null) {
                lightAnimator.cancel();
            }
            lightAnimator = animator;
            animator.start();
        } else {
            v_top_buy.findViewById(R.id.vip_buy).setVisibility(View.GONE);
            v_bottom.findViewById(R.id.vip_buy).setVisibility(View.GONE);
            v_top_buy.findViewById(R.id.rl_vip_down).setVisibility(View.VISIBLE);
            v_bottom.findViewById(R.id.rl_vip_down).setVisibility(View.VISIBLE);
        }
        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mContext, getResources().getString(R.string.loading), true, null);
        }

        // The intent's "name" is shown as the title right away; a non-empty title in the reply
        // replaces it later.
        String dataid = getIntent().getStringExtra("id");
        String dataTitle = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(dataTitle)) {
            data_title.setText(dataTitle);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "Get20200708");
        map.put("dataUID", dataid);
        map.put("userId", SharedUtil.getFriendId(mContext));
        SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.Zhenti, new Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    String json = NetUtil.JSONTokener(arg0);
                    // If parsing yields null, the page keeps its preliminary state; the dialog is
                    // already gone.
                    detail = ParserJson.getZhentiDetail(json);
                    if (detail != null) {
                        String vip = SharedUtil.getVipInfo(mContext);
                        // Every user gets the red "special reminder" text about the three-subject
                        // limit. With VIP info present, it is followed by a count and a can/cannot
                        // sentence.
                        String html = "<font color=#cc0000>特别提醒：</font>" + ToolsUtil.getYearVipName(mContext)
                                + "可以免费下载3个科目的真题资料（科目名相同，学校不同，视为不同科目），超过3个科目视为商业需求，不再提供下载服务。每个科目的真题资料下载次数不限。";
                        if (TextUtils.isEmpty(vip)) {
                            tv_tips.setText(Html.fromHtml(html));
                        } else {
                            // Example: two downloaded subjects and isCanDownload 1 gives
                            // "您已经下载了以下2个科目的资料，当前资料可以下载。"; zero subjects gives "您尚未下载资料" instead.
                            int cls = detail.downloadedSubjects.length;
                            if (detail.isCanDownload > 0) {
                                tv_tips.setText(Html.fromHtml(html + (cls == 0 ? "您尚未下载资料" : "您已经下载了以下" + cls + "个科目的资料") + "，当前资料可以下载。"));
                            } else {
                                tv_tips.setText(Html.fromHtml(html + "您已经下载了以下" + cls + "个科目的资料，当前资料不属于这些科目，不能下载。"));
                            }
                            // The subject list is shown only when at least one subject has been
                            // downloaded.
                            if (cls == 0) {
                                lv_class.setVisibility(View.GONE);
                            } else {
                                lv_class.setVisibility(View.VISIBLE);
                                lv_class.setAdapter(new NameAdapter(detail.downloadedSubjects));
                            }

                        }
                        if (!TextUtils.isEmpty(detail.title)) {
                            data_title.setText(detail.title);
                        }
                        // The size row stays hidden unless the reply gives a positive size.
                        if (detail.size > 0) {
                            findViewById(R.id.ll_data_size).setVisibility(View.VISIBLE);
                            tv_data_size.setText(FileUtils.formetFileSize(detail.size));
                        }
                        // Recomputes the bar from the server's isCanDownload, replacing the
                        // preliminary state that initdata set.
                        setDownBtnState(detail.isCanDownload);
                        // Fills in the tags early, so the first tap on download opens the known
                        // URL directly.
                        if (!TextUtils.isEmpty(detail.fileUrl)) {
                            v_top_buy.findViewById(R.id.rl_vip_down).setTag(detail.fileUrl);
                            v_bottom.findViewById(R.id.rl_vip_down).setTag(detail.fileUrl);
                        }
                        // The mapped type fills the "unknown" placeholder in URL.data_file_pic to
                        // build the icon URL, and it also picks the label below. Examples: "docx"
                        // gives "Word文档", "mp3" gives "MP3音频文件", and an unlisted type such as
                        // "pdf" gives "PDF文件".
                        String filetype = ToolsUtil.getFileType(detail.fileType);
                        mImageLoader.displayImage(URL.data_file_pic.replace("unknown", filetype), iv_data_type,
                                options);
                        switch (filetype) {
                            case "bmp":
                            case "jpeg":
                            case "gif":
                            case "jpg":
                            case "png":
                                tv_data_type.setText(filetype.toUpperCase() + "图片");
                                break;
                            case "doc":
                            case "docx":
                                tv_data_type.setText("Word文档");
                                break;
                            case "ppt":
                            case "pptx":
                                tv_data_type.setText("PPT文档");
                                break;
                            case "xls":
                            case "xlsx":
                                tv_data_type.setText("EXCEL文档");
                                break;
                            case "zip":
                            case "rar":
                                tv_data_type.setText(filetype.toUpperCase() + "压缩包");
                                break;
                            case "mp3":
                            case "ape":
                            case "wav":
                            case "flac":
                                tv_data_type.setText(filetype.toUpperCase() + "音频文件");
                                break;
                            case "mp4":
                            case "rmvb":
                            case "wmv":
                            case "avi":
                                tv_data_type.setText(filetype.toUpperCase() + "视频文件");
                                break;
                            case "txt":
                                tv_data_type.setText("TXT文本");
                                break;
                            case "exe":
                                tv_data_type.setText("EXE安装程序");
                                break;
                            default:
                                tv_data_type.setText(filetype.toUpperCase() + "文件");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while filling the page is only logged.
                    e.printStackTrace();
                }

            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error handling as the download request.
                PostResquest.showError(mContext);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            }
        }));

    }

    /**
     * Hides all three button pairs, then shows exactly one pair on both bars. The buy pair (with a
     * restarted shine) shows when VIP info is empty; the download pair shows when canDownload > 0;
     * otherwise the cannot-download pair shows. Example: VIP info present and canDownload 0 shows
     * rl_vip_un_down.
     */
    private void setDownBtnState(int canDownload) {
        String vip = SharedUtil.getVipInfo(mContext);
        v_top_buy.findViewById(R.id.rl_vip_down).setVisibility(View.GONE);
        v_bottom.findViewById(R.id.rl_vip_down).setVisibility(View.GONE);
        v_top_buy.findViewById(R.id.vip_buy).setVisibility(View.GONE);
        v_bottom.findViewById(R.id.vip_buy).setVisibility(View.GONE);
        v_top_buy.findViewById(R.id.rl_vip_un_down).setVisibility(View.GONE);
        v_bottom.findViewById(R.id.rl_vip_un_down).setVisibility(View.GONE);
        if (TextUtils.isEmpty(vip)) {
            v_top_buy.findViewById(R.id.vip_buy).setVisibility(View.VISIBLE);
            v_bottom.findViewById(R.id.vip_buy).setVisibility(View.VISIBLE);
            TextView tv_vip_buy = (TextView) findViewById(R.id.tv_vip_buy);
            if (SharedUtil.isVipOut(mContext)) {
                tv_vip_buy.setText("续费" + ToolsUtil.getYearVipName(mContext) + "免费下载");
            } else {
                tv_vip_buy.setText("开通" + ToolsUtil.getYearVipName(mContext) + "免费下载");
            }
            ImageView iv_light = (ImageView) findViewById(R.id.iv_light);
            // Same shine animation as in initdata, again cancelling the previous one first.
            ObjectAnimator animator = ObjectAnimator.ofFloat(iv_light, "translationX", -ToolsUtil
                    .getScreenPixels(mContext)[0] / 2, ToolsUtil.getScreenPixels(mContext)[0]);
            animator.setRepeatCount(Animation.INFINITE);
            animator.setDuration(3000);
            if (lightAnimator != null) {
                lightAnimator.cancel();
            }
            lightAnimator = animator;
            animator.start();
        } else if (canDownload > 0) {
            v_top_buy.findViewById(R.id.rl_vip_down).setVisibility(View.VISIBLE);
            v_bottom.findViewById(R.id.rl_vip_down).setVisibility(View.VISIBLE);
        } else {
            v_top_buy.findViewById(R.id.rl_vip_un_down).setVisibility(View.VISIBLE);
            v_bottom.findViewById(R.id.rl_vip_un_down).setVisibility(View.VISIBLE);
        }
    }

    /**
     * When returning, for example from the payment screen, the page is reloaded if the current bar
     * still shows the buy button but VIP info is now stored. Exceptions here are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            View v = tempView.findViewById(R.id.vip_buy);
            if (v != null && v.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(SharedUtil.getVipInfo(mContext))) {
                initdata();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists the names of the subjects already downloaded; the array is copied into its own list.
     */
    private class NameAdapter extends BaseAdapter {
        private ArrayList<String> mList = new ArrayList<>();

        public NameAdapter(String[] names) {
            for (int i = 0; i < names.length; i++) {
                try {
                    mList.add(names[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row with fixed styling: a grey dot and 16dp dark text.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jiaocai_info, null);
            try {
                ImageView iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                iv_type.setImageResource(R.drawable.color_point_999999);
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                final String name = (String) getItem(position);
                tv_name.setText(name);
                tv_name.setTextColor(0xff333333);
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                convertView.setBackgroundResource(R.drawable.item_selector);
                // Tapping a subject opens SearchNewActivity with searchState 6 and that name as
                // autoSearch, using FLAG_ACTIVITY_CLEAR_TOP.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SearchNewActivity.class);
                        intent.putExtra("searchState", 6);
                        intent.putExtra("autoSearch", name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
