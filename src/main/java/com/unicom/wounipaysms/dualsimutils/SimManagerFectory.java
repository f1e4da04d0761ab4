package com.unicom.wounipaysms.dualsimutils;

/**
 * Picks the way the phone's SIM cards are read: through the multi-SIM telephony manager where
 * the platform has one, through the second telephony service where there is one, else through
 * the telephony manager's per-slot subscriber id.
 */
public class SimManagerFectory {

	public static SimInfoProvider createSimManager(String model) {
		try {
			Class.forName("android.telephony.MSimTelephonyManager");
			return new MSimInfoProvider();
		} catch (ClassNotFoundException e) {
			// no multi-SIM telephony manager on this platform
		}
		try {
			Class.forName("android.telephony.TelephonyManager").getMethod("getSubscriberId", int.class);
			return new SubscriberIdReader();
		} catch (Exception e) {
			return new SecondarySimInfoProvider();
		}
	}
}
