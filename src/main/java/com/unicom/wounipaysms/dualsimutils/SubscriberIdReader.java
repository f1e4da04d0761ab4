/*
 * Reads IMSIs through the device's own TelephonyManager. It finds a getSubscriberId(int) or
 * getSubscriberId(long) method by reflection on the manager's runtime class and invokes it for
 * slots 0 to 8, recording each ID or imsiPlaceholder. The multi-SIM answer comes from a reflective
 * call to isMultiSimEnabled. Failures there propagate to checkMultiSim, which turns them into
 * false.
 */
package com.unicom.wounipaysms.dualsimutils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SubscriberIdReader extends SimInfoProvider {
	public static final String typeTag = "a";

	@Override
	public int readSubscriberIds(Context context) throws IllegalAccessException, InvocationTargetException {
		Method method;
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String methodName = "getSubscriberId";
		// getDeclaredMethod searches only the exact runtime class, not its superclasses. If the
		// method is declared only on a parent class, the lookup fails and -2 is returned.
		Class<? extends TelephonyManager> clazz = mgr.getClass();
		boolean isIntArg;
		try {
			method = clazz.getDeclaredMethod(methodName, new Class<?>[] { int.class });
			isIntArg = true;
		} catch (NoSuchMethodException ex) {
			try {
				method = clazz.getDeclaredMethod(methodName, new Class<?>[] { long.class });
				isIntArg = false;
			} catch (NoSuchMethodException ex2) {
				return -2;
			}
		}

		if (isIntArg) {
			// Nine slots are probed. Empty slots collapse into one placeholder entry because the
			// result set rejects duplicates.
			for (int i = 0; i < 9; i++) {
				Object result = method.invoke(mgr, i);
				if (result != null)
					addResult(result.toString());
				else
					addResult(imsiPlaceholder);
			}
		} else {
			for (long i = 0; i < 9; i++) {
				Object result = method.invoke(mgr, i);
				if (result != null)
					addResult(result.toString());
				else
					addResult(imsiPlaceholder);
			}
		}
		return 0;
	}

	@Override
	protected boolean isMultiSimEnabled(Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getMethod looks up a public method on TelephonyManager itself. A missing method throws
		// NoSuchMethodException, which checkMultiSim catches.
		Method isMultiSimEnabled = TelephonyManager.class.getMethod("isMultiSimEnabled");

		// A null return would fail on unboxing with a NullPointerException, which checkMultiSim
		// also treats as false.
		return (Boolean) isMultiSimEnabled.invoke(mgr);
	}

}
