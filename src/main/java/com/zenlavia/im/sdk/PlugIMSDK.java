/*
 * Declares the chat operations of an IM plugin: login, setting up and refreshing a broadcast
 * receiver, unregistering, and reading the total unread message count, each given a Context.
 */
package com.zenlavia.im.sdk;

import android.content.Context;

/**
 * 
 *  和IM聊天相关的API
 *
 */
public interface PlugIMSDK {

	/**
	 * 初始化IM SDK系统
	 */
	public void login(Context context);
	

	/**
	 * 设置系统广播接收器
	 */
	public void setBroadcastReceiver(Context context);
	

	public void relashBroadcastReceiver(Context context);

	
	/**
	 * IM解除注册
	 */
	public void unregist(Context context);
	
	
	/**
	 * 获取所有消息中的未读消息数
	 * */
	public int getUnreadMsgCountTotal(Context context);

	
}
