/*
 * Serializable holder for a run number, a version string, its info text and a URL, each stored as
 * given.
 */
package com.alrovia.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {
	
	private static final long serialVersionUID = 6063417208356213771L;
	/**
	 * Defaults to 0 when the source never sets it.
	 */
	private int run_number;
	private String v;
	private String v_info;
	private String url;
	public int getRun_number() {
		return run_number;
	}
	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
	public String getV_info() {
		return v_info;
	}
	public void setV_info(String v_info) {
		this.v_info = v_info;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	

}
