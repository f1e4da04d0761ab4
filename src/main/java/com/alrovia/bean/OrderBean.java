package com.alrovia.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_number;
	private String order_price;
	private String order_state;
	private String order_time;
	private int run_number;
	private String serial_number;
	private String type;
	private String device_info;
	private String name;
	private String order_product_info;

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public int getRun_number() {
		return run_number;
	}

	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder_product_info(String order_product_info) {
		this.order_product_info = order_product_info;
	}

	public String getDevice_info() {
		return device_info;
	}

	public String getName() {
		return name;
	}

	public String getOrder_product_info() {
		return order_product_info;
	}
}
