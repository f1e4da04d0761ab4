package com.alrovia.umeng;

/**
 * Constants of the one-key sign-in pages.
 */
public class Constant {

	/** The layouts of the one-key sign-in page that BaseUIConfig.init builds. */
	public enum UI_TYPE {
		CUSTOM_XML, CUSTOM_XML_2
	}
}
