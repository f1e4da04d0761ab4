/*
 * Serializable device description with screen width, height, size and dpi stored as doubles, and
 * no logic.
 */
package com.alrovia.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	public String make;
	public String mode;
	public int version;
	public double width;
	public double height;
	public double size;
	public double dpi;
	public int type;
	public int id;
	public String name;
	public String os;
}
