/*
 * Builds and shows the app's dialogs and toasts from inflated layouts, and wires each button to
 * listeners or callback interfaces that the caller supplies. The show methods are all static. Most
 * of them create a new Dialog, fill its views, set its cancel rules and call show(), returning the
 * dialog when the signature allows. The only shared state is the text and time of the last plain
 * toast, which is used to drop repeats of the same message. The two package dialogs also post a
 * request to the shared request queue when confirmed and report the result through BuyListener.
 * Most builders wrap their work in a catch that only prints the stack trace, so a failure there
 * gives a dialog that is unshown or half-filled rather than an exception in the caller.
 */
package com.alrovia.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.reader.online.EpubReaderOnlineSubChapterActivity;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.tk.util.Utility;
import com.alrovia.tk.view.PaperActivity;
import com.alrovia.unicom.PackageEntity;
import com.alrovia.unicom.UnicomUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RoundProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtil {
    /**
     * Text of the last plain toast that was actually shown. toast() compares each new request
     * against it, together with tempTime, to drop an identical message that arrives inside the
     * Interval window.
     */
    private static String tempMsg = "";
    /**
     * Wall-clock milliseconds when tempMsg was shown. It is updated only when a toast really
     * appears, so a suppressed repeat does not push the window further out.
     */
    private static long tempTime;
    /**
     * Window in milliseconds during which the same text is shown only once. Text shown at t=0 is
     * dropped if requested again at t=2000, but shown again at t=3500.
     */
    private static final long Interval = 3000L;

    public DialogUtil() {
    }

    /**
     * Goes through showToast, so this fixed connection-failure message is also subject to the
     * repeat filter and can be called from any thread.
     */
    public static void showHttpError(Activity context) {
        showToast(context, "连接服务器失败,请稍后重试");
    }

    /**
     * Posts the toast to the UI thread so callers on network or worker threads can use it. The
     * catch only covers the posting itself, for example a null activity failing at runOnUiThread.
     * Anything thrown later inside run() happens on the UI thread, outside this block.
     */
    public static void showToast(final Activity activity, final String text) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DialogUtil.toast(activity, text);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same posting pattern as showToast, but draws the icon-and-text toast in doToast.
     * There is no repeat filter, so identical result toasts all appear.
     */
    public static void showResultToast(final Activity activity, final String text, final boolean isPass) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DialogUtil.doToast(activity, text, isPass);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the default toast content with a vertical stack: a success or failure image, with
     * the text under it. The cast expects toast.getView() to be a LinearLayout. Its children are
     * cleared and rebuilt, so the layout's default message view does not show the text a second
     * time.
     */
    private static void doToast(final Activity activity, String text, boolean isPass) {
        if(activity == null) {
            return;
        }
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout layout = (LinearLayout)toast.getView();
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(lp);
        if(isPass) {
            image.setImageResource(R.drawable.iv_result_success);
        } else {
            image.setImageResource(R.drawable.iv_result_failed);
        }

        // setPadding takes raw pixels, so these spacings are not scaled for screen density. The
        // text size below, by contrast, is given in sp.
        image.setPadding(60, 40, 60, 40);
        layout.addView(image);
        TextView v = new TextView(activity);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        v.setTextColor(Color.parseColor("#ffffffff"));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        v.setPadding(0, 0, 0, 40);
        v.setText(text);
        layout.addView(v);
        toast.show();
    }

    /**
     * Reached only through showToast's runnable, so it runs on the UI thread. That single thread
     * keeps the read-then-write of the unsynchronized static fields in order.
     */
    private static void toast(final Activity activity, String str) {
        if(activity == null) {
            return;
        }
        if(str == null) {
            return;
        }
        try {
            // The same text within Interval of the last shown toast is dropped. Different text
            // always shows and restarts the window, even if the previous toast was only a moment
            // ago.
            if(str.equals(tempMsg) && System.currentTimeMillis() - tempTime < Interval) {
                return;
            }

            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            tempMsg = str;
            tempTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the feedback layout and shows it at once. There is no catch, so inflation or lookup
     * failures reach the caller. A null listener hides its text button instead of leaving a button
     * that does nothing. Back presses and outside touches both cancel the dialog.
     */
    public static Dialog showProblemFeedBack(final Activity context, String contentStr, OnClickListener dismissListener, OnClickListener feedbackListener) {
        LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_problem_feedback, null);
        TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
        if(contentStr != null) {
            // The text is passed through ToolsUtil.replaceEmoji before display. A null contentStr
            // keeps whatever text the layout declares.
            tv_content.setText(ToolsUtil.replaceEmoji(context, contentStr));
        }

        TextView tv_go = (TextView)view.findViewById(R.id.tv_go_feedback);
        TextView tv_dismiss = (TextView)view.findViewById(R.id.tv_iknow);
        // The DataDialog style is shared only with showOption; the other builders use alertdialog.
        final Dialog alert = new Dialog(context, R.style.DataDialog);
        alert.setContentView(view);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        if(dismissListener == null) {
            tv_dismiss.setVisibility(View.GONE);
        } else {
            tv_dismiss.setOnClickListener(dismissListener);
        }

        if(feedbackListener == null) {
            tv_go.setVisibility(View.GONE);
        } else {
            tv_go.setOnClickListener(feedbackListener);
        }

        alert.show();
        return alert;
    }


    /**
     * Shows an exam summary. When a limit mTime is set it shows the time left, otherwise the time
     * used, plus the answered count out of the total on a ring.
     */
    public static Dialog showTkExamOut(Context context, int questionCount, int choiceCount, long useTime, long mTime, OnClickListener dismissListener, OnClickListener feedbackListener) {
        Dialog alert = new Dialog(context, R.style.alertdialog);
        View view = null;

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.dialog_alert_tk_exam_out, null);
            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            if(mTime > 0L) {
                // Time left is clamped at zero: mTime 600 with useTime 650 gives -50, which is
                // shown as 0.
                long timer = mTime - useTime;
                timer = timer >= 0L?timer:0L;
                // TimeUtil.stringForTime3 is given the value times 1000, so a value of 90 is
                // passed as 90000.
                tv_content.setText("剩余时间：" + TimeUtil.stringForTime3(timer * 1000L));
            } else {
                tv_content.setText("已用时：" + TimeUtil.stringForTime3(useTime * 1000L));
            }

            TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
            tv_info.setText(choiceCount + "/" + questionCount + "题");
            RoundProgressBar rpb_accuracy = (RoundProgressBar)view.findViewById(R.id.rpb_accuracy);
            // The maximum is at least 1, so an exam with questionCount 0 still gives the ring a
            // positive maximum while progress stays at choiceCount.
            rpb_accuracy.setMax(questionCount > 0?questionCount:1);
            rpb_accuracy.setProgress(choiceCount);
            Button yes = (Button)view.findViewById(R.id.alert_yes);
            // yes runs feedbackListener and no runs dismissListener. Neither button dismisses the
            // dialog here, so closing it is left to those listeners.
            yes.setOnClickListener(feedbackListener);
            Button no = (Button)view.findViewById(R.id.alert_no);
            no.setOnClickListener(dismissListener);
            View iv_close = view.findViewById(R.id.iv_close);
            // The close icon cancels the dialog. Unlike a dismiss, that also fires any
            // OnCancelListener a caller later sets on the returned dialog.
            iv_close.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    alert.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        alert.setContentView(view);
        alert.setCancelable(true);
        alert.show();
        return alert;
    }


    /**
     * Rest-screen variant of the exam summary. It shows how many questions are still unanswered.
     * Back presses go to cancelListener, and outside touches are ignored.
     */
    public static Dialog showTkRest(Context context, int questionCount, int choiceCount, long useTime, long mTime, OnClickListener feedbackListener, OnCancelListener cancelListener) {
        View view = null;

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.dialog_alert_tk_rest, null);
            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            if(mTime > 0L) {
                long timer = mTime - useTime;
                timer = timer >= 0L?timer:0L;
                tv_content.setText("剩余时间：" + TimeUtil.stringForTime3(timer * 1000L));
            } else {
                tv_content.setText("已用时：" + TimeUtil.stringForTime3(useTime * 1000L));
            }

            TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
            // Unanswered is questionCount minus choiceCount, so 20 questions with 15 answered
            // shows 5/20. The ring below uses the same number as its progress.
            tv_info.setText((questionCount - choiceCount) + "/" + questionCount + "题");
            RoundProgressBar rpb_accuracy = (RoundProgressBar)view.findViewById(R.id.rpb_accuracy);
            rpb_accuracy.setMax(questionCount > 0?questionCount:1);
            rpb_accuracy.setProgress(questionCount - choiceCount);
            Button yes = (Button)view.findViewById(R.id.alert_yes);
            // The continue button runs feedbackListener without dismissing the dialog here.
            yes.setOnClickListener(feedbackListener);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is created only after the view is filled. With the rules below, a back press
        // is the only user action that cancels it and reaches cancelListener.
        final Dialog alert = new Dialog(context, R.style.alertdialog);
        alert.setContentView(view);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(false);
        alert.setOnCancelListener(cancelListener);
        alert.show();
        return alert;
    }

    /**
     * Shows a rating prompt. Each answer button first dismisses and then calls rightClick or
     * leftClick. The close icon only dismisses and calls neither. Outside touches are ignored, but
     * the dialog stays cancelable, so a back press closes it with no callback.
     */
    public static void showAlertAppraise(final Context context, final ClickCallback callback) {
        try {
            final Dialog alert = new Dialog(context, R.style.alertdialog);
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert_appraise, null);
            Button yes = (Button)view.findViewById(R.id.alert_yes);
            Button no = (Button)view.findViewById(R.id.alert_no);
            View close = view.findViewById(R.id.alert_close);
            yes.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                    callback.rightClick();
                }
            });
            no.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                    callback.leftClick();
                }
            });
            close.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the update notice with the caller's listeners on its two buttons. Neither button
     * dismisses the dialog here, and with no catch, any failure reaches the caller.
     */
    public static Dialog showAlertUpdate(Context context, String title, String content, String yesTitle, String noTitle, OnClickListener no, OnClickListener yes) {
        LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_alert_update_new, null);
        TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
        // ScrollingMovementMethod lets content longer than the view scroll inside it instead of
        // being cut off.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_content.setText(content);
        Button d = (Button)view.findViewById(R.id.alert_yes);
        View n = view.findViewById(R.id.alert_no);
        Dialog alert = new Dialog(context, R.style.alertdialog);
        alert.setContentView(view);
        d.setOnClickListener(yes);
        n.setOnClickListener(no);
        alert.show();
        return alert;
    }

    /**
     * Overload of the basic alert that also reveals the layout's edit field, and uses edit as its
     * hint when that is non-empty. An empty title or content hides that view. An empty button
     * title hides the button and skips its listener. The buttons run the caller's listeners
     * without dismissing.
     */
    public static Dialog showAlert(Context context, String title, String content, String edit, String yesTitle, String noTitle, OnClickListener yes, OnClickListener no) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            if(TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
            }

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            if(TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(content);
            }

            EditText et_content = (EditText)view.findViewById(R.id.alert_content_edit);
            // Forced visible here, because the text-only showAlert overload inflates the same
            // dialog_alert layout and leaves this field as the layout declares it.
            et_content.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(edit)) {
                et_content.setHint(edit);
            }

            Button d = (Button)view.findViewById(R.id.alert_yes);
            Button n = (Button)view.findViewById(R.id.alert_no);
            if(TextUtils.isEmpty(yesTitle)) {
                d.setVisibility(View.GONE);
            } else {
                d.setText(yesTitle);
                d.setOnClickListener(yes);
            }

            if(TextUtils.isEmpty(noTitle)) {
                n.setVisibility(View.GONE);
            } else {
                n.setText(noTitle);
                n.setOnClickListener(no);
            }

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Redraws a dialog and view owned by the caller in one of three states chosen by flag, then
     * shows the dialog. A null view or null dialog returns without showing anything. The same view
     * is reused across calls, so each state sets the visibilities it needs, and any spinner left
     * running is cleared first.
     */
    public static void showPayAlert(final Activity mContext, Dialog dialog, View view, int flag, final PayCheckListener listener) {
        if(view == null) {
            return;
        }
        if(dialog == null) {
            return;
        }
        try {
            // The close icon does not dismiss here; it only reports to listener.dismiss(), which
            // leaves closing to the caller.
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.dismiss();
                    }
                }
            });
            final View tv_result = view.findViewById(R.id.iv_result);
            final ImageView tv_refresh = (ImageView) view.findViewById(R.id.iv_reflsh);
            // Stops any rotation left from an earlier flag-2 call before the view switches to
            // another state.
            tv_refresh.clearAnimation();
            TextView tv_content = (TextView) view.findViewById(R.id.alert_content);
            final View ll_btn = view.findViewById(R.id.ll_btns);
            final Button no1 = (Button) view.findViewById(R.id.alert_no);
            no1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.dismiss();
                    }
                }
            });
            final Button yes1 = (Button) view.findViewById(R.id.alert_yes);
            // The yes button asks the caller to query again. In state 1 it is labelled as paid,
            // and in state 3 as refresh.
            yes1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.reCheckPay();
                    }
                }
            });
            // flag 1 asks whether payment is finished. flag 2 shows a spinning query state with
            // the buttons hidden. flag 3 reports no result and offers a tappable customer-service
            // phrase. Other values change no state and keep whatever the view showed last.
            switch (flag) {
                case 1:
                    tv_result.setVisibility(View.VISIBLE);
                    tv_refresh.setVisibility(View.GONE);
                    tv_content.setText("您是否已经完成支付？");
                    ll_btn.setVisibility(View.VISIBLE);
                    no1.setText("未支付");
                    yes1.setText("已支付");
                    break;
                case 2://支付结果查询中
                    tv_result.setVisibility(View.GONE);
                    tv_refresh.setVisibility(View.VISIBLE);
                    // A full turn from 0 to -360 degrees, pivoting at the centre of the icon, so
                    // it spins counter-clockwise.
                    RotateAnimation rotate = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    LinearInterpolator lin = new LinearInterpolator();
                    // Linear interpolation keeps the speed constant through each 1000 ms turn, and
                    // RESTART loops from 0 again.
                    rotate.setInterpolator(lin);
                    rotate.setDuration(1000);//设置动画持续时间
                    rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数
                    rotate.setRepeatMode(RotateAnimation.RESTART);
                    tv_refresh.startAnimation(rotate);
                    tv_content.setText("支付结果查询中...");
                    // INVISIBLE rather than GONE keeps the space the buttons take, so the dialog
                    // height stays the same across states.
                    ll_btn.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    tv_result.setVisibility(View.VISIBLE);
                    tv_refresh.setVisibility(View.GONE);
                    String content = "没有查询到结果，若您确认已完成支付，请" + "联系客服";
                    SpannableString spannableString = new SpannableString(content);
                    // The span covers the four-character phrase: start is where the phrase occurs
                    // in content, and end is four characters further on.
                    int start = content.indexOf("联系客服");
                    int end = start + 4;
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View v) {
                            KsTools.startTalk(mContext);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(0xff5c85ad);
                            ds.setUnderlineText(false);
                            ds.clearShadowLayer();
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_content.setText(spannableString);
                    // LinkMovementMethod is what sends taps to the ClickableSpan. Without it, the
                    // span would only change the colour.
                    tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                    ll_btn.setVisibility(View.VISIBLE);
                    no1.setText("取消");
                    yes1.setText("刷新");
                    break;
            }
            // Set after show() and replaced on every call. Any dismissal, however it is caused,
            // reports to listener.dismiss().
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Shows the unsubscribe notice, then starts the quit-order flow through UnicomUtil.quitOrder.
     * The confirm button fetches the user's subscribed packages again. It treats the package as
     * cancelled only when bean.Id no longer appears in that list.
     */
    public static Dialog showAlertCancer(final Activity context, final PackageEntity bean, final BuyListener callback) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater e = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = e.inflate(R.layout.dialog_buy, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            String title = "退订须知";
            tv_title.setText(title);

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            String content = "        退订业务次月生效，本月消费金额不会返还。相同产品当月重复订购、退订不会重复扣费。\n        收到“退订成功”提示后请点击下方红色按钮，将自动同步订购记录。";
            tv_content.setText(content);

            view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.avoidViolentOperation(context, v, 1500);
                    // A progress dialog that outside taps cannot cancel covers the wait. The
                    // response path and the error path both dismiss it first.
                    final MyProgressDialog dialog = new MyProgressDialog(context).show(context, "正在同步订购信息...", true, null);
                    dialog.setCanceledOnTouchOutside(false);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ebookUID", SharedUtil.getUserId(context));
                    PostResquest.LogURL("接口", URL.GetBuyPackage, map, "查询已订购套餐");
                    // Queued on the shared SCApplication.mQueue. Volley delivers both listeners on
                    // the main thread after onClick has returned, so they can show toasts and
                    // touch views.
                    SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetBuyPackage, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dialog.dismiss();
                                // NetUtil.JSONTokener followed by ParserJson.GetPackageList turns
                                // the response body into the list of packages the user currently
                                // has.
                                ArrayList<PackageEntity> list = ParserJson.GetPackageList(NetUtil.JSONTokener(response));
                                boolean isOpen = false;
                                // A matching Id means the package is still listed, so the user is
                                // asked to confirm the unsubscribe SMS arrived and then retry. The
                                // loop stops at the first match.
                                for (PackageEntity bean1 : list) {
                                    if (bean.Id == bean1.Id) {
                                        showToast(context, "退订信息未同步，请确认手机" + SharedUtil.getUserName(context) + "已收到退订成功短信，然后重试");
                                        isOpen = true;
                                        break;
                                    }
                                }
                                // Reached only when no listed package matched, meaning the
                                // unsubscribe is reflected on the server.
                                if (!isOpen) {//已退订
                                    callback.cancerBuy(bean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            PostResquest.showError(context);
                        }
                    }));

                }
            });
            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception var9) {
            var9.printStackTrace();
        }
        // Called after show() and outside the try, so it runs whether or not the notice could be
        // built.
        UnicomUtil.quitOrder(context, SharedUtil.getUserName(context), bean.orderId, bean.fullServiceId);
        return alert;
    }

    /**
     * The subscribe counterpart of showAlertCancer. After show() it starts UnicomUtil.smsOrder.
     * The confirm button reports buySuccess only once the package Id appears in the list fetched
     * again.
     */
    public static Dialog showAlertBuy(final Activity context, final PackageEntity bean, final BuyListener callback) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater e = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = e.inflate(R.layout.dialog_buy, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            String title = "订购须知";
            tv_title.setText(title);

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            String content = "        请确认登录账号" + SharedUtil.getUserName(context) + "为本机号码，并且手机已经开启APP发送短信权限，否则将无法使用短信支付。\n        收到验证码短信后请将短信内容复制并粘贴到统一支付窗口内完成支付。确认已完成上述操作后请点击下方红色按钮，将自动同步订购记录。";
            tv_content.setText(content);

            view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.avoidViolentOperation(context, v, 1500);
                    final MyProgressDialog dialog = new MyProgressDialog(context).show(context, "正在同步订购信息...", true, null);
                    dialog.setCanceledOnTouchOutside(false);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ebookUID", SharedUtil.getUserId(context));
                    PostResquest.LogURL("接口", URL.GetBuyPackage, map, "查询已订购套餐");
                    SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetBuyPackage, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dialog.dismiss();
                                ArrayList<PackageEntity> list = ParserJson.GetPackageList(NetUtil.JSONTokener(response));
                                boolean isBuy = false;
                                // The first matching Id calls buySuccess and ends the loop. If
                                // nothing matches, control falls through to the retry toast below.
                                for (PackageEntity bean1 : list) {
                                    if (bean.Id == bean1.Id) {
                                        isBuy = true;
                                        callback.buySuccess(bean);
                                        break;
                                    }
                                }
                                if (!isBuy) {
                                    showToast(context, "订购信息未同步，请确认手机" + SharedUtil.getUserName(context) + "已收到订购成功短信，然后重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                PostResquest.showError(context);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            PostResquest.showError(context);
                        }
                    }));

                }
            });
            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception var9) {
            var9.printStackTrace();
        }
        // Price is joined with the 元 suffix, so its default string form is what the SMS order
        // receives.
        UnicomUtil.smsOrder(context, SharedUtil.getUserName(context), bean.serviceId, bean.fullServiceId, bean.Name, bean.Price + "元");
        return alert;
    }

    /**
     * Shows the prompt for free bonus material, with a VIP button and an animated highlight. When
     * type is "-1", the alert_qt button is hidden and the phrase about buying the full set is left
     * out. Any other value keeps both.
     */
    public static Dialog showAlertBuyZt(Activity context, String type, final OnClickListener no, final OnClickListener qt, OnClickListener buy) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert_buy_zt, null);

            TextView tv_content = (TextView) view.findViewById(R.id.alert_content);
            // For type "-1" the text is the VIP offer alone. For any other type, "或购买全套资料" is
            // inserted between the VIP name and the ending.
            String content = "本资料为免费赠送，开通" + ToolsUtil.getYearVipName(context) + ("-1".equals(type) ? "" : "或购买全套资料") + "即可免费使用!";
            tv_content.setText(content);

            Button n = (Button) view.findViewById(R.id.alert_no);
            n.setOnClickListener(no);
            Button qtBtn = (Button) view.findViewById(R.id.alert_qt);
            qtBtn.setOnClickListener(qt);
            if ("-1".equals(type)) {
                qtBtn.setVisibility(View.GONE);
            }
            View vip = view.findViewById(R.id.vip_buy);
            ToolsUtil.hideVipButton(context, vip);
            vip.setOnClickListener(buy);

            ImageView iv_light = (ImageView) view.findViewById(R.id.iv_light);
            // Sweeps the light image horizontally from -150 dp to +150 dp, both converted by
            // DensityUtil.dip2px, over 3000 ms, repeating forever.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(iv_light, "translationX", -DensityUtil.dip2px(context, 150), DensityUtil.dip2px(context, 150));
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setDuration(3000);
            animator.start();
            // An infinite animator keeps running until it is cancelled, so detaching from the
            // window cancels it and re-attaching starts it again. start() above runs before the
            // view is attached, so the first attach finds it already started and leaves it alone.
            iv_light.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!animator.isStarted()) {
                        animator.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.cancel();
                }
            });

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Shows the paywall with a direct-buy button and, when the two prices differ, a VIP button.
     * Prices are shown with two decimals, and the price line of each button is enlarged by a span.
     */
    public static Dialog showAlertBuyProduct(Activity context, double price, double vipPrice, OnClickListener close, OnClickListener buyButton, OnClickListener vipBuy) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert_buy, null);

            TextView tv_content = (TextView) view.findViewById(R.id.alert_content);
            String str = "查看完整内容,请先购买!";
            // When ParserJson.isConfigOpen reports this key off, the text only says the preview
            // has ended instead of asking the user to buy.
            if (!ParserJson.isConfigOpen(context, "is_Android_ShowBuy")) {
                str = "试看部分已结束";
            }
            tv_content.setText(str);
            view.findViewById(R.id.iv_close).setOnClickListener(close);
            TextView buy = (TextView) view.findViewById(R.id.tv_buy_now);
            buy.setOnClickListener(buyButton);
            TextView vip = (TextView) view.findViewById(R.id.tv_buy_vip);
            vip.setOnClickListener(vipBuy);
            // #0.00 always keeps two decimals and at least one integer digit: 12.5 becomes 12.50,
            // and 0.3 becomes 0.30.
            DecimalFormat df = new DecimalFormat("#0.00");
            String priceStr = df.format(price) + "元";
            String str1 = "直接购买" + "\n" + priceStr;
            SpannableString span = new SpannableString(str1);
            // start is the first occurrence of priceStr, which here is the part after the newline.
            // For "直接购买\n12.50元", the span covers "12.50元".
            int start = str1.indexOf(priceStr);
            int end = start + priceStr.length();
            // AbsoluteSizeSpan with an int size works in pixels, which is why 18 goes through
            // DensityUtil.dip2px first.
            span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context, 18)), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            buy.setText(span);
            ToolsUtil.hideBuyButton(context, buy);
            // The comparison is an exact double comparison. Equal prices hide the VIP button
            // completely.
            if (price == vipPrice) {
                vip.setVisibility(View.GONE);
            } else {
                vip.setVisibility(View.VISIBLE);
                String vipPriceStr = df.format(vipPrice) + "元";
                String str2 = "开通" + ToolsUtil.getYearVipName(context) + "再购买" + "\n" + vipPriceStr;
                // A zero VIP price replaces the price line with a "free" label chosen by screen:
                // the online reader activity gets 免费阅读, PaperActivity gets 免费做题, and any other
                // screen gets 免费观看. The 再购买 wording is also dropped.
                if (vipPrice == 0) {
                    vipPriceStr = "免费观看";
                    if (context instanceof EpubReaderOnlineSubChapterActivity) {
                        vipPriceStr = "免费阅读";
                    }
                    if (context instanceof PaperActivity) {
                        vipPriceStr = "免费做题";
                    }
                    str2 = "开通" + ToolsUtil.getYearVipName(context) + "\n" + vipPriceStr;
                }
                SpannableString span2 = new SpannableString(str2);
                // start2 again finds the line after the newline. For vipPrice 8, the span covers
                // "8.00元", or the free label when the price is zero.
                int start2 = str2.indexOf(vipPriceStr);
                int end2 = start2 + vipPriceStr.length();
                span2.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context, 18)), start2, end2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                vip.setText(span2);
                ToolsUtil.hideVipButton(context, vip);
            }
            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Text-only alert that inflates the same dialog_alert layout as the edit overload, leaving the
     * edit field as the layout declares it. The buttons run the caller's listeners without
     * dismissing, and an outside tap cancels the dialog.
     */
    public static Dialog showAlert(Context context, String title, String content, String yesTitle, String noTitle, OnClickListener yes, OnClickListener no) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            if(TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
            }

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            if(TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(content);
            }

            Button d = (Button)view.findViewById(R.id.alert_yes);
            Button n = (Button)view.findViewById(R.id.alert_no);
            if(TextUtils.isEmpty(yesTitle)) {
                d.setVisibility(View.GONE);
            } else {
                d.setText(yesTitle);
                d.setOnClickListener(yes);
            }

            if(TextUtils.isEmpty(noTitle)) {
                n.setVisibility(View.GONE);
            } else {
                n.setText(noTitle);
                n.setOnClickListener(no);
            }

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Shows the first-launch terms with two tappable phrases, each opening BookWebActivity on its
     * page. agree and refuse are attached as given, and neither button dismisses the dialog here.
     */
    public static Dialog showFirstAgreement(final Activity context, OnClickListener agree, OnClickListener refuse) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert_new, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            String title = "用户协议和隐私政策";
            tv_title.setText(title);

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            String content = context.getResources().getString(R.string.first_agreement);
            // Each phrase is four characters long, so each span ends at its index plus 4. If a
            // phrase is missing from R.string.first_agreement, indexOf gives -1, setSpan throws,
            // and the catch prints the error before show() is reached.
            final int indexUser = content.indexOf("用户协议");
            final int indexPrivacy = content.indexOf("隐私政策");
            SpannableString spannableString = new SpannableString(content);

            ClickableSpan userClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The intent carries title, url and LEFT_TITLE extras. url is
                    // URL.BaseInterface_XueXi_Short followed by a fixed path.
                    Intent intent = new Intent(context, BookWebActivity.class);
                    intent.putExtra("title", "智学用户注册协议");
                    intent.putExtra("url", URL.BaseInterface_XueXi_Short + "/regxieyi");
                    intent.putExtra("LEFT_TITLE", "返回");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff5c85ad);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            spannableString.setSpan(userClick, indexUser, indexUser + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context, BookWebActivity.class);
                    intent.putExtra("title", "用户隐私保护协议");
                    intent.putExtra("url", URL.BaseInterface_XueXi_Short + "/yinsixy");
                    intent.putExtra("LEFT_TITLE", "返回");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff5c85ad);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            spannableString.setSpan(privacyClick, indexPrivacy, indexPrivacy + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(spannableString);
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());

            Button d = (Button)view.findViewById(R.id.alert_yes);
            Button n = (Button)view.findViewById(R.id.alert_no);
            d.setText("同意");
            d.setOnClickListener(agree);
            n.setText("暂不使用");
            n.setOnClickListener(refuse);

            alert.setContentView(view);
            // Outside taps close the dialog without running agree or refuse.
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Returns false and shows the authorization prompt when ToolsUtil.isPushOpen is not 1. Returns
     * true when it is 1, or when the check throws. Refusing shows a toast that says where push can
     * be turned back on; agreeing calls ToolsUtil.openPush.
     */
    public static boolean checkJPushForMsg(final Activity mContext, String content) {
        try {
            if (ToolsUtil.isPushOpen(mContext) != 1) {
                showAgreementJPushAlertWithCallback(mContext, content, new ClickCallback() {
                    @Override
                    public void leftClick() {
                        showToast(mContext, "推送服务已关闭，您将无法收到回复消息。可在“APP-我-设置”中重新开启");
                    }

                    @Override
                    public void rightClick() {
                        ToolsUtil.openPush(mContext);
                    }
                });
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Authorization prompt. Optional caller text goes in front of the fixed agreement text, one
     * privacy address in that text is linked, and the buttons dismiss before calling the callback.
     * A back press is sent to the refuse button, so it counts as a refusal. Outside taps are
     * ignored.
     */
    public static void showAgreementJPushAlertWithCallback(final Activity context, String content, final ClickCallback callback) {
        try {
            final Dialog dialog = new Dialog(context, R.style.alertdialog);
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert_new, null);
            TextView tv_title = (TextView) view.findViewById(R.id.alert_title);
            String title = "服务授权";
            tv_title.setText(title);

            TextView tv_content = (TextView) view.findViewById(R.id.alert_content);
            String con = context.getResources().getString(R.string.jpush_agreement);
            if (!TextUtils.isEmpty(content)) {
                con = content + con;
            }
            // The span length of 38 equals the length of the searched literal, so the whole
            // address becomes tappable. Prepending content only moves the index, not the length.
            final int indexPrivacy = con.indexOf("https://www.jiguang.cn/license/privacy");
            SpannableString spannableString = new SpannableString(con);

            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context, BookWebActivity.class);
                    intent.putExtra("title", "极光隐私协议");
                    intent.putExtra("url", "https://www.jiguang.cn/license/privacy");
                    intent.putExtra("LEFT_TITLE", "返回");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff5c85ad);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            spannableString.setSpan(privacyClick, indexPrivacy, indexPrivacy + 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(spannableString);
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());

            Button yesBtn = (Button) view.findViewById(R.id.alert_yes);
            final Button no = (Button) view.findViewById(R.id.alert_no);
            yesBtn.setText("同意");
            yesBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.rightClick();
                    }
                }
            });
            no.setText("不同意");
            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.leftClick();
                    }
                }
            });

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            // performClick runs the refuse listener, which dismisses and calls leftClick. With a
            // null callback it only dismisses.
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    no.performClick();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and link as showAgreementJPushAlertWithCallback, but the buttons run the
     * caller's listeners without dismissing. A back press clicks the refuse button, so refuse also
     * covers the cancel case.
     */
    public static Dialog showFirstAgreementJPush(final Activity context, OnClickListener agree, OnClickListener refuse) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert_new, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            String title = "服务授权";
            tv_title.setText(title);

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            String content = context.getResources().getString(R.string.jpush_agreement);
            final int indexPrivacy = content.indexOf("https://www.jiguang.cn/license/privacy");
            SpannableString spannableString = new SpannableString(content);

            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context, BookWebActivity.class);
                    intent.putExtra("title", "极光隐私协议");
                    intent.putExtra("url", "https://www.jiguang.cn/license/privacy");
                    intent.putExtra("LEFT_TITLE", "返回");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff5c85ad);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // Same 38-character span as above. The resource text must contain the literal for
            // setSpan to receive a valid start.
            spannableString.setSpan(privacyClick, indexPrivacy, indexPrivacy + 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(spannableString);
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());

            Button d = (Button)view.findViewById(R.id.alert_yes);
            final Button n = (Button)view.findViewById(R.id.alert_no);
            d.setText("同意");
            d.setOnClickListener(agree);
            n.setText("不同意");
            n.setOnClickListener(refuse);

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(false);
            alert.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    n.performClick();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }


    /**
     * Offers two choices after a failed verification. btn_rephoto calls leftClick and btn_reinput
     * calls rightClick, each after dismissing. Outside taps close the dialog with no callback.
     */
    public static void showVerifyErrorAlert(Activity context, final ClickCallback callback) {
        try {
            final Dialog alert = new Dialog(context, R.style.alertdialog);
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_verify_error, null);
            Button no = (Button) view.findViewById(R.id.btn_rephoto);
            Button yes = (Button) view.findViewById(R.id.btn_reinput);
            no.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                    callback.leftClick();
                }
            });
            yes.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                    callback.rightClick();
                }
            });

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Alert that takes styled Spanned content. Each way out reports exactly one callback: a button
     * dismisses and then calls its method, and a back press cancels into leftClick. dismiss() does
     * not fire the cancel listener, so tapping a button never triggers leftClick as well.
     */
    public static void showPermissionAlertWithCallback(Context context, String title, Spanned content, String yesTitle, String noTitle, final ClickCallback callback) {
        try {
            final Dialog alert = new Dialog(context, R.style.alertdialog);
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            if(TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
            }

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            // TextUtils.isEmpty accepts any CharSequence, so it checks the Spanned content
            // directly.
            if(TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(content);
            }

            Button d = (Button)view.findViewById(R.id.alert_yes);
            Button n = (Button)view.findViewById(R.id.alert_no);
            if(TextUtils.isEmpty(yesTitle)) {
                d.setVisibility(View.GONE);
            } else {
                d.setText(yesTitle);
                d.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                        callback.rightClick();
                    }
                });
            }

            if(TextUtils.isEmpty(noTitle)) {
                n.setVisibility(View.GONE);
            } else {
                n.setText(noTitle);
                n.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                        callback.leftClick();
                    }
                });
            }

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(false);
            alert.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    callback.leftClick();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callback form of the plain alert: each button dismisses and then calls its callback method.
     * Unlike the permission variant, outside taps and back presses close it with no callback.
     */
    public static void showAlertWithCallback(Context context, String title, String content, String yesTitle, String noTitle, final ClickCallback callback) {
        try {
            final Dialog alert = new Dialog(context, R.style.alertdialog);
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            if(TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
            }

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            if(TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(content);
            }

            Button d = (Button)view.findViewById(R.id.alert_yes);
            Button n = (Button)view.findViewById(R.id.alert_no);
            if(TextUtils.isEmpty(yesTitle)) {
                d.setVisibility(View.GONE);
            } else {
                d.setText(yesTitle);
                d.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                        callback.rightClick();
                    }
                });
            }

            if(TextUtils.isEmpty(noTitle)) {
                n.setVisibility(View.GONE);
            } else {
                n.setText(noTitle);
                n.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                        callback.leftClick();
                    }
                });
            }

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Alert with an optional main button, plus one option row for each string in strList. Each row
     * is wired to the listener at the same index in listenerList.
     */
    public static Dialog showAlertCompound(Context context, String title, String content, String buttonTitle, OnClickListener click, List<String> strList, List<OnClickListener> listenerList) {
        Dialog alert = new Dialog(context, R.style.alertdialog);

        try {
            LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_alert2, null);
            TextView tv_title = (TextView)view.findViewById(R.id.alert_title);
            if(TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
            }

            TextView tv_content = (TextView)view.findViewById(R.id.alert_content);
            if(TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(content);
            }

            Button b = (Button)view.findViewById(R.id.btn_0);
            if(TextUtils.isEmpty(buttonTitle)) {
                b.setVisibility(View.GONE);
            } else {
                b.setText(buttonTitle);
                b.setOnClickListener(click);
            }

            // Options are added only when both lists exist and have the same size. Mismatched
            // sizes log an error and add none. A null list adds none without logging.
            if(strList != null && listenerList != null && strList.size() == listenerList.size()) {
                LinearLayout ll_options = (LinearLayout)view.findViewById(R.id.ll_options);

                // Each option adds two children to ll_options: a 40 dp button and a 0.5 dp
                // divider. The divider follows the last button too, so three options add six
                // views.
                for(int i = 0; i < strList.size(); ++i) {
                    Button button = new Button(context);
                    LinearLayout.LayoutParams lp_0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40.0F));
                    button.setLayoutParams(lp_0);
                    button.setBackgroundResource(R.drawable.item_selector);
                    button.setTextColor(0xff555555);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                    button.setText(strList.get(i));
                    button.setOnClickListener(listenerList.get(i));
                    ll_options.addView(button);
                    View view0 = new View(context);
                    LinearLayout.LayoutParams lp01 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 0.5F));
                    view0.setLayoutParams(lp01);
                    view0.setBackgroundColor(0xffdddddd);
                    ll_options.addView(view0);
                }
            } else if(strList != null && listenerList != null) {
                Logger.e(DialogUtil.class.getSimpleName(), "showAlertCompound: 按钮与监听事件数量不相等");
            }

            alert.setContentView(view);
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Shows one tappable line of text. The listener is attached after show() and does not dismiss
     * the dialog here. It uses the DataDialog style, like showProblemFeedBack.
     */
    public static Dialog showOption(Activity context, @NonNull String content, OnClickListener listener) {
        Dialog alert = new Dialog(context, R.style.DataDialog);

        try {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_text, null);
            TextView tv_title = (TextView) view.findViewById(R.id.text);
            tv_title.setText(content);
            alert.setContentView(view);
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
            alert.show();

            tv_title.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Edits a hyperlink's address and display name. url must not be null, because its length
     * places the cursor at the end. The sure button normalizes and validates the address before
     * calling yesClick.onSure, and leaves dismissing the dialog to that listener.
     */
    public static Dialog showLink(final Context context, String type, final LinkListener yesClick, String url, String name, final OnCancelListener cancelListener) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_link, null);
        TextView tv_title = (TextView) view.findViewById(R.id.alert_title);
        tv_title.setText(type);
        View iv_close = view.findViewById(R.id.iv_close);
        final EditText et_url = (EditText) view.findViewById(R.id.et_url);
        et_url.setText(url);
        // requestFocus followed by setSelection puts the caret after the given address.
        et_url.requestFocus();
        et_url.setSelection(url.length(), url.length());
        // The 100 ms delay lets dialog.show() below run first, so the keyboard opens for a field
        // that is already on screen.
        et_url.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToolsUtil.showSoftKeyboard(context, et_url);
            }
        }, 100);
        et_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sure button's clickable flag follows whether the address field is empty
                // after each edit.
                if (TextUtils.isEmpty(et_url.getText().toString())) {
                    view.findViewById(R.id.alert_yes).setClickable(false);
                } else {
                    view.findViewById(R.id.alert_yes).setClickable(true);
                }
            }
        });

        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        et_name.setText(name);
        final Button b1 = (Button) view.findViewById(R.id.alert_yes);
        if (TextUtils.isEmpty(url)) {
            b1.setClickable(false);
        } else {
            b1.setClickable(true);
        }
        Button b2 = (Button) view.findViewById(R.id.alert_no);
        final Dialog dialog = new Dialog(context, R.style.alertdialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        b1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address shows a toast and keeps the dialog open, whatever the clickable
                // state is.
                if (TextUtils.isEmpty(et_url.getText().toString())) {
                    Toast.makeText(context, "超链接不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String url = et_url.getText().toString();
                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    url = "http://" + et_url.getText().toString();
                }
                // ToolsUtil.isURL checks the prefixed form. A rejected address shows a toast and
                // the dialog stays open.
                if (!ToolsUtil.isURL(url)) {
                    Toast.makeText(context, "网址格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = et_name.getText().toString();
                // An empty display name falls back to the final address, including any prefix that
                // was added.
                if (TextUtils.isEmpty(name)) {
                    name = url;
                }
                yesClick.onSure(url, name);
            }
        });
        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Asks for a book password. When password holds a known hash, the check is done locally. When
     * password is null, the server is asked for the book detail and its view rights decide.
     * Success dismisses and calls right.onRight with the typed text. The cancel button and a back
     * press or outside tap call right.onError.
     */
    public static Dialog showPasswordInput(final Activity context, final RightListener right, final String password, final String bookid, MyProgressDialog dialog) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_password_input, null);
        final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        final TextView tv_pwd_error = (TextView) view.findViewById(R.id.tv_pwd_error);
        TextView tv_pwd_request = (TextView) view.findViewById(R.id.tv_pwd_request);
        // Html.fromHtml draws the two parts in their font colours. The whole view is tappable and
        // opens the request page set up at the end.
        tv_pwd_request.setText(Html.fromHtml("<font color=#333333>" + "没有密码？" + "</font><font color=#576b95>" + "请联系本书作者>>" + "</font>"));
        final Button yes = (Button) view.findViewById(R.id.alert_yes);
        yes.setClickable(false);
        Button b2 = (Button) view.findViewById(R.id.alert_no);
        final Dialog dialog1 = new Dialog(context, R.style.alertdialog);
        dialog1.setContentView(view);
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(true);
        // Back presses and outside taps land here. dismiss() elsewhere does not fire this
        // listener, so the cancel button's own onError call is not doubled.
        dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                right.onError();
            }
        });
        dialog1.show();
        // Runs 100 ms later, after show(). It fills in the password last saved for this bookid, if
        // there is one, and opens the keyboard with the cursor at the end.
        et_pwd.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read from SharedUtil twice. An empty saved value leaves the field as it is.
                if (!TextUtils.isEmpty(SharedUtil.getRightPassWord(context, bookid))) {
                    et_pwd.setText(SharedUtil.getRightPassWord(context, bookid));
                }
                et_pwd.requestFocus();
                et_pwd.setSelection(et_pwd.getText().length());
                ToolsUtil.showSoftKeyboard(context, et_pwd);
            }
        }, 100);
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    yes.setClickable(false);
                } else {
                    yes.setClickable(true);
                }
                // Any edit hides the wrong-password message.
                tv_pwd_error.setVisibility(View.GONE);
            }
        });

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // url holds the typed password, and it is the value onRight receives.
                final String url = et_pwd.getText().toString();
                // The local check compares the uppercased result of MD5Util.md5To32 with password,
                // so password must be in that same uppercase form.
                String pwd = MD5Util.md5To32(url).toUpperCase();
                if (password != null) {
                    if (pwd.equals(password)) {
                        dialog1.dismiss();
                        right.onRight(url);
                    } else {
                        tv_pwd_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // Server path: the response decides access. The book Volley delivers on
                        // the main thread, so the dialog and views can be changed here.
                        SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime, BookUtil.getBookRequest(context, bookid), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                BookBean bean = ParserJson.bookDetailParser(NetUtil.JSONTokener(response), bookid);
                                // A null parse result, or any run_number other than 1, falls
                                // through to the retry toast.
                                if (bean != null && bean.getRun_number() == 1) {
                                    // viewRight is cached for the book before the branches. For
                                    // the owner, that cached value is then overwritten with
                                    // "free".
                                    if (bean.getViewRight() != null) {
                                        SharedUtil.setBookFreeType(context, bean.getViewRight(), bookid);
                                    }
                                    // Owner case: the stored user id matches the book's user id,
                                    // so access is granted without checking the password.
                                    if (bean.getUserId() != null && bean.getUserId().equals(SharedUtil.getUserId(context))) {
                                        SharedUtil.setBookFreeType(context, "free", bookid);
                                        dialog1.dismiss();
                                        right.onRight(url);
                                    } else if (bean.getViewRight() != null && bean.getViewRight().equals("password")) {
                                        String pwd1 = MD5Util.md5To32(url).toUpperCase();
                                        if (pwd1.equals(bean.getViewPassword())) {
                                            dialog1.dismiss();
                                            right.onRight(url);
                                        } else {
                                            tv_pwd_error.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Any other view right grants access for the typed text
                                        // without a comparison.
                                        dialog1.dismiss();
                                        right.onRight(url);
                                    }
                                } else {
                                    Toast.makeText(context, "校验失败请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                PostResquest.showError(context);
                            }
                        }));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                right.onError();
            }
        });
        tv_pwd_request.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookWebActivity.class);
                // %s is replaced by bookid to form the address of the password request page.
                String url = URL.BaseInterface_WX + "/my/requestpassword/%s.html";
                intent.putExtra("url", String.format(url, bookid));
                intent.putExtra("title", "");
                intent.putExtra("LEFT_TITLE", "返回");
                context.startActivity(intent);
            }
        });
        return dialog1;
    }

    /**
     * Result of showPasswordInput. onRight receives the typed password on success, and onError
     * covers both the cancel button and cancelling the dialog.
     */
    public interface RightListener {
        void onRight(String url);

        void onError();
    }

    /**
     * Used by showPayAlert. dismiss covers the close icon, the no button and any dismissal.
     * reCheckPay covers the yes button in each state.
     */
    public interface PayCheckListener {
        void dismiss();

        void reCheckPay();
    }

    /**
     * Called from showAlertBuy and showAlertCancer once the package list, fetched again, confirms
     * the change.
     */
    public interface BuyListener {
        void buySuccess(PackageEntity bean);

        void cancerBuy(PackageEntity bean);
    }

    public interface WebListener {
        void onInsert(String html);
    }

    /**
     * showLink passes the normalized address and the name, which falls back to that address when
     * left empty.
     */
    public interface LinkListener {
        void onSure(String url, String content);
    }
    /** 题库做题页的提示框（题库自己的样式） */
    public static Dialog showTikuAlert(Context context, String title, String content, String yesTitle, String noTitle, OnClickListener yes, OnClickListener no) {
        return com.alrovia.tk.util.DialogUtil.showAlert(context, title, content, yesTitle, noTitle, yes, no);
    }
    /**
     * 定时推送的广告：在界面线程弹出广告图，点击后有网址的打开网页，否则按 id 打开书的详情
     */
    public static void showAd(final Context context, android.os.Handler handler, final android.graphics.Bitmap bitmap, final String url, final String id) {
        // A null bitmap shows nothing and posts nothing to the handler.
        if (bitmap == null) {
            return;
        }
        // Posted to the given handler, so the dialog is built and shown on that handler's thread
        // rather than the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                // Without an Activity there is no window token. The dialog window is therefore
                // switched to an application overlay, which the platform allows only with the
                // overlay permission.
                if (!(context instanceof Activity) && dialog.getWindow() != null) {
                    dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                ImageView iv = new ImageView(context);
                iv.setImageBitmap(bitmap);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent;
                        // A non-null url opens BookWebActivity. Otherwise id goes to
                        // BookInfoActivity, even when it is null.
                        if (url != null) {
                            intent = new Intent(context, BookWebActivity.class);
                            intent.putExtra("url", url);
                        } else {
                            intent = new Intent(context, com.alrovia.BookInfoActivity.class);
                            intent.putExtra("id", id);
                        }
                        // NEW_TASK is needed because context may not be an Activity, and starting
                        // an activity from such a context requires it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                dialog.setContentView(iv);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }
}
