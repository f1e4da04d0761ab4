package com.artifex.mupdfdemo.curl.handler;

/**
 * Page callbacks receive both the page index and a data object. In the implementation the data
 * object, not the index, is the cache key, so fetching and reading a page must pass the same one.
 */
public interface PageProviderHandler {

	/**
	 * 如果数据还没加载到cache，则先显示用户自定义的界面，
	 * 否则会先显示默认的界面，再显示真正的界面
	 * @param index 页码
	 * @param toRefresh 页面是否是需要翻新的
	 * @return 返回自定义的界面
	 */
	public Object onLoading(int index, boolean toRefresh);
	/**
	 * 真正的数据没有加载到cache成功或者加载失败，则会执行这个回调
	 * 可以先显示默认的界面，再显示用户自定义的界面
	 * @param index 页码
	 * @param toRefresh 页面是否是需要翻新的
	 * @return 返回自定义的界面
	 */
	public Object onError(int index, boolean toRefresh);

	/**
	 * 真正的数据没有被加载进cache，则会开始调用这个方法
	 * @param index 页码
	 * @param toRefresh 页面是否是需要翻新的
	 * @param data 需要显示的数据
	 * @return 真正的数据界面
	 * @throws Exception 如果加载数据发生异常
	 */
	public Object fetchData(int index, boolean toRefresh, Object data) throws Exception;

	/**
	 * 把数据加载进cache，必须实现
	 * @param index 页码
	 * @param toRefresh 页面是否是需要翻新的
	 * @param data 需要显示的数据
	 */
	public void loadData(int index, boolean toRefresh, Object data);
	/**
	 * 从cache中获取数据，必须实现
	 * @param index 页码
	 * @param toRefresh 页面是否是需要翻新的
	 * @param data 需要显示的数据
	 * @return cache中的数据
	 */
	public Object getItem(int index, boolean toRefresh, Object data);
}
