package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String affective;
	private int age;
	private String birthday;
	private String bookName;
	private int bookPlat;
	private String bookid;
	private String completPercent;
	private String constellation;
	private int count;
	private String distance;
	private int groupID;
	private String home;
	private String id;
	private String instruction;
	private String interestbook;
	private String interestfilm;
	private String interestmusic;
	private String interesttopic;
	private String job;
	private double lat;
	private double lng;
	private String location;
	private String logintime;
	private int meter;
	private String name;
	private int num;
	private String oftenplace;
	private int online;
	private String photo;
	private ArrayList<String> picList;
	private String remark;
	private int scAge;
	private int sex;
	private String sign;
	private String time;
	private boolean isload;
	private int type;

	public String getAffective() {
		return affective;
	}

	public void setAffective(String affective) {
		this.affective = affective;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getBookPlat() {
		return bookPlat;
	}

	public void setBookPlat(int bookPlat) {
		this.bookPlat = bookPlat;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getCompletPercent() {
		return completPercent;
	}

	public void setCompletPercent(String completPercent) {
		this.completPercent = completPercent;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getInterestbook() {
		return interestbook;
	}

	public void setInterestbook(String interestbook) {
		this.interestbook = interestbook;
	}

	public String getInterestfilm() {
		return interestfilm;
	}

	public void setInterestfilm(String interestfilm) {
		this.interestfilm = interestfilm;
	}

	public String getInterestmusic() {
		return interestmusic;
	}

	public void setInterestmusic(String interestmusic) {
		this.interestmusic = interestmusic;
	}

	public String getInteresttopic() {
		return interesttopic;
	}

	public void setInteresttopic(String interesttopic) {
		this.interesttopic = interesttopic;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public int getMeter() {
		return meter;
	}

	public void setMeter(int meter) {
		this.meter = meter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getOftenplace() {
		return oftenplace;
	}

	public void setOftenplace(String oftenplace) {
		this.oftenplace = oftenplace;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getScAge() {
		return scAge;
	}

	public void setScAge(int scAge) {
		this.scAge = scAge;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isIsload() {
		return isload;
	}

	public void setIsload(boolean isload) {
		this.isload = isload;
	}

	public void setType(int type) {
		this.type = type;
	}
}
