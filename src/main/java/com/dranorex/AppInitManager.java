/*
 * Runs the app's staged start-up work once per process through a single AppInitTask, and registers
 * one shared activity lifecycle listener. init() or startProcess() creates the task only after the
 * stored "personal_info_protection_dialog_start" flag is true, then asks it to process stage 1, 2
 * and 3 in that order. Each stage has its own AtomicBoolean, so its process call happens at most
 * once however often, or from however many threads, the entry points are called. Every public
 * method first offers the call to PatchProxy and, if it reports isSupport, returns its result
 * instead of running the body.
 */
package com.dranorex;

import android.app.Application;
import android.os.Process;

import com.evmeto.init.api.app.AppInitTask;
import com.evmeto.init.api.app.ProcessFinishListener;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYKV;
import com.orhanobut.logger.MasterLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppInitManager {

    public static PatchRedirect patchRedirect = null;

    public static final int STAGE_FIRST = 1;

    public static final int STAGE_SECOND = 2;

    public static final int STAGE_THIRD = 3;

    public AppInitTask initTask;

    /**
     * Set by compareAndSet just before stage 1 is handed to the task; while it is false, init()
     * tries startProcess() again.
     */
    public AtomicBoolean firstStarted = new AtomicBoolean(false);

    public AtomicBoolean secondStarted = new AtomicBoolean(false);

    public AtomicBoolean thirdStarted = new AtomicBoolean(false);
    public BaseActivityLifecycleCallbacks callbacks;

    public static class LazyHolder {

        public static PatchRedirect patchRedirect;

        /**
         * Built when LazyHolder is first initialised, which the JVM does once and thread-safely,
         * so every getInstance call returns this same object.
         */
        public static final AppInitManager INSTANCE = new AppInitManager();

        public static AppInitManager getInstance() {
            return INSTANCE;
        }
    }

    private AppInitManager() {
    }

    public static AppInitManager getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 2315, new Class[0], AppInitManager.class);
        if (proxy.isSupport) {
            return (AppInitManager) proxy.result;
        }
        return LazyHolder.getInstance();
    }

    /**
     * Builds the task lazily, so it exists only after the flag check; later calls keep the first
     * task. The two names passed are the one looked up from the current pid and the application's
     * declared processName.
     */
    private void createInitTask() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2316, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (this.initTask == null) {
            MasterLog.d("AppInitTask", "processName " + DYEnvConfig.application.getApplicationInfo().processName);
            MasterLog.d("AppInitTask", "mainProcessName " + DYAppUtils.getProcessName(DYEnvConfig.application, Process.myPid()));
            Application application = DYEnvConfig.application;
            this.initTask = new AppInitTask(application, DYAppUtils.getProcessName(application, Process.myPid()), DYEnvConfig.application.getApplicationInfo().processName, 1, 3, true);
        }
    }

    public BaseActivityLifecycleCallbacks getLifecycleCallbacks() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2318, new Class[0], BaseActivityLifecycleCallbacks.class);
        if (proxy.isSupport) {
            return (BaseActivityLifecycleCallbacks) proxy.result;
        }
        if (this.callbacks == null) {
            this.callbacks = new BaseActivityLifecycleCallbacks();
        }
        return this.callbacks;
    }

    public void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2319, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (!this.firstStarted.get()) {
            startProcess();
        }
        // Registration happens on every init() call, even when startProcess() returned early
        // because the flag was still false.
        DYEnvConfig.application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
    }

    public void setStartTime(long startTime) {
        if (PatchProxy.proxy(new Object[]{new Long(startTime)}, this, patchRedirect, false, 2317, new Class[]{Long.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // initTask is only assigned in createInitTask, so this needs startProcess() to have got
        // past the flag check first.
        this.initTask.setStartTime(startTime);
    }

    public void processThird() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2322, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Only the caller that flips false to true runs stage 3; any later call does nothing.
        if (this.thirdStarted.compareAndSet(false, true)) {
            this.initTask.process(STAGE_THIRD, new ProcessFinishListener() {

                public static PatchRedirect patchRedirect;

                @Override
                public void onFinish() {
                }
            });
        }
    }

    public void processSecond() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2321, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (this.secondStarted.compareAndSet(false, true)) {
            this.initTask.process(STAGE_SECOND, new ProcessFinishListener() {

                public static PatchRedirect patchRedirect;

                @Override
                public void onFinish() {
                }
            });
        }
    }

    public void startProcess() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2320, new Class[0], Void.TYPE).isSupport || this.firstStarted.get()) {
            return;
        }
        // Without the stored flag nothing is created or processed and firstStarted stays false, so
        // a later init() or startProcess() can try again.
        if (!DYKV.getInstance().getBoolean("personal_info_protection_dialog_start", false)) {
            return;
        }
        createInitTask();
        if (this.firstStarted.compareAndSet(false, true)) {
            this.initTask.process(STAGE_FIRST, new ProcessFinishListener() {

                public static PatchRedirect patchRedirect;

                @Override
                public void onFinish() {
                }
            });
        }
        // Stages 2 and 3 are requested right after stage 1 is handed over, without waiting for its
        // empty onFinish; their own flags turn repeat calls into no-ops.
        processSecond();
        processThird();
    }
}
