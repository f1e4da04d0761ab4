package com.alrovia.bean;

import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;

public class BookBean extends BaseBookBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bgImg;
	private String bgMusic;
	private String bigPic;
	private String book_file;
	private String book_file_back;
	private ArrayList<BookBean> books;
	private String catalogUrl;
	private int catalogVersion;
	private int classid;
	private int count;
	private String dir;
	private String downUser;
	private int free_pages;
	private String info;
	private String packageCount;
	private double price;
	private int progress;
	private String publishTime;
	private int read;
	private int readnum;
	private View rl;
	private int run_number;
	private int size;
	private int total_pages;
	private String userId;
	private int version;
	private String viewPassword;
	private String viewRight;
	private boolean buy;
	private boolean delmodel;
	private boolean download;
	private boolean downloadImmediately;
	private boolean select;
	private String bookNum;
	private String classname;
	private String commentUrl;
	private boolean newVersion;
	private String publisher;
	public String typeName;

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getBgMusic() {
		return bgMusic;
	}

	public void setBgMusic(String bgMusic) {
		this.bgMusic = bgMusic;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getBook_file() {
		return book_file;
	}

	public void setBook_file(String book_file) {
		this.book_file = book_file;
	}

	public String getBook_file_back() {
		return book_file_back;
	}

	public void setBook_file_back(String book_file_back) {
		this.book_file_back = book_file_back;
	}

	public ArrayList<BookBean> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<BookBean> books) {
		this.books = books;
	}

	public String getCatalogUrl() {
		return catalogUrl;
	}

	public void setCatalogUrl(String catalogUrl) {
		this.catalogUrl = catalogUrl;
	}

	public int getCatalogVersion() {
		return catalogVersion;
	}

	public void setCatalogVersion(int catalogVersion) {
		this.catalogVersion = catalogVersion;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDownUser() {
		return downUser;
	}

	public void setDownUser(String downUser) {
		this.downUser = downUser;
	}

	public int getFree_pages() {
		return free_pages;
	}

	public void setFree_pages(int free_pages) {
		this.free_pages = free_pages;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPackageCount() {
		return packageCount;
	}

	public void setPackageCount(String packageCount) {
		this.packageCount = packageCount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public View getRl() {
		return rl;
	}

	public void setRl(View rl) {
		this.rl = rl;
	}

	public int getRun_number() {
		return run_number;
	}

	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getViewPassword() {
		return viewPassword;
	}

	public void setViewPassword(String viewPassword) {
		this.viewPassword = viewPassword;
	}

	public String getViewRight() {
		return viewRight;
	}

	public void setViewRight(String viewRight) {
		this.viewRight = viewRight;
	}

	public boolean isBuy() {
		return buy;
	}

	public void setBuy(boolean buy) {
		this.buy = buy;
	}

	public boolean isDelmodel() {
		return delmodel;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isDownloadImmediately() {
		return downloadImmediately;
	}

	public void setDownloadImmediately(boolean downloadImmediately) {
		this.downloadImmediately = downloadImmediately;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setBookNum(String bookNum) {
		this.bookNum = bookNum;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * 清空搜索结果：列表和总数
	 */
	public void clean() {
		if (books != null) {
			books.clear();
		}
		count = 0;
	}
}
