package com.dorrebex.emergency.common;

import com.dorrebex.emergency.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有的Activity任务栈
 */
public class ActivityTools {
    /**
     * 任务栈
     */
    private static List<BaseActivity> activityList;

    /**
     * 获取任务栈
     */
    private static List<BaseActivity> getActivityList() {
        if (activityList == null)
            activityList = new ArrayList<>();
        return activityList;
    }

    /**
     * 添加Activity
     */
    public static void addActivity(BaseActivity activity) {
        getActivityList().add(activity);
    }

    /**
     * 移除Activity
     */
    public static void removeActivity(BaseActivity activity) {
        getActivityList().remove(activity);
    }

    /**
     * 清空任务栈
     */
    public static void removeAllActivity() {
        if (getActivityList().size() > 0) {
            // finish() does not touch this list (onDestroy, which drops an entry, comes later), so
            // iterating while finishing is fine.
            for (BaseActivity baseActivity : getActivityList())
                baseActivity.finish();
            getActivityList().clear();
        }
    }

    /**
     * 返回任务栈大小
     */
    public static int getActivitySize() {
        return getActivityList().size();
    }

    /**
     * 获取指定任务栈中的Activity
     */
    public static BaseActivity getActivity(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        return getActivityList().get(index);
    }
}
