/*
 * Plain public-field description of one display module: id, name, order, type and title, display
 * and rolling settings kept as strings, timespan, height and terminals, rolling pictures, tabs and
 * a position.
 */
package com.alrovia.bean;

import java.util.ArrayList;

public class DModelBean {

	public String model_id;
	public String model_name;

	public int model_order;
	public String model_type;
	public String title;
	public String list_type;

	public String ishow_title;
	public String ishow_name;
	public String rolling_type;
	public String rolling_count;

	public String timespan;
	public String height;
	public String terminals;

	public ArrayList<ModelPicBean> rolling_pics;

	public ArrayList<ModelTabsBean> tabs;

	public int position;
}
