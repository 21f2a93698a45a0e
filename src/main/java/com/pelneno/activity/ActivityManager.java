/*
 * Process-wide singleton that keeps every activity passed to addActivity, in order, so that exit
 * can finish them all together and then empty the list. Nothing else removes entries.
 */
package com.pelneno.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的界面，切换账号时一并关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有记录的界面 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
