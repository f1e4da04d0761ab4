/*
 * Receives push-service callbacks. On bind it saves the channel id and user id through SharedUtil.
 * On a notification click it parses the custom JSON into a problem or error feedback entry, stores
 * it in static lists and starts MainActivity. Static helpers let other code read, filter and
 * remove those stored entries. proList is replaced on every click with non-empty custom content,
 * so it holds at most the newest problem entry, while errorList keeps growing across clicks.
 * proList stays null until the first such click.
 */
package com.alrovia.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.alrovia.MainActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ErrorFeedBean;
import com.alrovia.bean.ProblemFeedBean;
import com.alrovia.bean.PushBean;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理返回的信息
 * 
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();
	/** 要处理的纠错反馈信息 */
	public static List<ErrorFeedBean> errorList = new ArrayList<ErrorFeedBean>();
	/** 要处理的提问反馈信息 */
	public static List<ProblemFeedBean> proList;
	/** PushBean */
	private PushBean bean;

	/**
	 * 绑定请求的结果通过onBind返回，保存channel id和user id。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值
	 * @param appid
	 *            应用id
	 * @param pushUserId
	 *            应用user id
	 * @param chanleId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String pushUserId, String chanleId, String requestId) {
		Logger.e(TAG, "bind pushreseivera-" + chanleId + "a-" + requestId);

		// All bind results go into a PushBean kept on this receiver instance; only the channel id
		// and user id are written to shared preferences.
		bean = new PushBean();
		bean.setErrorCode(errorCode);
		bean.setAppid(appid);
		bean.setUserId(pushUserId);
		bean.setChannleId(chanleId);
		bean.setRequestId(requestId);
		SharedUtil.setPushChanleId(context, chanleId);
		SharedUtil.setPushUserId(context, pushUserId);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// Pass-through messages are only logged and change no state.
		Logger.e(
				TAG,
				"customContentString" + customContentString + "message"
						+ message);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Logger.e(TAG, notifyString);
		// TextUtils.isEmpty treats null and "" alike, so either one skips parsing and does not
		// start MainActivity.
		if (!TextUtils.isEmpty(customContentString)) {
			// The list is replaced before the type is known, so even a type "1" click, or one that
			// returns early for a missing FeedBackType, leaves proList empty.
			proList = new ArrayList<ProblemFeedBean>();
			JSONObject customJson;
			try {
				customJson = new JSONObject(customContentString);
				// A missing or JSON-null FeedBackType returns before any entry is made or any
				// activity starts.
				if (customJson.isNull("FeedBackType")) return;
				// "0" makes a problem entry and sets the feedback flag, and "1" makes an error
				// entry tied to a book and page. Any other value adds nothing but still falls
				// through to start MainActivity.
				if (customJson.getString("FeedBackType").equals("0")) {// 提问
					SharedUtil.setIsFeedback(context, true);

					ProblemFeedBean bean = new ProblemFeedBean();
					bean.setProblemId(customJson.getString("FeedBackId"));// 问题Id
					bean.setProblem(customJson.getString("FeedBackContent"));// 问题描述
					bean.setFeedContent(description);
					proList.add(bean);
				} else if (customJson.getString("FeedBackType").equals("1")) {// 纠错
					ErrorFeedBean bean = new ErrorFeedBean();
					bean.setErrorId(customJson.getString("FeedBackId"));// 问题Id
					bean.setError(customJson.getString("FeedBackContent"));// 问题描述
					bean.setFeedContent(description);
					bean.setBookId(customJson.getString("EBookId"));
					// getInt throws JSONException when PageNum is absent or not numeric. The bean
					// is then never added and MainActivity is not started.
					bean.setPage(customJson.getInt("PageNum"));
					errorList.add(bean);
				}

				Intent i = new Intent(context, MainActivity.class);
				// The context here is a receiver context, not an Activity, so starting an activity
				// from it needs FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			} catch (JSONException e) {
				// Parse failures are only printed; the click is otherwise ignored.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The tag callbacks below, and onUnbind, do nothing.
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * unbind接口的返回值回调
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            错误码
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/**
	 * Builds a new list each call. For example, with entries for books "7", "9" and "7" and a
	 * bookBean with id "7", it returns the two "7" entries. A null bookBean gives an empty list.
	 */
	public static List<ErrorFeedBean> getErrorFeedback(BookBean bookBean) {
		List<ErrorFeedBean> errs = new ArrayList<ErrorFeedBean>();

		if (bookBean != null) {
			for (ErrorFeedBean b : errorList) {
				if (b.getBookId().equals(bookBean.getId())) {
					errs.add(b);
				}
			}
		}

		return errs;
	}

	public static List<ProblemFeedBean> getProblemFeedBeans() {
		// Returns the shared list itself, not a copy, so it is null before the first click that
		// carries custom content.
		return proList;
	}

	public static List<ProblemFeedBean> getProblemFeedBean(String problemId) {
		List<ProblemFeedBean> proBeans = new ArrayList<ProblemFeedBean>();

		// A null or empty id, or a null proList, yields an empty list rather than null. Otherwise
		// it returns the entries whose problem id matches exactly.
		if (problemId != null && !problemId.equals("") && proList != null) {
			for (ProblemFeedBean proBean : proList) {
				if (proBean.getProblemId().equals(problemId))
					proBeans.add(proBean);
			}
		}

		return proBeans;
	}

	public static boolean delProblemFeedBean(ProblemFeedBean problemFeedBean) {

		// List.remove(Object) removes the first element equal to the argument and reports whether
		// one was found.
		return proList.remove(problemFeedBean);
	}

	public static boolean delErrorFeedback(ErrorFeedBean errorFeedBean) {
		return errorList.remove(errorFeedBean);
	}

	public static void moniProblem(Context context) {
	}

	public static void moniError(Context context) {
	}
}
