package com.alrovia.bean;

import java.io.Serializable;

/**
 * 书店
 */
public class ShopEntity implements Serializable {
	
	private static final long serialVersionUID = -881959385186546363L;

	public String _Intro;//介绍
	public String _UserHead;//头像
	public int _UserID;//用户ID
	public String _UserName;//用户昵称
	/**
	 * Fan count is text while the user ID is an int, so parse it before comparing counts.
	 */
	public String _fansCount;//粉丝数
	public int _isFocus;//是否关注
	public int _isFocusMe;//是否关注我
	public String _ShopName;//书店名称
}
