package com.alrovia.bean;

import java.io.Serializable;

public class SettingBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String info;
	private int run_number;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getRun_number() {
		return run_number;
	}

	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}
}
