package com.alrovia.tk.pay.unionpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 银联支付页面的公用方法
 */
public class BaseHelper {

	/**
	 * 格式化金额，保留两位小数；金额为空时返回null
	 */
	public static String fomatAmount(String orderAmt) {
		if (TextUtils.isEmpty(orderAmt)) {
			return null;
		}
		double d = Double.parseDouble(orderAmt);
		DecimalFormat myformat = new DecimalFormat();
		myformat.applyPattern("0.00");
		return myformat.format(d);
	}

	/**
	 * 创建一个不可取消的进度对话框
	 */
	public static ProgressDialog createProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("");
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
