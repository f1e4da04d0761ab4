/*
 * Serializable set of total and error counts, plus an errorMost string.
 */
package com.alrovia.tk.bean;

import java.io.Serializable;

public class StatisticsEntity implements Serializable {
	public int totalCount;
	public int errorCount;
	public int totalCountSelf;
	public int errorCountSelf;
	public String errorMost;
}
