/*
 * Keeps string parameters in insertion order: a list holds each key once and a Bundle holds the
 * current value for it.
 */
package com.unicom.wounipaysms.net;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private Bundle params = new Bundle();
	private List<String> keys = new ArrayList<String>();
	public void put(String key, String val){
		// Putting an existing key replaces its value but keeps its original position.
		if(keys.contains(key)){
			params.putString(key, val);
		}else{
			keys.add(key);
			params.putString(key, val);
		}
	}
	
	public String getKey(int index){
		if(index < 0 || index >= keys.size()){
			return "";
		}
		
		return keys.get(index);
	}
	
	public String getValue(int index){
		// Unlike getKey, an out-of-range index throws here.
		String key = keys.get(index);
		return params.getString(key);
	}
	
	public int size(){
		return keys.size();
	}
	@Override
	public String toString() {
		return super.toString();
	}
}
