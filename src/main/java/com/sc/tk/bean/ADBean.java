package com.sc.tk.bean;

/**
 * One pushed notice (the ad list of the start page): shown sum more times, every dateInterval
 * minutes from the times in pushDate ("|"-separated); kept in the ADInfo table.
 */
public class ADBean {
	private int id;
	private String title;
	private String content;
	private String pushDate;
	private int sum;
	private int dateInterval;
	private int brand;
	private int type;
	private String addData;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPushDate() {
		return pushDate;
	}

	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public int getDateInterval() {
		return dateInterval;
	}

	public void setDateInterval(int dateInterval) {
		this.dateInterval = dateInterval;
	}

	public void setBrand(int brand) {
		this.brand = brand;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddData() {
		return addData;
	}

	public void setAddData(String addData) {
		this.addData = addData;
	}
}
