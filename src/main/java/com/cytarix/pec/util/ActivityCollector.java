/*
 * Keeps a static list of registered activities with no duplicates, so finishAll can close all of
 * them at once and then empty the list.
 */
package com.cytarix.pec.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理：记录打开的界面，退出时全部关闭
 */
public class ActivityCollector {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有界面 */
	public static void finishAll() {
		// Iterating over a copy lets removeActivity run during the loop without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
