package com.umeng.umverify.view;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: an app layout to show on the
 * login page, with its delegate.
 */
public class UMAuthRegisterXmlConfig {

	UMAuthRegisterXmlConfig() {
	}

	public static class Builder {
		public Builder setLayout(int layoutId, UMAbstractPnsViewDelegate delegate) {
			return this;
		}

		public UMAuthRegisterXmlConfig build() {
			return new UMAuthRegisterXmlConfig();
		}
	}
}
