/*
 * Builds signed request parameters by reflection for any subclass. getParams collects the declared
 * fields of the concrete class and each superclass up to Object, reads each through its is/get
 * getter, puts the non-null values into a map as strings (Map fields are merged in whole), then
 * sing adds a "sign" entry computed from the sorted key=value pairs and publicKey. Every
 * non-static field other than publicKey needs a public getter, or getMethod throws and getParams
 * fails.
 */
package com.zenlavia.libnetwork;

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

import org.synebex.plugin.RequestParams;
import org.synebex.plugin.SignUtil;

public abstract class BaseRequest implements RequestParams{

	/**
	 * Signing key; excluded from the parameter map so it is never sent as a parameter.
	 */
	protected String publicKey;
	
	@Override
	public Map<String, String> getParams() throws Exception {
		Class cls=getClass();
		List field=new ArrayList();
		Map params = new HashMap<String, String>();
		// Walks up the hierarchy so fields declared in superclasses are sent as well as the
		// subclass's own.
		while(cls!=Object.class){
			
			
			  field.addAll(Arrays.asList(cls.getDeclaredFields()));
			  cls=cls.getSuperclass();
			
	    }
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
					  // Getter name comes from the field name with its first letter capitalised,
					  // e.g. boolean "debug" gives "isDebug" and "mac" gives "getMac".
					  str="is"+itemName.replaceFirst(itemName.substring(0, 1), itemName.substring(0, 1).toUpperCase());
					  method=this.getClass().getMethod(str);
				
				}else{
					  str="get"+itemName.replaceFirst(itemName.substring(0, 1), itemName.substring(0, 1).toUpperCase());
					  method=this.getClass().getMethod(str);
				
				}
				
				if(f.getClass() instanceof Object){
					// A null getter result skips the field, so unset values never reach the map or
					// the signed string.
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
			System.err.println("s1:"+params.size());
			// Signing runs after every field is collected, so the signature covers all of them.
			sing(params, getPublicKey());
			System.err.println("s2:"+params.size());
		
		return params;
	
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	
	/**
	 * Joins "key=value" pairs in sorted order with "&", e.g. {b=2, a=1} gives "a=1&b=2", signs
	 * that with key, and stores the result under "sign".
	 */
	public  String sing(Map<String, String> parm,String key) throws Exception{
		

		List<String> list = new ArrayList<String>();
		for(Map.Entry<String, String> entry:parm.entrySet()){
            list.add(entry.getKey()+"="+entry.getValue());
        }
		List<String> nulls = new ArrayList<String>();
		nulls.add(null);
		list.removeAll(nulls);
		Collections.sort(list);
		Iterator<String> it = list.iterator();
		StringBuffer buffer = new StringBuffer();
		while (it.hasNext()) {
			buffer.append(it.next());
			buffer.append("&");
		}
		// Drops the trailing "&"; the map must be non-empty here, since an empty one makes the end
		// index -1.
		buffer=new StringBuffer(buffer.subSequence(0, buffer.length()-1));
		System.err.println("sign:"+buffer.toString());
		String sign = SignUtil.sign(buffer.toString(), key);
		parm.put("sign", sign);
		return sign;
	}
}
