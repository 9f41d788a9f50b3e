/*
 * Eagerly created singleton that keeps, in order, the activities that call addActivity.
 * CountActivity, LoginActivity and Order_goActivity do so in onCreate.
 */
package com.elrono.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ExitManager {
	private static ExitManager instance = new ExitManager();
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitManager getInstance() {
		return instance;
	}

	//添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
