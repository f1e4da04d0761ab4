/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: a named string
 * setting, kept for the run of the program.
 */
package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

public class ZLStringOption {
	private static final Map<String, String> ourValues = new HashMap<String, String>();
	private final String myKey;
	private final String myDefault;

	public ZLStringOption(String group, String optionName, String defaultValue) {
		myKey = group + ":" + optionName;
		myDefault = defaultValue;
	}

	public String getValue() {
		final String value = ourValues.get(myKey);
		return value != null ? value : myDefault;
	}

	public void setValue(String value) {
		ourValues.put(myKey, value);
	}
}
