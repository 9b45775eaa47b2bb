/*
 * Tracks activity lifecycle events to tell when the app comes back to the foreground, and notifies
 * registered OnAppLifeCallback listeners. startedCount follows started minus stopped activities;
 * when it drops to zero outside a configuration change, resumedCount is reset to 0, and the next
 * resume sees that zero and fires onAppForeground. The very first resume after creation is
 * skipped, so the launch itself is not reported. isAppOnForeground is a separate static check
 * against the system's running process list.
 */
package com.dranorex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static PatchRedirect patchRedirect;

    public AtomicInteger resumedCount = new AtomicInteger();

    /**
     * Activities started and not yet stopped; a library set up later (the dots) starts its count
     * from it.
     */
    public AtomicInteger startedCount = new AtomicInteger();

    public boolean firstResume = true;

    /**
     * Callbacks run in insertion order; the same callback may be added more than once, and
     * removeCallback removes only its first occurrence.
     */
    public List<OnAppLifeCallback> callbacks = new LinkedList<>();

    public static boolean isAppOnForeground(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 2293, new Class[]{Context.class}, Boolean.TYPE);
        if (proxy.isSupport) {
            return ((Boolean) proxy.result).booleanValue();
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // A null process list is treated as background.
        if (runningAppProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Only a process whose name equals the package name counts, so another process of the app
        // being in the foreground does not make this true.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packageName.equals(runningAppProcessInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    public void addCallback(OnAppLifeCallback onAppLifeCallback) {
        if (!PatchProxy.proxy(new Object[]{onAppLifeCallback}, this, patchRedirect, false, 2290, new Class[]{OnAppLifeCallback.class}, Void.TYPE).isSupport) {
            List<OnAppLifeCallback> list = this.callbacks;
            if (list == null) {
                return;
            }
            list.add(onAppLifeCallback);
        }
    }

    public void removeCallback(OnAppLifeCallback onAppLifeCallback) {
        if (!PatchProxy.proxy(new Object[]{onAppLifeCallback}, this, patchRedirect, false, 2291, new Class[]{OnAppLifeCallback.class}, Void.TYPE).isSupport) {
            List<OnAppLifeCallback> list = this.callbacks;
            if (list == null) {
                return;
            }
            list.remove(onAppLifeCallback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 2292, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            // Example: launch resumes A, which only clears firstResume and sets the count to 1;
            // going home stops A, the started count hits 0 and the count resets; returning resumes
            // A with the count at 0, so onAppForeground fires. Moving from A to B resumes B with
            // the count already at 1, so nothing fires.
            if (!this.firstResume) {
                if (this.resumedCount.get() == 0) {
                    for (OnAppLifeCallback onAppLifeCallback : this.callbacks) {
                        if (onAppLifeCallback != null) {
                            onAppLifeCallback.onAppForeground();
                        }
                    }
                }
            } else {
                this.firstResume = false;
            }
            // The count rises here and is reset once every started activity has stopped.
            this.resumedCount.incrementAndGet();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.startedCount.incrementAndGet();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop caused by rotation or another configuration change does not reset, so the
        // recreated activity's resume fires no foreground callback.
        if (this.startedCount.decrementAndGet() == 0 && !activity.isChangingConfigurations()) {
            this.resumedCount.set(0);
        }
    }
}
