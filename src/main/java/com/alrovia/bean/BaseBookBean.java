package com.alrovia.bean;

import com.alrovia.tk.bean.TikuBean;

/**
 * 基本图书信息
 *
 */
public class BaseBookBean {

	/** id */
	protected String id;
	protected String name;
	/** 封面图片 */
	protected String pic;
	/** 作者 */
	protected String author;
	protected String downum;
	protected String user;
	/** 日期 */
	protected String date;

	private int packageType;
	/** 制作工具 */
	private String makeTool;

	/** 发布时间 */
	private String pubDate;

	/** 分享描述*/
	private String shareDescription;
	/**版权*/
	private int banquan;
	/**是否下架*/
	private int xiajia;

	/**证书编号*/
	private String certNo;

	public int isReCommend;

	public int isPrint;

	public int isZhenTiHuiBian;

	public String coverAppTip;
	public String qtBookId;


	/**
	 * Fields not in the argument list keep Java defaults: null for strings and 0 for ints.
	 */
	public BaseBookBean(String id, String name, String pic, String author, String downum, String user, String date) {
		super();
		this.id = id;
		this.name = name;
		this.pic = pic;
		this.author = author;
		this.downum = downum;
		this.user = user;
		this.date = date;
	}

	public BaseBookBean() {
		super();
	}

	/**
	 * 获取id
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置id
	 * @param id id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取名称
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取封面url
	 * @return
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * 设置封面url
	 * @param pic
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * 获取作者
	 * @return
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * 设置作者
	 * @param author 作者
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDownum() {
		return downum;
	}

	public void setDownum(String downum) {
		this.downum = downum;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * 获取日期
	 * @return
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 设置日期
	 * @param date 日期
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public String getMakeTool() {
		return makeTool;
	}

	public void setMakeTool(String makeTool) {
		this.makeTool = makeTool;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	/**
	 * Equality is by id alone. Objects that are neither a TikuBean nor a BaseBookBean, and null,
	 * are never equal; two null ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		String otherId;
		if (o instanceof TikuBean) {
			otherId = ((TikuBean) o).getId();
		} else if (o instanceof BaseBookBean) {
			otherId = ((BaseBookBean) o).getId();
		} else {
			return false;
		}
		String id = getId();
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		String id = getId();
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// Includes only the seven constructor fields.
		return "TikuBean [id=" + id + ", name=" + name + ", pic=" + pic + ", author=" + author + ", downum="
				+ downum + ", user=" + user + ", date=" + date + "]";
	}

	public int getBanquan() {
		return banquan;
	}

	public void setBanquan(int banquan) {
		this.banquan = banquan;
	}

	public int getXiajia() {
		return xiajia;
	}

	public void setXiajia(int xiajia) {
		this.xiajia = xiajia;
	}

	public String getCertNo() {
		return certNo;
	}
	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}
}
