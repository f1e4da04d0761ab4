/*
 * Tops up the account balance by an amount fixed at construction, through either an in-app wxPay
 * call with a locally numbered order or a web payment page opened with the user id and amount. The
 * balance route does nothing here, and other clicks fall through to the base class.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.alrovia.bean.BookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 应用描述：余额交易界面
 */
public class PayFragment_yue extends BasePayFragment {
    /**
     * The amount to top up; it is shown in the title and sent by both payment routes.
     */
    private double paymoney;

    /**
     * Sets payType to 2 and stores the current balance as its string form in the inherited yue
     * field.
     */
    @SuppressLint("ValidFragment")
    public PayFragment_yue(double shouldPay, double yue_d,
                           PayListener listener) {
        mPayListener = listener;
        yue = String.valueOf(yue_d);
        payType = 2;
        this.paymoney = shouldPay;
    }

    public PayFragment_yue() {
    }


    @Override
    protected int setViewLayout_P() {
        return R.layout.pay_layout_yue;
    }

    @Override
    protected void initViews_P() {

    }

    @Override
    protected void setViews_P() {
        payTitle.setText(Html
                .fromHtml("<font color=#333333>账户充值金额：&nbsp;&nbsp;</font><font color=#ed372e>"
                        + paymoney + "元</font>"));
        setPayButton(false);
    }

    @Override
    protected void YuePay() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_item_wx:
                try {
                    // This order exists only on the device: a generated number and the top-up
                    // amount are passed to callWx with 0 as its second argument.
                    wxOrder = new OrderBean();
                    wxOrder.setOrder_number(getOrder_number());
                    wxOrder.setOrder_price(this.paymoney + "");
                    callWx(wxOrder, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pay_item_web:
                try {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PayWebActivity.class);
                    // The user id and the amount are appended as query parameters; the activity
                    // also receives a newly created, empty BookBean.
                    intent.putExtra("pay_url", URL.DoRecharge
                            + "&UserId=" + SharedUtil.getFriendId(mContext)
                            + "&money=" + paymoney);
                    BookBean bookBean = new BookBean();
                    intent.putExtra("bookbean", bookBean);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Builds the order number from the current time as 14 digits, year through second, followed by
     * ToolsUtil.getRandom(2), so two orders made in the same second differ only in that suffix.
     */
    private String getOrder_number() {
        String timeOrder = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = System.currentTimeMillis();
        Date d1 = new Date(time);
        timeOrder = format.format(d1);
        timeOrder = timeOrder + ToolsUtil.getRandom(2);
        return timeOrder;
    }
}
