/*
 * Static helpers that turn a product id or bean into a started screen: book detail, question-bank
 * detail, the practice screen, the reader, the pay screen for VIP renewals and the support web
 * page. Before opening, the practice and reader openers check SharedUtil state (computer-only,
 * limit and listing flags) and stop with a toast when a check fails. The short overloads fill in
 * defaults and delegate to the full versions. In the detail openers a negative requestCode means
 * startActivity and anything else means startActivityForResult. Most entry points wrap their work
 * in a try/catch that prints and swallows the exception, so a failure leaves the caller where it
 * was.
 */
package com.alrovia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.BookInfoActivity;
import com.alrovia.BookWebActivity;
import com.alrovia.PayActivity;
import com.alrovia.QTBookActivity;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.util.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class OpenActivityUtils {

	/**
	 * 打开图书详情页
	 * @param activity
	 * @param ebookId
	 */
	public static void openEbookDetail(Activity activity, String ebookId) {
		// Delegates with an empty name, no trial or buy flags and -1, so the plain startActivity
		// path is taken. The detail_from analytics event is then recorded only when
		// SCApplication.JAnalyticsInterfaceinit is set, tagged with the caller's class name.
		openEbookDetail(activity, ebookId, "", false, -1, false);
		if (SCApplication.JAnalyticsInterfaceinit) {
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "ebook");
			map.put("id", ebookId);
			map.put("from", activity.getClass().getCanonicalName());
			ToolsUtil.addCountEvent(activity, "detail_from", map);
		}
	}

	/**
	 * 打开图书详情页
	 * @param activity
	 * @param ebookId
	 */
	public static void openEbookDetail(Activity activity, String ebookId, String ebookName, boolean isFromShiDu,
									   int requestCode, boolean isBuy) {
		try {
			// A non-empty value from SharedUtil.isZhenTiHuiBian for this id routes to the web
			// detail page under URL.BaseInterface_E instead of BookInfoActivity, and returns
			// before any extras are built.
			if(!TextUtils.isEmpty(SharedUtil.isZhenTiHuiBian(activity, ebookId))) {
				ToolsUtil.openWeb(activity, URL.BaseInterface_E + "/EBooks/EBookDetails.aspx?id=" + ebookId, ebookName);
				return;
			}
			Intent intent = new Intent(activity, BookInfoActivity.class);
			intent.putExtra("id", ebookId);
			intent.putExtra("name", ebookName);
			// The flags are put only when true, so otherwise the intent carries no key for them at
			// all.
			if(isFromShiDu)
				intent.putExtra("fromShidu", true);
			if(isBuy)
				intent.putExtra("isBuy", true);
			// Example: the -1 from the short overload opens normally, while a code of 0 or above
			// returns a result to this activity under that code.
			if(requestCode < 0) {
				activity.startActivity(intent);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开题库详情页
	 * @param context
	 * @param tkId
	 */
	public static void openTkDetail(Context context, String tkId) {
		openTkDetail(context, tkId, "", false, false, -1, null);
	}

	/**
	 * 打开题库详情页
	 * @param context
	 * @param tbean
	 */
	public static void openTkDetail(Context context, TikuBean tbean) {
		openTkDetail(context, "", "", false, false, -1, tbean);
	}

	/**
	 * 打开题库详情页
	 * @param context
	 * @param tkId
	 * @param tkName
	 */
	public static void openTkDetail(Context context, String tkId, String tkName, boolean isBuy, boolean isFree,
									int requestCode, TikuBean tikubean) {
		try {
			// Callers with only an id get a fresh TikuBean holding that id and name, so
			// TKDetailActivity receives a serialized bean under "tbean" either way. With the bean
			// overload, the empty id and name passed in are ignored.
			if(tikubean == null) {
				tikubean = new TikuBean();
				tikubean.setId(tkId);
				tikubean.setName(tkName);
			}
			// The analytics id comes from the bean, so the bean overload reports the bean's own
			// id.
			if (SCApplication.JAnalyticsInterfaceinit) {
				HashMap<String, String> map = new HashMap<>();
				map.put("type", "tk");
				map.put("id", tikubean.getId());
				map.put("from", context.getClass().getCanonicalName());
				ToolsUtil.addCountEvent(context, "detail_from", map);
			}
			Intent intent = new Intent(context, TKDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tbean", tikubean);
			intent.putExtras(bundle);
			if(isBuy)
				intent.putExtra("isBuy", true);
			if(isFree)
				intent.putExtra("isFree", true);
			if(requestCode < 0) {
				context.startActivity(intent);
			} else {
				// A context that is not an Activity throws ClassCastException here, and the catch
				// below swallows it, so nothing opens. openActivity falls back to startActivity in
				// this case instead.
				Activity activity = (Activity)context;
				activity.startActivityForResult(intent, requestCode);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开考试习题
	 * 
	 * @param act
	 * @param tkBean
	 */
	public static void openDoTk(Activity act, OffLineTikuBean tkBean) {
		openDoTk(act, tkBean, false, null, null, null);
	}

	/**
	 * 打开考试习题
	 * 
	 * @param act
	 * @param offLineTikuBean
	 * @param isBuy
	 * @param qtInfo
	 */
	public static void openDoTk(Activity act, OffLineTikuBean offLineTikuBean, boolean isBuy, BookBean qtInfo, String chapterId,
								String qId) {
		try {
			// Checks run in order, and each failure shows a toast and returns. First a computer
			// value of 1. Then, for limited banks: no network, isBuy other than "1", or a limit
			// state other than 0. Last, the isBuyXiaJiaTk flag, unless the isBuy argument
			// overrides it.
			int computer = SharedUtil.getTkComputer(act, offLineTikuBean.getQuestionID());
			if(computer == 1) {
				DialogUtil.showToast(act, "本题库只有电脑版，请在电脑上学习使用！");
				return;
			}
			boolean islimit = SharedUtil.isLimitTk(act, offLineTikuBean.getQuestionID());
			if(islimit) {
				if(!HttpUtil.checkNet(act)) {
					DialogUtil.showToast(act, "该产品必须联网使用！");
					return;
				}
				if(!"1".equals(offLineTikuBean.getIsBuy())) {
					DialogUtil.showToast(act, "该产品不提供试读！");
					return;
				}
				int state = SharedUtil.getTkLimitState(act, offLineTikuBean.getQuestionID());
				if(state != 0){
					DialogUtil.showToast(act, "限时产品未到使用时间！");
					return;
				}
			}
			boolean isxiajia = SharedUtil.isBuyXiaJiaTk(act, offLineTikuBean);
			if(isxiajia && !isBuy) {
				DialogUtil.showToast(act, "该产品已下架！");
				return;
			}
			Message msg = new Message();
			Bundle mparam = new Bundle();
			mparam.putString("key_tiku_six_level_qname", offLineTikuBean.getQuestionName());
			mparam.putSerializable("key_tiku_six_level", new ArrayList<String>());
			mparam.putString("questionID", offLineTikuBean.getQuestionID());
			mparam.putString("questionName", offLineTikuBean.getQuestionName());
			mparam.putString("questionCount", offLineTikuBean.getQuestionCount());
			mparam.putString("questionSize", offLineTikuBean.getQuestionSize());
			// When isBuy is true it forces "1"; otherwise the bean's own value passes through.
			mparam.putString("isBuy", isBuy == true ? "1" : offLineTikuBean.getIsBuy());
			// The price string is reformatted to two decimals, e.g. "5" becomes "5.00" and "12.5"
			// becomes "12.50". A null or non-numeric price throws, the catch swallows it, and no
			// screen opens.
			mparam.putString("questionCharge", new DecimalFormat("#0.00").format(Double.parseDouble(offLineTikuBean.getPrice())));
			mparam.putString("pic", offLineTikuBean.getQuestionImage());
			// locationType 3 with a position is added only when both chapterId and qId are
			// non-empty. The short overload passes null, so it sets no position.
			if(!TextUtils.isEmpty(chapterId) && !TextUtils.isEmpty(qId)) {
				mparam.putString("locationType", "3");
				mparam.putString("chapterId", chapterId);
				mparam.putString("qId", qId);
			}
			msg.setData(mparam);
			Intent intent = new Intent();
			// With qtInfo, the buy flag is stored per bank id and friend id. Otherwise a module 3
			// user-activity call and a reading record are made, with buy state fixed at "1".
			if(qtInfo != null) {
				intent.putExtra("qtInfo", qtInfo);
				String friendId = SharedUtil.getFriendId(act);
				SharedUtil.setQTProductIsBuy(act, offLineTikuBean.getQuestionID(), friendId, isBuy ? "1" : "0");
			} else {
				int module = 3;
				String buyState = "1";
				NetUtil.UserActive(module + "", offLineTikuBean.getQuestionID(), buyState, act);
				ToolsUtil.setReading(act, "3", offLineTikuBean.getQuestionID(), offLineTikuBean.getQuestionName());
			}
			if (ToolsUtil.tkIsDownloaded(act, offLineTikuBean.getQuestionID())) {
				// 已下载则离线做题
				intent.setClass(act, OffDoTiKu1Activity.class);
			} else {
				// 未下载则在线做题，并自动开始下载
				intent.setClass(act, DoTiKu1Activity.class);
				com.alrovia.tk.download.Utils.autoTikuDown(act, offLineTikuBean);
			}
			intent.putExtra("bundle", mparam);
			intent.putExtra("LEFT_TITLE", "详情");
			act.startActivity(intent);
			// The start time is recorded after startActivity, under type 3 and the current friend
			// id.
			SharedUtil.setTempTime(act, 3, offLineTikuBean.getQuestionID(), SharedUtil.getFriendId(act),
					System.currentTimeMillis());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开考试习题
	 * 
	 * @param act
	 * @param offLineTikuBean
	 * @param chapterId
	 * @param qId
	 * @param str
	 */
	public static void openDoTk(Activity act, OffLineTikuBean offLineTikuBean, String chapterId, String qId, String str) {
		try {
			// Parses qtInfo from str and turns the stored per-friend buy flag into isBuy, where
			// only "1" counts as bought. A parse failure is caught, so nothing opens.
			BookBean qtInfo = ParserJson.getQtInfo(str);
			String friendId = SharedUtil.getFriendId(act);
			String qtIsBuy = SharedUtil.getQTProductIsBuy(act, offLineTikuBean.getQuestionID(), friendId);
			openDoTk(act, offLineTikuBean, "1".equals(qtIsBuy) ? true : false, qtInfo, chapterId, qId);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开图书
	 * 
	 * @param act
	 * @param bookBean
	 */
	public static void openEbook(Activity act, BookBean bookBean, View tryReadView) {
		// Defaults to not bought and no qtBean.
		openEbook(act, bookBean, tryReadView, false, null);
	}

	/**
	 * 打开图书
	 * 
	 * @param act
	 * @param bookBean
	 * @param isBuy
	 * @param qtBean
	 */
	public static void openEbook(Activity act, BookBean bookBean, View tryReadView, boolean isBuy, BookBean qtBean) {
		try {
			// Same gatekeeping as openDoTk, but using the book's limit and listing flags, with
			// bookBean.isBuy() in place of the "1" string check.
			boolean islimit = SharedUtil.isLimitRead(act, bookBean.getId());
			if(islimit) {
				if(!HttpUtil.checkNet(act)) {
					DialogUtil.showToast(act, "该产品必须联网使用！");
					return;
				}
				if(!bookBean.isBuy()) {
					DialogUtil.showToast(act, "该产品不提供试读！");
					return;
				}
				int state = SharedUtil.getLimitState(act, bookBean.getId());
				if(state != 0){
					DialogUtil.showToast(act, "限时产品未到使用时间！");
					return;
				}
			}
			boolean isxiajia = SharedUtil.isBuyXiaJia(act, bookBean);
			if(isxiajia && !isBuy) {
				DialogUtil.showToast(act, "该产品已下架！");
				return;
			}
			// A non-empty isZhenTiHuiBian value sends the user to the detail screen through the
			// one-argument openEbookDetail, which also records analytics, instead of the reader.
			String isZhenTui = SharedUtil.isZhenTiHuiBian(act, bookBean.getId());
			if(!TextUtils.isEmpty(isZhenTui)) {
				openEbookDetail(act, bookBean.getId());
			} else {
				// Any packageType other than 0 opens QTBookActivity with the whole bean and skips
				// the zip check and reader setup.
				if(bookBean.getPackageType() != 0){
					Intent intent = new Intent(act, QTBookActivity.class);
					intent.putExtra("bookBean", bookBean);
					act.startActivity(intent);
					return;
				}
				String fileName = bookBean.getBook_file();
				// Book files ending in ".zip" are refused with a toast; a null file name passes
				// through.
				if(fileName != null && fileName.endsWith(".zip")) {
					DialogUtil.showToast(act, "APP不支持该软件产品格式");
					return;
				}
				// The open time (type 1) and the tryReadView-based location are written before
				// BookUtil.openBook is called.
				SharedUtil.setTempTime(act, 1, bookBean.getId(), SharedUtil.getFriendId(act), System.currentTimeMillis());
				BookUtil.setBookLocation(act, bookBean, tryReadView);
				// With a qtBean, the buy flag is stored and Constants.qtId and Constants.qtBean
				// are set as shared static state before openBook, so code reading them afterwards
				// sees this book.
				if(qtBean != null) {
					SharedUtil.setQTProductIsBuy(act, bookBean.getId(), SharedUtil.getFriendId(act), isBuy ? "1" : "0");
					Constants.qtId = bookBean.getId();
					Constants.qtBean = qtBean;
				}
				BookUtil.openBook(act, bookBean, isBuy);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative requestCode or a non-Activity context falls back to startActivity, since only an
	 * Activity can be started for a result here.
	 */
	public static <T> void openActivity(Context context, Class<T> cls, int requestCode) {
		Intent intent = new Intent(context, cls);
		if(requestCode < 0 || !(context instanceof  Activity)) {
			context.startActivity(intent);
		} else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Maps the three renewal product ids to month, season and half-year, and any other id yields
	 * "year". A null id makes the string switch throw NullPointerException, which is not caught
	 * here.
	 */
	public static String getVIPType(String ebookId) {
		String vipType = "year";
		switch (ebookId) {
			case "1000328":
				vipType = "month";
				break;
			case "1000280":
				vipType = "season";
				break;
			case "1000279":
				vipType = "half-year";
				break;
			default:
				break;
		}
		return vipType;
	}

	public static void VIPpay(Activity activity, String vipType, int requestCode) {
		try {
			// Nothing happens unless the is_YearVIP_ShowBuy config is open.
			if(!ParserJson.isConfigOpen(activity, "is_YearVIP_ShowBuy")) {
				return;
			}
			Intent mintent = new Intent();
			mintent.setClass(activity, PayActivity.class);
			mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			BookBean vvBean = new BookBean();
			// Inverse of getVIPType for month, season and half-year. "year" and any other value
			// select 71915, so getVIPType("71915") gives back "year".
			switch (vipType) {
				case "month":
					vvBean.setId("1000328");
					break;
				case "season":
					vvBean.setId("1000280");
					break;
				case "half-year":
					vvBean.setId("1000279");
					break;
				default:
					vvBean.setId("71915");
					break;
			}
			mintent.putExtra("isxufei", true);
			// The name is the same prefix plus getYearVipName whatever the chosen type.
			vvBean.setName("圣才"+ToolsUtil.getYearVipName(activity));
			mintent.putExtra("bean", vvBean);
			// Unlike the detail openers, only a code above 0 requests a result, so 0 starts
			// normally.
			if(requestCode > 0) {
				activity.startActivityForResult(mintent, requestCode);
			} else {
				activity.startActivity(mintent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开客服页面
	 * @param activity
	 */
	public static void openKefu(Activity activity) {
		Intent intent = new Intent(activity, BookWebActivity.class);
		intent.putExtra("title", "联系客服");
		intent.putExtra("url", URL.BaseInterface_XueXi +  "/kefu");
		activity.startActivity(intent);
	}
}
