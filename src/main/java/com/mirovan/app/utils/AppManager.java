/*
 * Process-wide singleton that records each added Activity so that AppExit can finish all of them
 * in one call. The instance is created on the first getAppManager call. The list keeps the
 * Activities referenced until AppExit clears it.
 */
package com.mirovan.app.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类：用于退出应用时关闭所有界面
 */
public class AppManager {

    private static AppManager instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 退出应用：关闭所有未关闭的Activity
     */
    public void AppExit(Context context) {
        for (Activity activity : activityList) {
            // Null entries and Activities that are already finishing are skipped, so finish is not
            // called on them again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
