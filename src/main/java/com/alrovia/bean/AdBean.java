/*
 * Serializable holder for one ad entry, with plain getters and setters and no other logic. It
 * carries the ad's id, picture, type and url, and the push settings push, push_time, push_count,
 * push_space and push_jg. The nested adv list holds further AdBean entries, so one object can
 * carry a whole group of ads. run_number and add_data are described by their own comments as the
 * rotation position and the selected id.
 */
package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdBean  implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -2473345192973324029L;
	private String id;
	private String pic;
	private String type;
	private String url;
	
	private String push;
	private String push_time;
	private int push_count;
	private int push_space;

	/**
	 * The same type nested inside itself; it is null until set.
	 */
	private ArrayList<AdBean> adv;

	private String add_data;//选中的id

	private int run_number;//轮播的广告位置

	private int push_jg;//轮询间隔
	
	public int getRun_number() {
		return run_number;
	}

	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}

	public int getPush_count() {
		return push_count;
	}

	public void setPush_count(int push_count) {
		this.push_count = push_count;
	}

	public int getPush_space() {
		return push_space;
	}

	public void setPush_space(int push_space) {
		this.push_space = push_space;
	}

	public ArrayList<AdBean> getAdv() {
		return adv;
	}

	public void setAdv(ArrayList<AdBean> adv) {
		this.adv = adv;
	}

	public String getAdd_data() {
		return add_data;
	}

	public void setAdd_data(String add_data) {
		this.add_data = add_data;
	}

	public int getPush_jg() {
		return push_jg;
	}

	public void setPush_jg(int push_jg) {
		this.push_jg = push_jg;
	}
}
