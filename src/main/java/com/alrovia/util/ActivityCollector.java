package com.alrovia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The category pages opened one above another and their breadcrumb. nameList[0] is the page the
 * chain was started from; nameList[i + 1] names activities[i]. Tapping breadcrumb entry p closes
 * every page above it.
 */
public class ActivityCollector {

	public static ArrayList<String> nameList = new ArrayList<String>();

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Closes the pages above breadcrumb entry position (entry 0 closes them all).
	 */
	public static void finishAllAbove(int position) {
		for (int i = activities.size() - 1; i >= Math.max(0, position); i--) {
			Activity a = activities.get(i);
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
