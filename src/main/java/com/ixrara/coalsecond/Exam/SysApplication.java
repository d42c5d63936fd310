/*
 * Keeps one process-wide registry of activities: screens add themselves with addActivity, and
 * exit() finishes every non-null one in insertion order and then empties the list, so the registry
 * can be filled again afterwards.
 */
package com.ixrara.coalsecond.Exam;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，exit()时全部关闭，退出程序
 */
public class SysApplication {
    private static SysApplication instance;
    private List<Activity> mList = new LinkedList<Activity>();

    private SysApplication() {
    }

    public synchronized static SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    /**
     * 关闭所有记录的Activity；进程由宿主管理，不在这里结束
     */
    public void exit() {
        for (Activity activity : mList) {
            if (activity != null) {
                activity.finish();
            }
        }
        // Clearing drops the references, so a later exit() does not finish the same activities
        // twice.
        mList.clear();
    }
}
