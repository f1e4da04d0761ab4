package org.zenlavia.Bundle;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * 该类为组件服务代理，用于业务组件获取特定服务或者自定义服务
 * 
 */
public class OSGIServiceAgent<T>{
	/**
	* 缓存代理 
	*/
	public static int cache = 0;
	/**
	* 实时代理 
	*/
	public static int real_time = 1;
	private T service = null;
	private Class servicename = null;
	private int type = cache;
	private BundleContext context = null;
	private String filter=null;
	
	/**
	 * cache型服务代理构造函数，构造时不会获取服务对象
	 * @param c 组件上下文
	 * @param servicename 服务名字
	 */
	public OSGIServiceAgent(BundleContext c,Class servicename){
		this(c,servicename,cache);
	}	
	
	/**
	 * 服务代理构造函数
	 * @param c 组件上下文
	 * @param servicename 服务名字
	 * @param type 代理类型
	 */
	public OSGIServiceAgent(BundleContext c,Class servicename,int type) {
		this.servicename=servicename;
		this.type=type;
		context=c;
	}
	
	/**
	 * 服务代理构造函数
	 * @param c 组件上下文
	 * @param servicename 服务名字
	 * @param filter 过滤条件
	 * @param type 代理类型
	 */
	public OSGIServiceAgent(BundleContext c,Class servicename,String filter,int type) {
		this.servicename=servicename;
		this.type=type;
		context=c;
		this.filter=filter;
	}
	
	/**
	 * 搜索服务，如果找到就返回服务，如果没找到就返回null
	 * @return 服务对象
	 */
	@SuppressWarnings("unchecked")
	private T search() throws InvalidSyntaxException{
		if(context==null)return null;
		ServiceReference ref=null;
		Object o=null;
		if(filter==null){
			ref=context.getServiceReference(servicename.getName());
			if(ref!=null){
				o=context.getService(ref);
				context.ungetService(ref);
			}
		}else{
			ServiceReference[] refs=context.getServiceReferences(servicename.getName(), filter);
			if(refs!=null&& refs.length>0){
				o=context.getService(refs[0]);
				context.ungetService(refs[0]);
			}
		}
		return (T)o;
	}
	
	/**
	 * 获得服务对象
	 * @return 服务对象
	 */
	public T getService() throws Exception{
		if(type==cache){
			if(service==null){
				service=search();
			}
			return service;
		}else if(type==real_time){
			return search();
		}else{
			return search();
		}
		
	}
	
	
}
