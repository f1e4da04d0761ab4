package org.zenlavia.Bundle.dispatch;

import java.net.URI;
import java.util.HashMap;

import org.osgi.framework.BundleContext;

/**
 * 处理包装类，继承该类可以获得延迟反馈能力
 * 
 */
public abstract class Processor {
	private Request request;
	
	/**
	 *根据系统上下文构建processor，目前还未使用 
	 * 
	 * @param c 系统上下文
	 */
	public Processor(BundleContext c) {

	}
	
	/**
	 * 处理request传来的数据
	 * @param to 地址
	 * @param msg 数据内容
	 */
	public abstract void Receive(URI to,HashMap<String, Object> msg);
	
	/**
	 * 返回processor的ID
	 * @return id
	 */
	public int getMsgId(){
		return hashCode();
	}

	/**
	 * 回复对方
	 * @param args 对方的回调方法的参数
	 */
	public void reply(Object ... args){
		request.reply(hashCode(), args);
	}
	
	/**
	 * 设置processor的request，只在尚未设置时生效
	 * @param request request对象
	 */
	public void setRequest(Request request){
		if(this.request!=null){
			return;
		}
		this.request=request;
	}
	
}
