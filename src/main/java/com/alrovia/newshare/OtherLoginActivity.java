/*
 * Runs a third-party sign-in, or a Weibo friend-list fetch, through ShareSDK and hands the outcome
 * back to the calling activity as a result intent. onCreate shows a progress dialog, reads the
 * "logintype" extra, registers this activity as listener in configPlatforms and then fires the
 * request in startLogin. The SDK answers through onComplete, onError or onCancel, which do their
 * UI work on the main thread, dismiss the dialog and finish. A successful login puts nickname,
 * open id and an openType code ("0" QQ, "1" Weibo, "2" WeChat) in the result, while "sinafriend"
 * chains page requests, collecting them in the list field until the last page is stored.
 */
package com.alrovia.newshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtherLoginActivity extends Activity implements PlatformActionListener
{
    /**
     * Same object as this, kept so the anonymous listeners and Runnables can reach the activity.
     */
    private Activity context;

    /**
     * Replaced by a new instance when a friend-list fetch starts; whichever callback ends the flow
     * dismisses it.
     */
    private MyProgressDialog pd;

    /**
     * Filled by configPlatforms; startLogin dereferences them, so configPlatforms has to run
     * first.
     */
    private Platform weixin, pengyouquan, weibo, qzone, qq;
    /**
     * Chooses the branch in startLogin and in every callback: "qq", "sina", "weixin" or
     * "sinafriend". Any other value, including the fallback set when the extra is missing, matches
     * no branch, so no request is made.
     */
    private String logintype;

    private boolean isRevoke;

    /**
     * Friend records from all Weibo pages, concatenated as text; fields and records are split by
     * two different literal markers built in onComplete.
     */
    private String list = "";
    /**
     * Page number passed to listFriend; starts at 0 and grows by one for each further page
     * requested.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ToolsUtil.setColor(getWindow(), Color.WHITE);
        setContentView(R.layout.activity_transfer_plug);
        context = this;

        pd = new MyProgressDialog(context);
        // show returns the dialog that is kept, replacing the instance constructed on the line
        // above.
        pd = pd.show(context, "正在登录...", true, null);
        // Touching outside only cancels the dialog; the pending request continues and its callback
        // still finishes the activity.
        pd.setCanceledOnTouchOutside(true);
        logintype = getIntent().getStringExtra("logintype");

        // A missing or empty extra gets a placeholder so the later equals calls never run on null.
        if (TextUtils.isEmpty(logintype))
        {
            logintype = "defalut";
        }

        // Tapping the backdrop closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED unless a callback already set one.
        findViewById(R.id.root_View).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                context.finish();
            }
        });

        // Listeners are registered before the request starts so its callback reaches this
        // activity.
        configPlatforms();
        startLogin();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void startLogin()
    {
        // Each login type drops a still-valid authorization first, so showUser signs in again
        // instead of reusing stored credentials.
        if (logintype.equals("qq"))
        {
            if (qq.isAuthValid())
            {
                qq.removeAccount(true);
            }
            qq.showUser(null); //执行登录，登录后在回调里面获取用户资料
        }
        else if (logintype.equals("sina"))
        {
            if (weibo.isAuthValid())
            {
                weibo.removeAccount(true);
            }
            weibo.showUser(null); //执行登录，登录后在回调里面获取用户资料
        }
        else if (logintype.equals("weixin"))
        {
            if (weixin.isAuthValid())
            {
                weixin.removeAccount(true);
            }
            weixin.showUser(null); //执行登录，登录后在回调里面获取用户资料
        }
        else if (logintype.equals("sinafriend"))
        {
            // Friend-list mode swaps the login dialog for one with a friend-list message.
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
            pd = pd.show(context, "正在获取好友列表...", true, null);
            pd.setCanceledOnTouchOutside(true);

            // Requests page index (0 on the first call) with 50 entries; further pages are
            // requested from onComplete.
            weibo.listFriend(50, index, null);
        }
    }

    private void configPlatforms()
    {
        /** 微信 */
        weixin = ShareSDK.getPlatform("Wechat");
        weixin.setPlatformActionListener(this);

        /** 微信朋友圈 */
        pengyouquan = ShareSDK.getPlatform("WechatMoments");
        pengyouquan.setPlatformActionListener(this);

        /** 新浪微博 */
        weibo = ShareSDK.getPlatform("SinaWeibo");
        weibo.setPlatformActionListener(this);

        /** QQ空间 */
        qzone = ShareSDK.getPlatform("QZone");
        qzone.setPlatformActionListener(this);

        /** qq好友 */
        qq = ShareSDK.getPlatform("QQ");
        qq.setPlatformActionListener(this);
    }

    /**
     * Takes the path segment between the fixed numeric prefix and the next slash of the QQ avatar
     * URL and uses it as the open id; returns "" when the prefix is absent. For
     * ".../<prefix>/ABC/40", group() is "<prefix>/ABC/" and the two replaces leave "ABC".
     */
    private String getid(String path)
    {
        // The lazy (.*?) stops at the first slash after the prefix, so exactly one segment is
        // captured.
        Matcher matcher = Pattern.compile("1101311074/(.*?)/").matcher(path);
        if (matcher.find())
        {
            String userName = matcher.group().replace("1101311074/", "");
            userName = userName.replace("/", "");
            return userName;
        }
        else
            return "";
    }

    @Override
    public void onCancel(Platform platform, int i)
    {
        // runOnUiThread makes the toast, dismiss and finish independent of the thread the SDK
        // calls back on.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.showToast(context, "授权取消");

                if (pd != null)
                {
                    pd.dismiss();
                }

                finish();
            }
        });
    }

    /**
     * Receives either a user profile or one friend-list page; the work runs on the UI thread and
     * branches on logintype.
     */
    @Override
    public void onComplete(final Platform platform, int i, final HashMap<String, Object> userInfo)
    {
        for (Map.Entry<String, Object> entry : userInfo.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
        }

        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (logintype.equals("qq"))
                    {
                        // QQ nickname comes from the profile, the open id from the avatar URL
                        // through getid.
                        String name = (String) userInfo.get("nickname");
                        String headimg = (String) userInfo.get("figureurl");
                        String openId = getid(headimg);
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.alrovia.LoginActivity");
                        intent.putExtra("nickname", name);
                        intent.putExtra("openId", openId);
                        intent.putExtra("openType", "0");
                        context.setResult(Activity.RESULT_OK, intent);
                    }
                    else if (logintype.equals("sina"))
                    {
                        // Weibo name and id come from the platform's stored auth data instead of
                        // userInfo.
                        String name = platform.getDb().getUserName();
                        String openId = platform.getDb().getUserId();

                        Intent intent = new Intent();
                        intent.setClassName(context, "com.alrovia.LoginActivity");
                        // Removes the word for "user" from the Weibo nickname before returning it.
                        intent.putExtra("nickname", name.replace("用户", ""));
                        intent.putExtra("openId", openId);
                        intent.putExtra("openType", "1");

                        // Once the identity is read, the access token is posted to Weibo's OAuth
                        // revoke endpoint through customerProtocol; no listener is passed for that
                        // call.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("access_token", weibo.getDb().getToken());
                        weibo.customerProtocol("https://api.weibo.com/oauth2/revokeoauth2", "POST", (short) 2727, map, null);
                        context.setResult(Activity.RESULT_OK, intent);
                    }
                    else if (logintype.equals("weixin"))
                    {
                        try
                        {
                            // Logs every profile entry with its key as the tag; any failure here
                            // is printed and does not stop the result being built.
                            Set<Map.Entry<String, Object>> entries = userInfo.entrySet();
                            for (Iterator iterator = entries.iterator(); iterator
                                    .hasNext(); )
                            {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                Log.i((String) entry.getKey(), String.valueOf(entry.getValue()));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        String unionid = (String) userInfo.get("unionid");
                        String name = (String) userInfo.get("nickname");
                        // The "openid" value, not an image, is returned as the WeChat open id,
                        // alongside "unionid".
                        String headimg = (String) userInfo.get("openid");
                        Intent intent = new Intent();
                        intent.putExtra("nickname", name);
                        intent.putExtra("openId", headimg);
                        intent.putExtra("unionid", unionid);
                        intent.putExtra("openType", "2");
                        context.setResult(Activity.RESULT_OK, intent);
                    }
                    else if (logintype.equals("sinafriend"))
                    {
                        // Each page must hold "users", "total_number" and "previous_cursor"; a
                        // missing key makes the cast or unboxing throw, which the outer catch only
                        // prints, leaving the dialog and activity open.
                        ArrayList<HashMap<String, Object>> arr = (ArrayList<HashMap<String, Object>>) userInfo.get("users");
                        int total = (Integer) userInfo.get("total_number");
                        int cursor = (Integer) userInfo.get("previous_cursor");
                        for (HashMap<String, Object> map : arr)
                        {
                            String uid = String.valueOf(map.get("screen_name"));
                            // One record is idstr, screen name and avatar URL joined by one marker
                            // and ended by another, so the stored string is split first on the
                            // ending marker, then on the field marker.
                            String obj = map.get("idstr") + "mzy_197472," + uid + "mzy_197472," + map.get("profile_image_url");
                            list = list + obj + "mzy_890422;";
                        }
                        // While total_number exceeds previous_cursor another page is fetched: with
                        // total 120 and previous_cursor 0, index goes from 0 to 1 and the next 50
                        // are requested. The return skips the dismiss and finish below, so the
                        // dialog stays up until the final page.
                        if (total > cursor)
                        {
                            index += 1;
                            weibo.listFriend(50, index, null);
                            return;
                        }
                        else
                        {
                            // The accumulated string is saved through SharedUtil and an empty OK
                            // result is returned, so the caller reads the friends from storage,
                            // not from the intent.
                            SharedUtil.setSinaFriends(context, list);
                            Intent intent = new Intent();
                            context.setResult(Activity.RESULT_OK, intent);
                        }
                    }

                    // Shared by all branches: dismiss, toast "authorization succeeded", finish.
                    if (pd != null && pd.isShowing())
                    {
                        pd.dismiss();
                    }

                    Toast.makeText(context, "授权成功", Toast.LENGTH_LONG).show();
                    context.finish();
                }
                catch (Exception e)
                {
                    // An exception here is only printed; the activity is not finished and no
                    // result is set.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onError(final Platform platform, int i, Throwable throwable)
    {
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String type = "";
                // Picks the platform's display name for the message; "sinafriend" leaves it empty.
                // Every error shows the same toast, saying the app is missing or too old and must
                // be installed.
                if (logintype.equals("weixin"))
                {
                    type = "微信";
                }
                else if (logintype.equals("qq"))
                {
                    type = "QQ";
                }
                else if (logintype.equals("sina"))
                    type = "新浪微博";

                Toast.makeText(context, "目前您的" + type + "版本过低或未安装，需要安装" + type + "才能使用", Toast.LENGTH_LONG).show();
                if (pd != null && pd.isShowing())
                {
                    pd.dismiss();
                }
                finish();
            }
        });
    }
}
