package com.alrovia.hudong;

import java.io.Serializable;

/**
 * 用户收藏的一本书(或题库): 收藏列表接口的一项, 也按分类存在本地
 */
public class CollectionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int total;// 收藏总数(服务器返回的记录数, 不是本页条数)
	private String bookId;
	private String bookName;
	private String pic;
	private String bgPic;
	private float size;// 文件大小(字节)
	private int downNum;
	private double price;
	private String date;
	private String pubDate;
	private int bookType;
	private String typeName;
	private int noRec;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBgPic() {
		return bgPic;
	}

	public void setBgPic(String bgPic) {
		this.bgPic = bgPic;
	}

	/**
	 * 文件大小, 取整到字节
	 */
	public long getSize() {
		return (long) size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getDownNum() {
		return downNum;
	}

	public void setDownNum(int downNum) {
		this.downNum = downNum;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getNoRec() {
		return noRec;
	}

	public void setNoRec(int noRec) {
		this.noRec = noRec;
	}
}
