/*
 * Keeps one process-wide list of activities. Every access holds the instance lock, so adds,
 * removals and the count may come from any thread.
 */
package com.evmeto.module.base.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, added in SoraActivity.onCreate and removed when they finish or are
 * destroyed.
 */
public class DYActivityManager {

    private static final DYActivityManager INSTANCE = new DYActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static DYActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // An activity added twice keeps a single entry, so one removal drops it.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }
}
