/*
 * Gives typed top-level access to a wrapped JSONObject; a key counts only if its value has exactly
 * the expected class.
 */
package com.alrovia.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对jsonObject封装，以便于赋默认值 <p>
 * 注意：只能操作顶级内容，不能操作JSONObject内容
 */
public class JsonBean extends JSONObject implements Serializable {

	private JSONObject json;
	
	public JsonBean(JSONObject json){
		this.json = json;
	}
	
	/**
	 * 获取对象字段值，当值不存在时，自动填入对应默认值
	 * @param key
	 * @param defeaultValue
	 * @return
	 */
	public Object getValue(String key,Object defeaultValue){
		
		try {
			// If "n" holds Integer 3, getValue("n", 0) returns 3, but getValue("n", 0L) returns 0L
			// because Long is not Integer; the default must be non-null.
			if(json.has(key) && json.get(key).getClass() == defeaultValue.getClass()){
				defeaultValue = json.get(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defeaultValue;
	}
	
	/**
	 * 给字段赋值
	 * @param key
	 * @param value
	 */
	public void setValue(String key,Object value){
		try {
			// Replaces only an existing key of the same class; a missing key or a different type
			// is ignored.
			if(json.has(key) &&(json.get(key).getClass() == value.getClass())){
				json.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
