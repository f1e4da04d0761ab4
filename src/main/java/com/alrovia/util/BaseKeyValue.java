package com.alrovia.util;

/**
 * One key and value for a request's JSON body (see JsonUtil).
 */
public class BaseKeyValue {

	private String key;
	private Object value;

	public BaseKeyValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
