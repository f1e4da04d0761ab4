/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the reader's
 * resource texts by key; only the keys the reader's menus ask for have texts, any other key
 * answers its own name.
 */
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

public class ZLResource {
	private static final Map<String, String> ourValues = new HashMap<String, String>();
	static {
		ourValues.put("collapseTree", "收起");
		ourValues.put("expandTree", "展开");
		ourValues.put("readText", "阅读");
	}

	private final String myName;

	private ZLResource(String name) {
		myName = name;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public ZLResource getResource(String key) {
		return new ZLResource(key);
	}

	public String getValue() {
		final String value = ourValues.get(myName);
		return value != null ? value : myName;
	}
}
