/*
 * Collects the activities of the registration and phone-change flows so they can all be finished
 * together.
 */
package com.jalbeno.kpmarket.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 注册、修改手机号流程中的页面，完成后一起关闭
 */
public class MyActivityManage {

    /**
     * A static list that lives as long as the process, so registered activities stay referenced
     * until finishAllActivity clears it.
     */
    private static List<Activity> activityList = new LinkedList<>();

    public static void pushOneActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : activityList) {
            // Activities already finishing are skipped; the list is then cleared in any case.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
