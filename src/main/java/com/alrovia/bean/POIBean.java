package com.alrovia.bean;

import java.io.Serializable;

public class POIBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addr;
	private String name;
	private String latitude;
	private String longitude;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
