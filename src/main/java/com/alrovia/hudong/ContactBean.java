package com.alrovia.hudong;

import com.alrovia.bean.HeadBean;

/**
 * 通讯录或第三方账号中的一个联系人, 以及他在本应用中的注册用户
 */
public class ContactBean implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String userid; // 注册用户的ID
	private String phoneNumber;
	private String contactName; // 通讯录中的名字或第三方昵称
	private String nickname;
	private String openid; // 第三方账号的OpenID
	private String photo; // 头像地址
	private String relation; // 与当前用户的关系: friends为好友, 未添加等
	private Long photoid; // 通讯录头像ID
	private Long contactid; // 通讯录联系人ID
	private boolean hasfriendid; // 是否已注册(有用户ID)
	public boolean ischeck; // 是否选中
	private HeadBean bean; // 注册用户的头像、昵称

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public Long getPhotoid() {
		return photoid;
	}

	public void setPhotoid(Long photoid) {
		this.photoid = photoid;
	}

	public Long getContactid() {
		return contactid;
	}

	public void setContactid(Long contactid) {
		this.contactid = contactid;
	}

	public boolean isHasfriendid() {
		return hasfriendid;
	}

	public void setHasfriendid(boolean hasfriendid) {
		this.hasfriendid = hasfriendid;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public HeadBean getBean() {
		return bean;
	}

	public void setBean(HeadBean bean) {
		this.bean = bean;
	}
}
