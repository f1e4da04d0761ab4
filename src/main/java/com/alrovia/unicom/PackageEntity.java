/*
 * Serializable package record that the detail screen reads from the "bean" intent extra; isBuy
 * holds its toggled purchase state.
 */
package com.alrovia.unicom;

import java.io.Serializable;

public class PackageEntity implements Serializable {
	public int Id;
	public String Name;
	public int Price;
	public String BuyCode;
	public String CancelBuyCode;
	public String Remark;
	public boolean isBuy;
	public String serviceId;
	public String fullServiceId;
	public String orderId;
}
