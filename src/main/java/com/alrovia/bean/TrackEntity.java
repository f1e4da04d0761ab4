package com.alrovia.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;

import org.json.JSONObject;

public class TrackEntity implements Serializable {
	//操作类型：0查教材 1扫描
	//1：微课 2：视频 3：图例 
	//4：电子教材 5：电子笔记 6：同步练习 7：下载 8：分享 9：收藏 10：纠错 availableclass
	//11:电子教材 学派练习 随时练 12: 随想录
	public int Type;
	
	public int ProductPlat;//产品标识：例如世才通51
	public String ProductID;//产品ID：例如书名
	
	//作者
	public String Author;
	//封面
	public String SmallCoverUrl;
	public String[] imageUrls;
	//制作工具：软件工具在首页的标签名称：1.微课制作，2.视频制作
	public String MakeTool;
	//最后操作时间：yy-mm-dd hh:mi:ss
	public String TrackTime;
	
	public transient JSONObject Product;
	
	public String Name;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(Product != null ? Product.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String json = (String) in.readObject();
		if (json != null) {
			try {
				Product = new JSONObject(json);
			} catch (JSONException e) {
				throw new IOException(e.toString());
			}
		}
	}
}
