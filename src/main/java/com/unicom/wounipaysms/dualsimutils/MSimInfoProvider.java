/*
 * Collects subscriber IDs through a telephony class that is loaded by name and reached through its
 * static getDefault instance. Its getSubscriberId method is tried with an int or a long slot index
 * for slots 0 to 8. Each IMSI goes into the shared result set, and a slot that returns null adds
 * imsiPlaceholder instead. Because isMultiSimEnabled answers false, applyFallback in
 * SimInfoProvider never pads results for this provider.
 */
package com.unicom.wounipaysms.dualsimutils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * 专门读取多模手机的IMSI，注意不一定是多模手机，若是多模手机，则返回多个IMSI；
 * 
 */
public class MSimInfoProvider extends SimInfoProvider {
	public static final String typeTag = "c";

	@Override
	protected int readSubscriberIds(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
		Method getDefault = MSimTelephonyManager.getMethod("getDefault");
		Object nb = getDefault.invoke(null);
		Method getSubscriberId = null;
		String methodName = "getSubscriberId";
		boolean isIntArg;
		try {
			// The int overload is tried first and the long overload second. If neither exists, the
			// method returns -2 with nothing recorded.
			getSubscriberId = MSimTelephonyManager.getMethod(methodName, new Class<?>[] { int.class });
			isIntArg = true;
		} catch (NoSuchMethodException ex) {
			try {
				getSubscriberId = MSimTelephonyManager.getMethod(methodName, new Class<?>[] { long.class });
				isIntArg = false;
			} catch (NoSuchMethodException ex2) {
				return -2;
			}
		}
		if (isIntArg) {
			// Slots 0 through 8 are probed. addResult stores into a LinkedHashSet, so several
			// empty slots collapse into one imsiPlaceholder entry, and a repeated IMSI is kept
			// once at its first position.
			for (int i = 0; i < 9; i++) {
				Object result = getSubscriberId.invoke(nb, i);
				if (result != null)
					addResult(result.toString());
				else
					addResult(imsiPlaceholder);
			}
		} else {
			for (long i = 0; i < 9; i++) {
				Object result = getSubscriberId.invoke(nb, i);
				if (result != null)
					addResult(result.toString());
				else
					addResult(imsiPlaceholder);
			}
		}
		return 0;
	}

	@Override
	protected boolean isMultiSimEnabled(Context context) {
		return false;
	}
}
