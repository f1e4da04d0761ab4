package org.zenlavia.Bundle;

import org.osgi.framework.Bundle;

/**
 * Told how an install by {@link InstallBundler} ended: one of InstallBundler's status codes, and
 * the installed bundle (the one already installed for an install refused by the version check),
 * or null.
 */
public interface InstallCallback {

	void callback(int status, Bundle bundle);
}
