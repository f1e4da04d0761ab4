package com.alrovia.tk.bean;

import java.io.Serializable;

public class OffReportBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int error;
	private int right;
	private int total;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
