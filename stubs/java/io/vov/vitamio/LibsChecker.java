package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the Vitamio player SDK, which no registry serves: the stand-in player needs no
 * native libraries, so the check always passes.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
