/*
 * Shares a title, text, link and image to WeChat, WeChat Moments, QQ, Qzone or Weibo through
 * ShareSDK, or opens the SMS composer, depending on the "sharetype" extra. onCreate reads the
 * extras, registers this activity as listener in configPlatforms, then setShareContent builds
 * ShareParams and calls share on the chosen platform. onComplete, onError and onCancel each show a
 * toast, dismiss the progress dialog and finish. onResume also finishes the screen once init_flag
 * is set, so coming back from the sharing app closes it even when no SDK callback arrives.
 */
package com.alrovia.newshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;

public class OtherShareActivity extends Activity implements PlatformActionListener
{
    /**
     * Same object as this, used from the Runnables.
     */
    private Activity context;

    private MyProgressDialog pd;

    private Platform weixin, pengyouquan, weibo, qzone, qq;
    /**
     * Read from the intent in onCreate; any may be null except sharetype and shareurl, which get
     * defaults.
     */
    private String sharetype, sharetitle, sharecontent, shareurl,iamgeUrl,localImage;

    /**
     * Set by a runnable posted with a 100 ms delay; onResume finishes the activity only once it is
     * true.
     */
    private boolean init_flag;

    /**
     * When true, every platform branch switches the share type to image-only.
     */
    private boolean isBill;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ToolsUtil.setColor(getWindow(), Color.WHITE);
        setContentView(R.layout.activity_transfer_plug);
        context = this;

        pd = new MyProgressDialog(context);
        pd = pd.show(context, "正在提交分享...", true, null);
        pd.setCanceledOnTouchOutside(true);

        isBill = getIntent().getBooleanExtra("isBill", false);
        sharetype = getIntent().getStringExtra("sharetype");
        // The placeholder matches no branch in setShareContent, so nothing is shared and the
        // screen waits for onResume or a tap.
        if (sharetype == null || sharetype.equals(""))
        {
            sharetype = "defalut";
        }

        sharetitle = getIntent().getStringExtra("sharetitle");
        sharecontent = getIntent().getStringExtra("sharecontent");
        localImage = getIntent().getStringExtra("localImage");
        shareurl = getIntent().getStringExtra("shareurl");
        iamgeUrl = getIntent().getStringExtra("iamgeUrl");
        // A missing or empty link falls back to a fixed default address, so the params always
        // carry a URL.
        if ( TextUtils.isEmpty(shareurl))
        {
            shareurl = "https://www.100xuexi.com/app";
        }
        configPlatforms();
        setShareContent();

        findViewById(R.id.root_View).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                init_flag = true;
            }
        }, 100);
    }

    private void configPlatforms()
    {
        // A failure is printed and swallowed; platforms after the failing one stay null and the
        // later share call throws into setShareContent's catch.
        try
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
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setShareContent()
    {
        try
        {
            // WeChat chat and Moments build the same params and differ only in which platform
            // shares them.
            if (ToolsUtil.in(sharetype, "weixin", "circle"))
            {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(sharetitle);
                sp.setText(sharecontent);
                // The second setShareType replaces the first, so a webpage card is sent unless
                // isBill changes it to image below.
                sp.setShareType(Platform.SHARE_TEXT);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(shareurl);

                // Each image source is applied only when non-empty; both may end up set on the
                // same params.
                if (!TextUtils.isEmpty(localImage))
                {
                    sp.setImagePath(localImage);
                }
                if (!TextUtils.isEmpty(iamgeUrl))
                {
                    sp.setImageUrl(iamgeUrl);
                }

                if (isBill)
                {
                    sp.setShareType(Platform.SHARE_IMAGE);
                }

                if (sharetype.equals("weixin"))
                {
                    weixin.share(sp);
                }
                if (sharetype.equals("circle"))
                {
                    pengyouquan.share(sp);
                }
            }

            else if (ToolsUtil.in(sharetype, "qq", "shuoshuo"))
            {
                // QQ and Qzone get no share type unless isBill; the link goes on the title
                // instead.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(sharetitle);
                sp.setText(sharecontent);
                sp.setTitleUrl(shareurl); // 标题的超链接
                if (!TextUtils.isEmpty(localImage))
                {
                    sp.setImagePath(localImage);
                }
                if (!TextUtils.isEmpty(iamgeUrl))
                {
                    sp.setImageUrl(iamgeUrl);
                }

                if (isBill)
                {
                    sp.setShareType(Platform.SHARE_IMAGE);
                }

                if (sharetype.equals("qq"))
                {
                    qq.share(sp);
                }
                if (sharetype.equals("shuoshuo"))
                {
                    qzone.share(sp);
                }
            }
            else if (sharetype.equals("sina"))
            {
                Platform.ShareParams sp = new Platform.ShareParams();
                // Weibo gets no title; the link is appended straight after the text with no
                // separator, so "abc" and "def" become "abcdef".
                sp.setText(sharecontent + shareurl);
                if (!TextUtils.isEmpty(localImage))
                {
                    sp.setImagePath(localImage);
                }
                if (!TextUtils.isEmpty(iamgeUrl))
                {
                    sp.setImageUrl(iamgeUrl);
                }

                if (isBill)
                {
                    sp.setShareType(Platform.SHARE_IMAGE);
                }

                weibo.share(sp);
            }
            else if (sharetype.equals("message"))
            {
                // "smsto:" with no number opens the SMS composer with the body pre-filled and lets
                // the user pick the recipient. No SDK callback fires for this path, so onResume's
                // init_flag check closes the screen on return.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", sharecontent + shareurl);
                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    // Reached when no app can handle the intent: report failure and close.
                    e.printStackTrace();
                    DialogUtil.showToast(context, "分享失败");
                    if (pd != null)
                    {
                        pd.dismiss();
                    }
                    finish();
                }
            }
        }
        catch (Exception e)
        {
            // Any other exception is only printed; the dialog stays and the screen closes only
            // through onResume or the SDK callbacks.
            e.printStackTrace();
        }

    }

    @Override
    public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap)
    {
        // Success path: toast "share succeeded", then close on the UI thread.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.showToast(context, "分享成功");
                if (pd != null)
                {
                    pd.dismiss();
                }
                finish();
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable)
    {
        // Failure path mirrors success but shows "share failed".
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.showToast(context, "分享失败");
                if (pd != null)
                {
                    pd.dismiss();
                }
                finish();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i)
    {
        // Cancel path shows "share cancelled" and closes the same way.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.showToast(context, "分享取消");
                if (pd != null)
                {
                    pd.dismiss();
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The first onResume of a launch is expected before the delayed flag is set; a later
        // resume, after the sharing app returns, dismisses the dialog and finishes.
        if (init_flag)
        {
            if (pd != null)
            {
                pd.dismiss();
            }
            finish();
        }

    }
}
