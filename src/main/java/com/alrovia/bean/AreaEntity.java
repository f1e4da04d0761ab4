/*
 * Serializable area node with a code, a value, a list of child areas and a free-shipping flag.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaEntity implements Serializable {

	public String code;
	public String value;
	public ArrayList<AreaEntity> list;
	public boolean isFreeShip;
}
