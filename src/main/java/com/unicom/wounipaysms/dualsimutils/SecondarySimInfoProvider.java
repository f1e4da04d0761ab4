/*
 * Reads a single subscriber ID from the system service named "phone2" and records it, or records
 * imsiPlaceholder when the service reports none.
 */
package com.unicom.wounipaysms.dualsimutils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 专门为读取双卡的IMSI而写，通过"phone2"服务读取第二张卡。
 * 
 */
public class SecondarySimInfoProvider extends SimInfoProvider {
	public static final String typeTag = "d";

	@Override
	protected int readSubscriberIds(Context context) {
		String mResult = SimInfoProvider.imsiPlaceholder;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone2");
			if (telephonyManager.getSubscriberId() != null) {
				mResult = telephonyManager.getSubscriberId();
			}
		} catch (NullPointerException ex) {
			// A null service fails on the first call, so nothing is recorded and queryImsiList
			// falls back to the main IMSI.
			return -1;
		}
		addResult(mResult);
		return 0;
	}

	@Override
	protected boolean isMultiSimEnabled(Context context) {
		return true;
	}
}
