package com.artifex.mupdfdemo;

/**
 * Plain holder for reader settings; the fields are public and unchecked.
 */
public class ConfigObj
{
	public int pageid;//页数
	public boolean isSlide;//是否横屏
	public int backgroundColor;//背景颜色
	public int brightness;//亮度
	public boolean isSimulation;//是否是在模拟书本翻页模式
}
