package com.umeng.umverify.view;

/**
 * Stand-in for the Umeng verify SDK, which no registry serves: the look of the login page. The
 * stand-in shows no login page, so the builder only takes the settings.
 */
public class UMAuthUIConfig {

	UMAuthUIConfig() {
	}

	public static class Builder {
		public Builder setNavHidden(boolean hidden) { return this; }
		public Builder setLightColor(boolean light) { return this; }
		public Builder setStatusBarColor(int color) { return this; }
		public Builder setWebNavColor(int color) { return this; }
		public Builder setWebNavTextColor(int color) { return this; }
		public Builder setWebNavTextSizeDp(int size) { return this; }
		public Builder setWebNavReturnImgPath(String path) { return this; }
		public Builder setLogoHidden(boolean hidden) { return this; }
		public Builder setSwitchAccHidden(boolean hidden) { return this; }
		public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }
		public Builder setPrivacyOffsetY(int offset) { return this; }
		public Builder setPrivacyState(boolean checked) { return this; }
		public Builder setUncheckedImgPath(String path) { return this; }
		public Builder setCheckedImgPath(String path) { return this; }
		public Builder setAppPrivacyOne(String name, String url) { return this; }
		public Builder setAppPrivacyTwo(String name, String url) { return this; }
		public Builder setVendorPrivacyPrefix(String prefix) { return this; }
		public Builder setVendorPrivacySuffix(String suffix) { return this; }
		public Builder setLogBtnToastHidden(boolean hidden) { return this; }
		public Builder setNumberSizeDp(int size) { return this; }
		public Builder setNumberColor(int color) { return this; }
		public Builder setNumFieldOffsetY(int offset) { return this; }
		public Builder setLogBtnOffsetY(int offset) { return this; }
		public Builder setLogBtnText(String text) { return this; }
		public Builder setLogBtnTextSizeDp(int size) { return this; }
		public Builder setLogBtnBackgroundPath(String path) { return this; }
		public Builder setSloganTextSizeDp(int size) { return this; }
		public Builder setSloganOffsetY(int offset) { return this; }
		public Builder setSloganText(String text) { return this; }
		public Builder setPageBackgroundPath(String path) { return this; }
		public Builder setAuthPageActIn(String in, String out) { return this; }
		public Builder setAuthPageActOut(String in, String out) { return this; }
		public Builder setScreenOrientation(int orientation) { return this; }

		public UMAuthUIConfig create() {
			return new UMAuthUIConfig();
		}
	}
}
