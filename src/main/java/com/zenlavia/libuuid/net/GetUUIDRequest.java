/*
 * Collects this device's identifiers into a request and turns them into an encrypted-signed
 * parameter map. The constructor reads the MAC, device id, device code and a hash value once;
 * getParams then reads each non-static field other than publicKey through its getter, drops null
 * values and passes the map to sing, which adds a "sign" entry. Unlike a throwing version, every
 * reflection or encryption error here is caught and printed, so getParams always returns a map,
 * possibly partial.
 */
package com.zenlavia.libuuid.net;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.synebex.plugin.FileUtil2;
import org.synebex.plugin.RequestParams;

public class GetUUIDRequest implements RequestParams{
	
	private String android_id;
	private String mac;
	private String device_id;
	private String _time;
	private String sign;
	private String publicKey;
	

	/**
	 * All values are fixed at construction; later changes go through the setters.
	 */
	public GetUUIDRequest(Context context) {
		this.mac =FileUtil2.getMac();
		this.android_id = FileUtil2.getDeviceId(context) ;
		this.device_id = FileUtil2.getDeviceCode(context);
		// _time is filled from getDeviceHash called with a null argument.
		this._time = FileUtil2.getDeviceHash((String) null);
	}

	public String getAndroid_id() {
		return android_id;
	}

	public String getDevice_id() {
		return device_id;
	}



	public String getMac() {
		return mac;
	}
	@Override
	public Map<String, String> getParams() {
		Class cls=getClass();
		List field=new ArrayList();
		Map params = new HashMap<String, String>();
		// Gathers fields from this class and any superclass so subclass fields are included too.
		while(cls!=Object.class){
			
			try {
			  field.addAll(Arrays.asList(cls.getDeclaredFields()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cls=cls.getSuperclass();
	    }
		 try {
			for(int i=0;i<field.size();i++){
				Field f = (Field) field.get(i);
				String itemName=f.getName();
				if(itemName.equals("publicKey")){
					continue;
				}
				if((f.getModifiers()&Modifier.STATIC)!=0){//不需要使用静态类型的对象
					continue;
				}
				String str = null;
				Method method = null;
				if(f.getType().equals(boolean.class)){
					  str="is";
				}else{
					  str="get";
				}
				
				// The first character is upper-cased, e.g. "device_id" gives "getDevice_id", while
				// "_time" stays "get_time" because "_" has no upper case.
				str=str+itemName.replaceFirst(itemName.substring(0, 1), itemName.substring(0, 1).toUpperCase());
				method=this.getClass().getMethod(str);
				if(f.getClass() instanceof Object){
					// Null values are skipped, so "sign" is absent from the map until setSign
					// gives it a value.
					if(method.invoke(this)==null){
						continue;
					}
					
				}
				if(f.getType().equals(Map.class)){//如果是Map那么就合并两个map
					((Map) params).putAll((Map) method.invoke(this));
				}else{
					((Map) params).put(itemName, method.invoke(this)+"");
				}
					
			}
		 } catch (Exception e) {
				// A failure on one field ends the loop, yet the fields read so far are still
				// signed and returned.
				e.printStackTrace();
			
		 }
		sing(params, getPublicKey());
		return params;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getSign() {
		return sign;
	}

	public String get_time() {
		return _time;
	}
	
	public void setAndroid_id(String andoni_id) {
		this.android_id = andoni_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void set_time(String _time) {
		this._time = _time;
	}
	/**
	 * Signs only the values, not the keys: values "b" and "a" sort to "a&b&", which
	 * FileUtil2.encrypt processes with key and stores under "sign".
	 */
	public  String sing(Map<String, String> parm,String key){
		
		List<String> list = new ArrayList<String>(parm.values());
		List<String> nulls = new ArrayList<String>();
		nulls.add(null);
		list.removeAll(nulls);
		try {
			Collections.sort(list);
			Iterator it = list.iterator();
			StringBuffer buffer = new StringBuffer();
			while (it.hasNext()) {
				buffer.append(it.next());
				buffer.append("&");
			}
			buffer.substring(0, buffer.length());
			String sign = FileUtil2.encrypt(buffer.toString(), key);
			parm.put("sign", sign);
		} catch (Exception e) {
			// When encryption throws, the map is returned without a "sign" entry.
			e.printStackTrace();
		}
		return sign;
	}
}
