/*
 * Pairs an AdsInfo with an action string so both travel together as one event.
 */
package com.alrovia.util;

import com.alrovia.shake.AdsInfo;

public class XAdsInfoEvent {

	public AdsInfo ai;
	public String action;
	
	public XAdsInfoEvent(AdsInfo ai, String action) {
		this.ai = ai;
		this.action = action;
	}
	
}
