/*
 * Serializable course or video entry that can nest a list of further entries of the same type, so
 * entries can form a tree. It holds course fields (order id, name, teacher, play and video counts,
 * hours) and video fields (id, name, URL, time), plus an isHead flag. The static of method builds
 * one from a VideoBean, walking its nested list recursively.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VedioBean implements Serializable{

	private static final long serialVersionUID = -2336224245214078968L;

    private boolean isHead;
    private String CourseOrderId;
    private String CourseName;

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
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

    private String teacher;
    private int playcount;
    private int	vediocount;
    private int	hours;
    /**
     * Null until set, so callers must check for null before iterating.
     */
    private ArrayList<VedioBean> vedios;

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

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public ArrayList<VedioBean> getVedios() {
        return vedios;
    }

    public void setVedios(ArrayList<VedioBean> vedios) {
        this.vedios = vedios;
    }

    private String id;
    private String name;
    private String videoUrl;
    private String vTime;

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
    /** 视频课程详情（ParserJson.vedioDetailParser 解析出的 VideoBean）转成本类，供旧的页面用 */
    public static VedioBean of(VideoBean v) {
        // A null source maps to null, so null items inside a nested list come back as null
        // entries.
        if (v == null) {
            return null;
        }
        VedioBean b = new VedioBean();
        b.setHead(v.isHead());
        b.setCourseOrderId(v.getCourseOrderId());
        b.setCourseName(v.getCourseName());
        b.setTeacher(v.getTeacher());
        b.setPlaycount(v.getPlaycount());
        b.setVediocount(v.getVediocount());
        b.setId(v.getId());
        b.setName(v.getName());
        b.setVideoUrl(v.getVideoUrl());
        b.setvTime(v.getvTime());
        // A new list is built only when the source has one, so a null source list leaves vedios
        // null. Each item goes through of again: a course with two videos, each without a list,
        // yields one outer bean holding two converted beans whose own vedios stay null.
        if (v.getVedios() != null) {
            ArrayList<VedioBean> list = new ArrayList<VedioBean>();
            for (VideoBean item : v.getVedios()) {
                list.add(of(item));
            }
            b.setVedios(list);
        }
        return b;
    }
}
