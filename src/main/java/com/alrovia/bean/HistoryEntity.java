/*
 * Serializable record of one reading or listening session on a chapter of a product; getJson turns
 * it into a JSONObject keyed by the field names.
 */
package com.alrovia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class HistoryEntity implements Serializable {
	public String userId;
	public String chapId;
	public String chapName;
	// 商品ID
	public String productId;
	// 商品类型
	public int productType;
	public long startTime;
	public long endTime;
	// 阅读或听力进度
	public double percent;
	// 总页数或听力总时长
	public int total;
	public int progress;
	public String mode;

	/**
	 * Copies all eleven fields. org.json drops a key whose value is null. A NaN or infinite
	 * percent throws, and the catch then returns only the keys put before percent.
	 */
	public JSONObject getJson(){
		JSONObject object = new JSONObject();
		try {
			object.put("chapId", chapId);
			object.put("chapName", chapName);
			object.put("productId", productId);
			object.put("productType", productType);
			object.put("userId", userId);
			object.put("startTime", startTime);
			object.put("endTime", endTime);
			object.put("percent", percent);
			object.put("total", total);
			object.put("progress", progress);
			object.put("mode", mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * Sets what is known when a session starts; endTime, percent, total, progress and mode keep
	 * their defaults until set.
	 */
	public HistoryEntity(String productId, int productType, String chapId, String chapName,String userId,
			long startTime) {
		this.productId = productId;
		this.productType = productType;
		this.chapId = chapId;
		this.chapName = chapName;
		this.userId = userId;
		this.startTime = startTime;
	}
	public HistoryEntity() {
		
	}
}
