/*
 * Serializable data holder for one video entry: string identifiers, name, address, times and
 * course details, integer size, duration, status and counts, and boolean flags. Each field is read
 * and written only through a plain getter and setter with no validation or defaults beyond Java's
 * zero, false and null. A bean can also hold a list of further VideoBean objects, so entries can
 * nest.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoBean implements Serializable {
	/**
	 * Fixed stream identifier; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -2336224245214078968L;
	private String id;
	private String vTime;
	private String name;
	private String videoUrl;
	private String StartDateTime;
	private String CourseOrderId;
	private String CourseName;
	private int vSize;//视频大小
	private int seconds;//视频时长  单位是秒

	private int Status;
	private boolean IsFreePlay;//判断是否是试听视频

	private int vediocount;
	private int playcount;
	private String teacher;
	/**
	 * Nested entries; the setter stores the caller's list reference itself, so later changes to
	 * that list show through the getter.
	 */
	private ArrayList<VideoBean> vedios;
	private boolean isHide;
	private boolean isHead;
	
	/**
	 * Boolean getters use the "is" prefix, so bean-style tools see the properties as head, hide
	 * and freePlay.
	 */
	public boolean isHead() {
		return isHead;
	}
	public void setHead(boolean isPlay) {
		this.isHead = isPlay;
	}
	public String getTeacher() {
		return teacher;
	}
	public String getCourseOrderId() {
		return CourseOrderId;
	}
	public void setCourseOrderId(String courseOrderId) {
		CourseOrderId = courseOrderId;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	public int getPlaycount() {
		return playcount;
	}
	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}
	public int getVediocount() {
		return vediocount;
	}
	public void setVediocount(int vediocount) {
		this.vediocount = vediocount;
	}
	public ArrayList<VideoBean> getVedios() {
		return vedios;
	}
	public void setVedios(ArrayList<VideoBean> vedios) {
		this.vedios = vedios;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getvTime() {
		return vTime;
	}
	public void setvTime(String vTime) {
		this.vTime = vTime;
	}

	public boolean isHide() {
		return isHide;
	}
	public void setHide(boolean isHide) {
		this.isHide = isHide ;
	}
	public String getStartDateTime() {
		return StartDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		StartDateTime = startDateTime;
	}
	public int getStatus() {
		// Plain integer with no range checks; zero until a setter is called.
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public boolean isFreePlay() {
		return IsFreePlay;
	}
	public void setFreePlay(boolean freePlay) {
		IsFreePlay = freePlay;
	}
	public int getvSize() {
		return vSize;
	}
	public void setvSize(int vSize) {
		this.vSize = vSize;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
