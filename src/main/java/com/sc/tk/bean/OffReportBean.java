package com.sc.tk.bean;

import java.io.Serializable;

/**
 * Counts of a handed-in paper: questions in all, answered rightly, answered wrongly.
 */
public class OffReportBean implements Serializable {
	private int total;
	private int right;
	private int error;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
