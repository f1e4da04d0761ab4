/*
 * Buffers ncx download results until a Handler is available, then delivers them. The static
 * callback turns each success, warning or failure into a Message (what set to MSG_SUCCESS,
 * MSG_WARN or MSG_FALSE, obj set to the url) and appends it to the shared static list. load stores
 * the handler and starts readMsgAction. clear empties the list and drops the handler, which stops
 * any pending poll from rescheduling.
 */
package com.school.reader.online;

import android.os.Handler;
import android.os.Message;

import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

/**
 * ncx数据下载消息的缓存与分发
 * 
 */
public class DownLoadNcxInfo {
	private Handler handler;
	/**
	 * Polls every 100 ms until messages exist, then sends all of them once and stops rescheduling.
	 * The list is emptied after sending, so another load() does not resend the same messages.
	 */
	private Runnable readMsgAction = new Runnable() {
		@Override
		public void run() {
			try {
				if (handler != null && msg != null && msg.size() > 0) {
					for (Message message : msg) {
						handler.sendMessage(message);
					}
					msg.clear();
				} else {
					if (handler != null) {
						handler.postDelayed(this, 100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	static DownLoadNcxInfo instance;
	private static ArrayList<Message> msg;// 消息供ncx下载（成功和失败）
	public final static int MSG_SUCCESS = 1;
	public final static int MSG_WARN = 2;
	public final static int MSG_FALSE = 3;
	public static ToolsUtil.DownLoadCallback callback;

	/**
	 * The message list and callback are created only on the first call; before that, the static
	 * callback is null.
	 */
	public static DownLoadNcxInfo getInstance() {
		if (instance == null) {
			instance = new DownLoadNcxInfo();
			msg = new ArrayList<Message>();
			callback = new ToolsUtil.DownLoadCallback() {
				@Override
				public void downSuccess(String url) {
					if (msg != null) {
						Message message = new Message();
						message.what = MSG_SUCCESS;
						message.obj = url;
						msg.add(message);
					}
				}

				@Override
				public void downWarn(String url) {
					if (msg != null) {
						Message message = new Message();
						message.what = MSG_WARN;
						message.obj = url;
						msg.add(message);
					}
				}

				@Override
				public void downFalse(String url) {
					if (msg != null) {
						Message message = new Message();
						message.what = MSG_FALSE;
						message.obj = url;
						msg.add(message);
					}
				}
			};
		}
		return instance;
	}

	public void load(Handler handler) {
		this.handler = handler;
		// The runnable runs on the thread of the given handler, and every flushed message is sent
		// through that same handler.
		handler.post(readMsgAction);
	}

	/** 清除(此操作会破坏对象) */
	public void clear() {
		if (msg != null) {
			msg.clear();
		}
		handler = null;
	}
}
