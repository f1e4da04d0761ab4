package com.alrovia.testing;

import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's own content providers, which every phone has beside the app: its media store
 * ({@link PhoneMedia}) and its contacts ({@link PhoneContacts}). Robolectric makes a provider that
 * the package manager names when a resolver first asks for its authority. Registered in
 * robolectric.properties.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowPhonePackages extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected ProviderInfo resolveContentProvider(String authority, int flags) {
		ProviderInfo info = super.resolveContentProvider(authority, flags);
		Class<?> phone = "media".equals(authority) ? PhoneMedia.class
				: "com.android.contacts".equals(authority) ? PhoneContacts.class : null;
		if (info != null || phone == null) {
			return info;
		}
		info = new ProviderInfo();
		info.authority = authority;
		info.name = phone.getName();
		info.packageName = "com.android.providers." + (phone == PhoneMedia.class ? "media" : "contacts");
		info.exported = true;
		info.enabled = true;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		return info;
	}
}
