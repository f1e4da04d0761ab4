/*
 * Serializable record of one news item with its title, page URL, dates and ids.
 */
package com.alrovia.bean;

import java.io.Serializable;

//新闻实体类
public class NewsEntity implements Serializable{
	public int Id;
	public int Dotted;
	public String Title;
	public String PageUrl;
	public String PubDate;
	public long timestamp;
}
