/*
 * Name and id pair; set fills both and returns this for chaining.
 */
package com.alrovia.bookeditor;

public class FilterType{
	public String name;
	public int id;
	public FilterType set(String name,int id){
		this.name = name;
		this.id = id;
		return this;
	}
}
