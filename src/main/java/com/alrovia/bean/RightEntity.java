package com.alrovia.bean;

import java.io.Serializable;

/**
 * 权限
 */
public class RightEntity implements Serializable {
	/**
	 * No serialVersionUID is declared, so changing fields stops older serialized copies from
	 * loading.
	 */
	public String code;//权限码：服务器接口返回码
	public String osType;//操作系统
	public long time;//创建时间
}
