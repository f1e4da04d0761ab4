/*
 * Plain holder for one downloadable item: two ids, a save name, a URL, a title, and counters,
 * price and state values. quantity, size, downloadNum, downState and loadingSize start at -1, so a
 * fresh bean can be told apart from one whose count was set to 0. charge starts at 1, isBuy at 0,
 * and both booleans at false.
 */
package com.sc.tk.bean;

public class DownloadBean{
	/**
	 * _id and id are independent fields: get_id/set_id and getId/setId touch different values, and
	 * setting one never changes the other.
	 */
	private int _id;
	private String m_savename;
	private String mUrl;
	private int id;
	private String title= "";
	private int quantity = -1;
	private long size = -1;
	private int downloadNum = -1;
	private float charge = 1;
	private int downState = -1;
	private int isBuy = 0;
	private boolean ismake=false;
	private int loadingSize = -1;
	private boolean isNeedUpdate = false;

	public String getM_savename() {
		return m_savename;
	}

	public void setM_savename(String m_savename) {
		this.m_savename = m_savename;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	public float getCharge() {
		return charge;
	}

	public void setCharge(float charge) {
		this.charge = charge;
	}

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	public boolean isIsmake() {
		return ismake;
	}

	public void setIsmake(boolean ismake) {
		this.ismake = ismake;
	}

	public int getLoadingSize() {
		return loadingSize;
	}

	public void setLoadingSize(int loadingSize) {
		this.loadingSize = loadingSize;
	}

	/**
	 * The accessors follow the JavaBeans form for a boolean property named needUpdate, while the
	 * field itself keeps the "is" prefix.
	 */
	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}
	
}
