package com.alrovia.bean;

import java.io.Serializable;

public class PayBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private boolean check;

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
