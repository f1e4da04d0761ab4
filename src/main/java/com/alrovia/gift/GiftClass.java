package com.alrovia.gift;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable gift category with id, name, order, gift count, its gifts and a selection flag.
 */
public class GiftClass implements Serializable{
	public int Id;
	public String Name;
	public int OrderId;
	public int GiftCount;
	public ArrayList<GiftEntity> list;
	public boolean isSelect;
}
