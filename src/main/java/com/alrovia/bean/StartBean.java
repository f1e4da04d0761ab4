package com.alrovia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 启动图：外层带 run_number 和 starts 列表，列表里每项是一张图（type、pic）
 */
public class StartBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int run_number;
	private ArrayList<StartBean> starts;
	private String type;
	private String pic;

	public int getRun_number() {
		return run_number;
	}

	public void setRun_number(int run_number) {
		this.run_number = run_number;
	}

	public ArrayList<StartBean> getStarts() {
		return starts;
	}

	public void setStarts(ArrayList<StartBean> starts) {
		this.starts = starts;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
