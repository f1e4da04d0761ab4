/*
 * Plain holder of four area strings: dict, country, province, city.
 */
package com.alrovia.area;

public class XAreaEvent {
	
	public String dict;

	public String country;
	
	public String province;

	public String city;
}
