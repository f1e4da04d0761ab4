/*
 * Request codes offset from BASE_ID, with values 1, 5 and 6.
 */
package com.alrovia.tk.pay.unionpay;

public final class MerchantId {
	
	public static final int BASE_ID = 0;
		
	public static final int RQF_PAY = BASE_ID + 1;
	public static final int RQF_LOCALAPP_INSTALL = BASE_ID + 5;
	public static final int RQF_START_PLUGIN = BASE_ID + 6;
	

}
