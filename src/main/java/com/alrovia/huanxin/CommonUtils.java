package com.alrovia.huanxin;

import android.content.Context;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 聊天用到的小工具: 有无SD卡, 消息的摘要(通知栏的提示文字)
 */
public class CommonUtils {

	/** SD卡是否可用 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 消息的摘要: 文字消息为其文字, 其它为类型名 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case VIDEO:
			return "[视频]";
		case LOCATION:
			return "[位置]";
		case FILE:
			return "[文件]";
		case TXT:
			if (message.getBody() instanceof TextMessageBody) {
				return ((TextMessageBody) message.getBody()).getMessage();
			}
			return "";
		default:
			return "";
		}
	}
}
