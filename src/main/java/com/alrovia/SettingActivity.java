/*
 * Builds the settings screen: it binds each row to its target screen, reads and writes a set of
 * stored flags through SharedUtil, and runs three background jobs. Sizing the caches and clearing
 * the caches run on worker threads and post their results back to the UI thread. The update check
 * and the logout each queue a Volley POST on SCApplication.mQueue, and their listeners act on the
 * reply. The stored new-version code written by the update check is read again in onResume to show
 * or hide the update red point. The fields `alert` and `pd` are shared by several listeners, so
 * each handler dismisses whichever dialog was stored last.
 */
package com.alrovia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.school.utils.StorageUtil;
import com.alrovia.bean.UserBean;
import com.alrovia.cache.DataManager;
import com.alrovia.hudong.BundleList;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.SwitchButtonNew;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All view fields are bound in onCreate, and onResume, getCatch and the listeners assume they are
 * already set.
 */
public class SettingActivity extends BasePermissionActivity {

    /**
     * The switch states are kept in stored values rather than in these views, and each switch is
     * reloaded from them after onCreate.
     */
    private SwitchButtonNew switch_background_toast, switch_jpush;  //开启后台Toast提示开关
    private TextView topTitle, tv_qinghuancun, tv_tel, tv_qq;
    private ImageView iv_top_left;
    /**
     * The activity itself, kept as a field so that anonymous listeners and worker threads can
     * reach it without writing SettingActivity.this.
     */
    private Activity mcontext;
    /**
     * Holds the most recently shown alert, whether the cache dialog, the update dialog or the
     * up-to-date dialog, so every button handler dismisses whichever one this field points to at
     * click time.
     */
    private Dialog alert;
    private TextView tab_extra;
    private ImageView redpoint_gengxin, redpoint_fankui;
    /**
     * Progress dialog for the version check; the update row's click reassigns it with the instance
     * returned by show.
     */
    private MyProgressDialog pd;
    /**
     * True while the cleaning thread is running; the cache row's click reads it and refuses to
     * open a second clean dialog.
     */
    private boolean isCleaning = false;
    /**
     * Hidden app folder on external storage, built when the field is initialised. getCatch counts
     * the files directly inside it toward the cache size.
     */
    private String mLocalDataPath = Environment.getExternalStorageDirectory() + "/.alrovia/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so mcontext and pd are already non-null when any
        // listener registered below runs.
        mcontext = this;
        pd = new MyProgressDialog(mcontext);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        View top_view = findViewById(R.id.top_view);
        topTitle = (TextView) top_view.findViewById(R.id.top_title);
        topTitle.setText("设置");
        iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        tv_tel = (TextView) findViewById(R.id.tv_tel);//客服中心，电话
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_tel.setText(Html.fromHtml("<font size=14>400-555-0100</font><br/><font size=12.5>(8:30-00:30)</font>"));
        tv_qq.setText(Html.fromHtml("<font size=14>4005550100</font><br/><font size=12.5>(8:30-00:30)</font>"));

        View llAccount = findViewById(R.id.ll_account);
        RelativeLayout rl_update_psd = (RelativeLayout) findViewById(R.id.rl_update_psd);
        rl_update_psd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, PasswordActivity.class);
                intent.putExtra("LEFT_TITLE", "设置");
                mcontext.startActivity(intent);
            }
        });

        // The account section is hidden when no friend id is stored or the user is marked as a
        // tourist.
        if (TextUtils.isEmpty(SharedUtil.getFriendId(mcontext)) || SharedUtil.getTourist(mcontext)) {
            //账号管理：游客隐藏
            llAccount.setVisibility(View.GONE);
            //1、游客,可以修改密码
            //2、已绑定其它登录方式，也不能修改密码
            if (!SharedUtil.getOpenType(mcontext).equals("-1")) {
                // Within that case, the change-password row stays visible only when the stored
                // open type is exactly "-1"; any other value hides it.
                rl_update_psd.setVisibility(View.GONE);
            }
        }

        RelativeLayout rl_account_server = (RelativeLayout) findViewById(R.id.rl_account_server);
        rl_account_server.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, AccountServerActivity.class);
                intent.putExtra("LEFT_TITLE", "设置");
                mcontext.startActivity(intent);
            }
        });

        RelativeLayout rl_help = (RelativeLayout) findViewById(R.id.rl_help);
        rl_help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // helpInfo is an instance field initialised at construction, so it is already set
                // here even though it is declared below onCreate.
                Intent intent = new Intent(mcontext, BookWebActivity.class);
                intent.putExtra("url", helpInfo);
                intent.putExtra("title", "帮助中心");
                intent.putExtra("LEFT_TITLE", "设置");
                mcontext.startActivity(intent);

            }
        });

        RelativeLayout rl_problem = (RelativeLayout) findViewById(R.id.rl_problem);
        redpoint_fankui = (ImageView) findViewById(R.id.redpoint_fankui);
        rl_problem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the feedback flag is set, the user goes to the conversation list after the
                // push marker is cleared; otherwise the user goes straight to the submit-feedback
                // screen.
                if (SharedUtil.getIsFeedback(mcontext)) {
                    //如果有问题反馈的推送消息，清空红点信息
                    SharedUtil.setJPushType(mcontext,
                            SharedUtil.getFriendId(mcontext)+"_type_0",
                            "");
                    // Tells observers registered on the sc_new_push uri that the push marker under
                    // "<friendId>_type_0" was emptied.
                    mcontext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_push"), null);
                    //跳转到问题反馈对话列表界面
                    Intent intent = new Intent(mcontext, ProblemFeedBackActivity.class);
                    intent.putExtra("LEFT_TITLE", "设置");
                    mcontext.startActivity(intent);

                } else {
                    //提交问题界面
                    Intent intent = new Intent(mcontext, UserFeedbackActivity.class);
                    intent.putExtra("LEFT_TITLE", "设置");
                    mcontext.startActivity(intent);
                }

            }
        });

        RelativeLayout rl_pingjia_us = (RelativeLayout) findViewById(R.id.rl_about);
        rl_pingjia_us.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mcontext, BookWebActivity.class);
                intent.putExtra("url", aboutInfo);
                intent.putExtra("title", "关于示例");
                intent.putExtra("LEFT_TITLE", "设置");
                mcontext.startActivity(intent);
            }
        });
        RelativeLayout rl_bundle = (RelativeLayout) findViewById(R.id.rl_bundle);
        rl_bundle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, BundleList.class);
                intent.putExtra("LEFT_TITLE", "设置");
                mcontext.startActivity(intent);
            }
        });
        RelativeLayout rl_cache = (RelativeLayout) findViewById(R.id.rl_cache);
        tv_qinghuancun = (TextView) findViewById(R.id.tv_qinghuancun);

        // Asks for the storage group once, at screen creation. Only a grant starts the size
        // calculation, so after a rejection the size label keeps its layout text.
        GPermisson.checkSelfPermissionWithDialog(mcontext, GPermisson.GROP_STORAGE,
                Html.fromHtml("需要授权<font color=#ff3e3e>" + GPermisson.GROP_STORAGE.name + "</font>，用于为您提供正常的清除缓存服务，避免出现严重报错影响体验。"), false,
                new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            getCatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionReject(ArrayList<String> permissionNameList, ArrayList<String> deniedNameList) {

                    }
                });

        rl_cache.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clean action needs both write and read external-storage permissions; if
                // either is missing, only a toast is shown.
                if (GPermisson.checkSelfPermission(mcontext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && GPermisson.checkSelfPermission(mcontext, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    //有权限
                    if (isCleaning) {
                        // A clean started from an earlier dialog is still running, so no new
                        // dialog is opened.
                        DialogUtil.showToast(mcontext, "正在清理缓存");
                        return;
                    } else {
                        alert = DialogUtil.showAlert(mcontext, "缓存清理",
                                "清除缓存可以节省SD卡空间，但是在使用过程中会消耗更多的流量。如果SD卡空间充足，不建议清理。", "清除", "取消",
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The deletion runs on a plain thread so that file I/O
                                        // stays off the UI thread. The dialog is dismissed and the
                                        // label reset right after start, without waiting for the
                                        // thread to finish.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The flag is raised inside the thread, before any
                                                // deletion, and lowered at the end, so clicks in
                                                // between are refused.
                                                isCleaning = true;
                                                // Clears, in order: the DataManager cache, the
                                                // Volley cache, the image loader disk cache, the
                                                // WebView stores, the video and json directories,
                                                // and three files in the book directory.
                                                DataManager.instantiate().cleanCache();
                                                SCApplication.mQueue.getCache().clear();
                                                ImageLoader.getInstance().clearDiscCache();

                                                clearWebViewCache();

                                                // The video and json directories are deleted only if
                                                // they exist; their paths are the same ones getCatch
                                                // measures.
                                                File videoDir = new File(StorageUtil.getVideoCacheDir(mcontext));
                                                if (videoDir.exists()) {
                                                    ToolsUtil.deleteFiles(videoDir);
                                                }
                                                File jsonDir = new File(StorageUtil.getJsonCacheDir(mcontext));
                                                if (jsonDir.exists()) {
                                                    ToolsUtil.deleteFiles(jsonDir);
                                                }

                                                // getBookDirectory may return null, so the book
                                                // files are touched only when a directory is
                                                // returned and it exists.
                                                File bookDir = StorageUtil.getBookDirectory(mcontext);
                                                if (bookDir != null) {
                                                    if (bookDir.exists()) {
                                                        File cssFile;
                                                        // Each of the three files has its own try block, so
                                                        // a failure on one file name does not skip the other
                                                        // two deletions.
                                                        try {
                                                            cssFile = new File(bookDir, ToolsUtil.getFileName(URL.STYLESHEET));
                                                            cssFile.delete();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            cssFile = new File(bookDir, ToolsUtil.getFileName(URL.MArt));
                                                            cssFile.delete();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            cssFile = new File(bookDir, ToolsUtil.getFileName(URL.MTkExercise));
                                                            cssFile.delete();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // Reached only when no step above has thrown outside
                                                // its own catch; the toast then reports that the
                                                // clean is done.
                                                isCleaning = false;
                                                DialogUtil.showToast(mcontext, "缓存已清理");
                                            }
                                        }).start();

                                        alert.dismiss();
                                        // The label shows zero at once and is not recalculated
                                        // after the thread ends.
                                        tv_qinghuancun.setText("0.00B");
                                    }
                                }, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                    }

                } else {
                    DialogUtil.showToast(mcontext, "清理缓存功能需要申请" + GPermisson.GROP_STORAGE.name + "！");
                }


            }
        });


        //自动下载设置
        RelativeLayout rl_auto_download = (RelativeLayout) findViewById(R.id.rl_auto_download);
        rl_auto_download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent autoDownload = new Intent(mcontext, AutoDownloadSettingActivity.class);
                mcontext.startActivity(autoDownload);
            }
        });

        switch_background_toast = (SwitchButtonNew) findViewById(R.id.switch_background_toast);
        // The runnable runs after onCreate returns, on the UI thread, and loads the stored state
        // into the switch.
        switch_background_toast.post(new Runnable() {
            @Override
            public void run() {
                String status = SharedUtil.getLocalJson(mcontext, "background_toast");
                // An empty or missing "background_toast" value means on. For example, "" gives
                // true and "1" gives false.
                boolean isBackgroundToast = TextUtils.isEmpty(status);
                switch_background_toast.setState(isBackgroundToast);
            }
        });
        switch_background_toast.setOnCheckedChangeListener(new SwitchButtonNew.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButtonNew buttonView, boolean isChecked) {
                // This is the inverse of the load rule: on stores "" and off stores "1", so the
                // next read maps back to the same state.
                if (isChecked) {
                    SharedUtil.setLocalJson(mcontext, "background_toast", "");//true 开启
                } else {
                    SharedUtil.setLocalJson(mcontext, "background_toast", "1");//false 关闭
                }
            }
        });
        //消息推送
        switch_jpush = (SwitchButtonNew) findViewById(R.id.switch_jpush);
        switch_jpush.post(new Runnable() {
            @Override
            public void run() {
                // The push switch mirrors ToolsUtil.isPushOpen; only a return value of exactly 1
                // counts as open.
                boolean isOpen = ToolsUtil.isPushOpen(mcontext) == 1;
                switch_jpush.setState(isOpen);
            }
        });

        switch_jpush.setOnCheckedChangeListener(new SwitchButtonNew.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButtonNew buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on while system notifications are not open does not
                    // resume JPush; it only prompts the user.
                    if (ToolsUtil.isPushOpen(mContext) != 1) {
                        //提示开启通知
                        DialogUtil.showAgreementJPushAlertWithCallback(mContext, "", new ClickCallback() {
                            @Override
                            public void leftClick() {
                                // Declining the prompt pushes the switch back to off, which keeps
                                // it in line with the notification state.
                                DialogUtil.showToast(mContext, "推送服务已关闭，您将无法收到回复消息。");
                                switch_jpush.setState(false);
                            }

                            @Override
                            public void rightClick() {
                                // Accepting hands off to ToolsUtil.openPush. The switch stays on,
                                // and the next load after onCreate re-reads isPushOpen.
                                ToolsUtil.openPush(mContext);
                            }
                        });

                    } else {
                        //如果关闭了推送服务
                        if (JPushInterface.isPushStopped(mContext)) {
                            // With notifications already open, the switch resumes JPush only if
                            // the SDK reports that it was stopped.
                            JPushInterface.resumePush(mContext);
                        }
                    }
                } else {
                    //关闭
                    SharedUtil.setLocalJson(mContext, Constants.IsAllowJPush, "-1");
                    // Turning the switch off records "-1" under IsAllowJPush and stops JPush with
                    // the application context rather than this activity.
                    JPushInterface.stopPush(SCApplication.appcontext);
                }
            }
        });

        RelativeLayout rl_update_app = (RelativeLayout) findViewById(R.id.rl_update_app);
        redpoint_gengxin = (ImageView) findViewById(R.id.redpoint_gengxin);
        // Hidden at first; onResume then decides its visibility from the stored new-version code.
        redpoint_gengxin.setVisibility(View.GONE);
        tab_extra = (TextView) findViewById(R.id.tab_extra);
        // Shows the installed version name, which is also the local side of the comparison in the
        // update check.
        tab_extra.setText("版本:  " + ToolsUtil.getVersionName(mcontext));
        rl_update_app.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The progress dialog is shown only if it is not already showing; show returns the
                // dialog kept in pd, which the response handlers later dismiss.
                if (pd != null && !pd.isShowing()) {
                    pd = pd.show(mcontext, "正在检查版本...", true, null);
                }
                // The version check sends an empty parameter map; the server reply alone decides
                // the outcome.
                HashMap<String, String> params = new HashMap<String, String>();
                SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST, URL.checkNewVersion,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    // The raw reply is passed through NetUtil.JSONTokener before
                                    // parsing, and any parse or missing-key error falls into the
                                    // catch below with no dialog.
                                    response = NetUtil.JSONTokener(response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("Status");
                                    // Only Status "1" leads to either dialog; any other status
                                    // just closes the progress dialog.
                                    if (status != null && "1".equals(status)) {
                                        JSONObject data = jsonObject.getJSONObject("Data");
                                        String version = data.getString("Version"); //服务器端最新版本号
                                        // Versions are compared part by part as the integers
                                        // between the dots, e.g. "3.10.0" is above "3.2.1". A
                                        // version holding anything but digits and dots makes
                                        // parseInt throw, which lands in the catch.
                                        int nowVersion = Integer.parseInt(version.replace(".", ""));
                                        String lowestVersion = data.getString("LowestVersion");//允许最低版本
                                        // The checksum is read from the top-level "path" key, not
                                        // from Data.
                                        String md5 = jsonObject.getString("path");
                                        md5 = (null == md5) ? "" : md5;
                                        String apkUrl = data.getString("ApkUrl");
                                        String updateInfo = data.getString("Memo");
                                        String finalInfo = updateInfo.replace("|", "\n");
                                        int localVersion = Integer.parseInt(ToolsUtil.getVersionName(mcontext).replace(".", "")); //当前安装包版本号
                                        // When compareVersion places the installed name below the
                                        // server version, every update detail is stored before the
                                        // dialog opens. This way onResume can light the red point
                                        // even if the user chooses "not now".
                                        if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mcontext), version) < 0) {
                                            //更新
                                            SharedUtil.setNewVersionCode(mcontext, version);
                                            SharedUtil.setNewVersionUrl(mcontext, apkUrl);
                                            SharedUtil.setNewVersionInfo(mcontext, finalInfo);
                                            SharedUtil.setAllowVersionCode(mcontext, lowestVersion);
                                            SharedUtil.setFileMd5(mcontext, md5);

                                            alert = DialogUtil.showAlertUpdate(mcontext, mcontext.getString(R.string.software_update_title), finalInfo,
                                                    "暂不升级", "立即升级", new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            alert.dismiss();
                                                        }
                                                    }, new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(mcontext, AppUpdateActivity.class);
                                                            // canGoBack true lets the update screen be left,
                                                            // since this path comes from a manual check.
                                                            intent.putExtra("canGoBack", true);
                                                            intent.putExtra("LEFT_TITLE", "设置");
                                                            startActivity(intent);
                                                            alert.dismiss();
                                                        }
                                                    }
                                            );
                                        } else {
                                            //已是最新版本
                                            alert = DialogUtil.showAlert(mcontext, "已经是最新版本了", "您升级的很给力，当前版本已是最新的！", "我知道了", null,
                                                    new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            alert.dismiss();
                                                        }
                                                    }, null);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        // On a network error the progress dialog is closed first, then the shared
                        // error display runs.
                        PostResquest.showError(mcontext);
                    }
                }));

                // This runs as soon as the request is queued, so the red point is cleared whatever
                // the reply turns out to be.
                if (redpoint_gengxin.getVisibility() == View.VISIBLE) {
                    redpoint_gengxin.setVisibility(View.GONE);
                }
            }
        });


        final TextView tv_change_user = (TextView) findViewById(R.id.tv_change_user);
        final TextView tv_out_login = (TextView) findViewById(R.id.tv_out_login);

        // The tourist flag picks the button text. The logout button appears only for a non-tourist
        // who also has a stored friend id.
        boolean isTourist = SharedUtil.getTourist(mcontext);
        if (isTourist) {
            tv_change_user.setText("我要登录");
        } else {
            tv_change_user.setText("更换账号");

            //非游客且已登录时才显示退出按钮
            if (!TextUtils.isEmpty(SharedUtil.getFriendId(mcontext))) {
                tv_out_login.setVisibility(View.VISIBLE);
            }
        }

        //更换账号
        tv_change_user.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, OneKeyRegisterActivity.class);
                intent.putExtra("LEFT_TITLE", "设置");
                // Request code REQUEST_CODE_GOLOGIN is matched in onActivityResult, which closes this screen when
                // the switch reports RESULT_OK.
                mcontext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_GOLOGIN);
            }
        });

        tv_out_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logging out signs the device in again as a tourist: open type 3, with the device
                // UUID as openID and the generated mobile string as nickname, mobile and password.
                String mobileNum = ToolsUtil.getMobileStr();
                String openId = ToolsUtil.getUUID(mcontext);
                // The token is the 32-character MD5 of "MobileOpenLogin_" + openId + "_3_" + a
                // fixed suffix. For openId "abc", the hashed input begins
                // "MobileOpenLogin_abc_3_".
                String md5 = MD5Util.md5To32("MobileOpenLogin_" + openId + "_3_" + "APP_SALT_PLACEHOLDER");  //openType：游客3

                Map<String, String> params = new HashMap<String, String>();
                params.put("openID", openId);
                params.put("openType", "3");   // 游客3
                params.put("nickName", mobileNum);
                params.put("mobile", mobileNum);
                params.put("password", mobileNum);
                String position = SharedUtil.getPosition(mcontext);
                if (TextUtils.isEmpty(position)) {
                    // When no position is stored, a JSON with longitude and latitude "0" and empty
                    // place fields is sent instead.
                    position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
                }
                try {
                    // The position is URL-encoded as UTF-8; if encoding throws, the unencoded
                    // string is sent.
                    position = URLEncoder.encode(position, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("position", position);
                params.put("pushClient", "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}");
                // loginFrom is "14" on a tablet and "8" otherwise, as decided by
                // DensityUtil.isPad.
                params.put("loginFrom", DensityUtil.isPad(mcontext) ? "14" : "8");
                params.put("token", md5);
                params.put("mobileMode", ToolsUtil.getPhoneType());
                params.put("pushToken", ToolsUtil.getUUID(mcontext));
                params.put("appVesion", ToolsUtil.getVersionName(mcontext));

                // Logs the endpoint and parameters under a label before the request is queued.
                PostResquest.LogURL("接口", URL.MobileOpenLogin, params, "自动注册游客账号");

                SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
                        URL.MobileOpenLogin, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String json = NetUtil.JSONTokener(response);
                        // A null bean and a run number other than 1 both give the same failure
                        // toast, and no stored state is changed.
                        UserBean userBean = ParserJson.userOtherParser(json);
                        if (userBean != null) {
                            if (userBean.getRun_number() == 1) {
                                //成功

                                SharedUtil.setTourist(mcontext, true);
                                // The stored session is replaced field by field with the tourist
                                // account returned by the server. The openId stored is the one
                                // sent in the request.
                                SharedUtil.setOpenType(mcontext, ""+3);
                                SharedUtil.setOpenId(mcontext, openId);
                                SharedUtil.setUserKey(mcontext, userBean.getUser_key());
                                SharedUtil.setUserId(mcontext, userBean.getUserId());
                                SharedUtil.setTkUserId(mcontext, userBean.getTkUserid());
                                SharedUtil.setNickName(mcontext, userBean.getNickName());
                                SharedUtil.setFriendId(mcontext, userBean.getFriendId());
                                SharedUtil.setHeadPic(mcontext, userBean.getHeadpic());

                                //游客清空下载模块
                                mcontext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null); //刷新下载

                                // The tourist's user id is also written to the separate
                                // "user_info" preferences, with a synchronous commit.
                                SharedPreferences.Editor editor = mcontext.getSharedPreferences("user_info", Activity.MODE_PRIVATE).edit();
                                editor.putString("user_id", userBean.getTkUserid()); //游客重新初始化userid
                                editor.commit();

                                DialogUtil.showToast(mcontext, "账号已退出");

                                //重新登录环信
                                NetUtil.loginHuanxin(mcontext);

                                // RESULT_OK tells the calling screen that the account changed
                                // before this screen closes.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                DialogUtil.showToast(mcontext, "退出失败，请稍后重试");
                            }
                        } else {
                            DialogUtil.showToast(mcontext, "退出失败，请稍后重试");
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PostResquest.showError(mcontext);
                    }
                }));


            }
        });
    }

    /**
     * Both links are built from the same short base URL with a fixed path segment, when the
     * activity is constructed.
     */
    private String aboutInfo = URL.BaseInterface_XueXi_Short + "/6BE3A8 ";
    private String helpInfo = URL.BaseInterface_XueXi_Short + "/78CDBE ";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the login/register screen started by the change-account
        // button closes settings; other results fall through to super.
        if (requestCode == Request_Result_Code.REQUEST_CODE_GOLOGIN && resultCode == Activity.RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The feedback red point follows the same flag that the feedback row checks. Any
            // exception is swallowed, so a failure here leaves the point as it was.
            if (SharedUtil.getIsFeedback(mcontext)) {
                redpoint_fankui.setVisibility(View.VISIBLE);
            } else {
                redpoint_fankui.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Same part-by-part comparison as the update check. If no newer version was ever
        // stored, the update red point is hidden.
        try {
            if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mcontext), SharedUtil.getNewVersionCode(mcontext)) < 0) {
                redpoint_gengxin.setVisibility(View.VISIBLE);
            } else {
                redpoint_gengxin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    private void clearWebViewCache() {
        try {
            // Deletes the two WebView databases by name through the activity's deleteDatabase.
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");

            // 清除数据缓存
            String cachePath = this.getFilesDir().getAbsolutePath() + "/webcache";
            File appCacheDir = new File(cachePath);
            Logger.e("SettingActivity", "appCacheDir path=" + appCacheDir.getAbsolutePath());

            cachePath = this.getCacheDir().getAbsolutePath() + "/webviewCache";
            File webviewCacheDir = new File(cachePath);
            Logger.e("SettingActivity", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

            // Two directories are removed if present: "webcache" under the files dir and
            // "webviewCache" under the cache dir. Any exception is only printed, so the cleaning
            // thread goes on.
            if (webviewCacheDir.exists()) {
                ToolsUtil.deleteFiles(webviewCacheDir);
            }
            if (appCacheDir.exists()) {
                ToolsUtil.deleteFiles(appCacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算各类缓存大小
     */
    public void getCatch() {
        // Sums the cache size on the cache task manager's worker, then posts the formatted text to
        // the UI thread.
        TaskManagerFactory.createCacheTaskManager().addTask(new ITask() {

            @Override
            public void onTaskNumChanged(int number) {

            }

            @Override
            public void execute() {
                // Four directories are summed: the hidden data folder, the image loader cache dir,
                // the video cache and the json cache. Only regular files directly inside each one
                // count, and subdirectories are skipped. For example, files of 1000 and 24 bytes
                // plus a subfolder give 1024.
                long size = 0;// 获取总缓存大小
                try {
                    File file = new File(mLocalDataPath);
                    if (file.exists()) {
                        // An exception in any directory stops the summing, but the bytes counted
                        // up to that point are still shown.
                        for (File f : file.listFiles()) {
                            if (!f.isDirectory()) {
                                size += f.length();
                            }
                        }
                    }

                    File dir = StorageUtils.getCacheDirectory(mcontext);
                    if (dir.exists()) {
                        for (File f : dir.listFiles()) {
                            if (!f.isDirectory()) {
                                size += f.length();
                            }
                        }
                    }

                    File videoDir = new File(StorageUtil.getVideoCacheDir(mcontext));
                    if (videoDir.exists()) {
                        for (File f : videoDir.listFiles()) {
                            if (!f.isDirectory()) {
                                size += f.length();
                            }
                        }
                    }

                    File jsonDir = new File(StorageUtil.getJsonCacheDir(mcontext));
                    if (jsonDir.exists()) {
                        for (File f : jsonDir.listFiles()) {
                            if (!f.isDirectory()) {
                                size += f.length();
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // formetFileSize turns the byte count into display text, which is then set on the
                // label from the UI thread, since this method runs on a worker.
                final String catchSize = FileUtils.formetFileSize(size);
                mcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_qinghuancun.setText(catchSize);
                    }
                });

            }
        });

    }
}
