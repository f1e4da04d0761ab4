/*
 * Serializable pair of a mode code and a sales name.
 */
package com.alrovia.bean;

import java.io.Serializable;

/**销售*/
public class SaleEntity implements Serializable {
	public String SysModelCode;// 模式标识
	public String TrueName;// 销售名
}
