/*
 * Counts started activities to tell a first launch, a return to the foreground and a move to the
 * background apart. It calls onFirstStart, onForeground or onBackground from the AbsLifecycle base
 * as the count crosses zero. The count rises in onActivityStarted and falls in onActivityStopped.
 */
package com.evmeto.sdk.dot2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class DotLifecycleCallbacks extends AbsLifecycle implements Application.ActivityLifecycleCallbacks {

    public DotLifecycleCallbacks(Context context) {
    }


    /**
     * Number of activities started and not yet stopped.
     */
    public int startedCount;
    // 是否初始化
    public boolean initialized = false;
    // 是否已经启动过
    public boolean firstStart = false;

    // 在初始化之前count++的数量
    public int pendingCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Trace: launching A goes 0→1 and is the first start, opening B goes 1→2, A stopping goes
        // 2→1, leaving B goes 1→0 (background), and returning to B goes 0→1 (foreground).
        if (startedCount == 0) {
            if (firstStart) {
                // 切前台回调
                onForeground();
            } else {
                // 启动回调
                onFirstStart();
                firstStart = true;
            }
        }
        startedCount++;
        // Runs only on the first start: pendingCount is added once, after the normal increment.
        if (!initialized) {
            initialized = true;
            startedCount += pendingCount;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Background fires only when the last started activity stops, and only after a first start
        // has been reported.
        if (startedCount == 0 && firstStart) {
            // 切后台回调
            onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
