/*
 * Registers a fixed list of startup initializers, keeps those that apply to the current process
 * and build, and groups them by stage. Each call to process runs one stage on the main thread.
 * Each item runs in one of three ways: inline, on a lazily created background HandlerThread (async
 * items in the main process only), or on a thread of its own. A per-stage counter calls the
 * listener when the last item finishes, and the main thread waits up to 3 seconds for the
 * own-thread items. The startTime field and the priorities list are shared by every stage.
 */
package com.evmeto.init.api.app;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.evmeto.init.common.app.AppInitItem;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.sdk.user.launch.UserAppInit;
import com.evmeto.tribe.module.usercenter.init.DYViewAppInit;
import com.orhanobut.logger.MasterLog;
import com.dranorex.appinit.BuglyAppInit;
import com.dranorex.appinit.CrashHandlerAppInit;
import com.dranorex.appinit.DYDownLoadAppInit;
import com.dranorex.appinit.DYImageLoaderInit;
import com.dranorex.appinit.DYLogExtraAppInit;
import com.dranorex.appinit.DYLogInit;
import com.dranorex.appinit.DYRouterInit;
import com.dranorex.appinit.DYWorkManagerAppInit;
import com.dranorex.appinit.DidInit;
import com.dranorex.appinit.HuskarAppInit;
import com.dranorex.appinit.ImageLoaderAppInit;
import com.dranorex.appinit.LaunchInit;
import com.dranorex.appinit.LoadConfigAppInit;
import com.dranorex.appinit.MMKVAppInit;
import com.dranorex.appinit.NetSDKAppInit;
import com.dranorex.appinit.OnlineVersionInit;
import com.dranorex.appinit.OpenVideoInit;
import com.dranorex.appinit.PointManagerAppInit;
import com.dranorex.appinit.SdkPlayerInit;
import com.dranorex.appinit.ShareAppInit;
import com.dranorex.appinit.SyncServiceTimeAppInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.douyu.lib.ui.webview.WebViewInit;

public class AppInitTask {

    /**
     * LOG_TAG is used for android.util.Log output and also prefixes the background HandlerThread
     * name; STEP_LOG_TAG is used only for StepLog.
     */
    public static final String LOG_TAG = "launcherTime";
    public static final String STEP_LOG_TAG = "launcher";

    /**
     * 所有要运行的任务
     */
    public List<AppInitItem> initItems = new ArrayList<>();

    /**
     * Passed to every item's init call.
     */
    public Application application;
    /**
     * 保存进程对应的流程
     * Integer 是阶段
     * List<AppInitItem> 是所有要在这个阶段中执行的 AppInitItem
     */
    public Map<Integer, List<AppInitItem>> stageItems = new HashMap<>();

    /**
     * 当前是否在运行主进程
     */
    public boolean isMainProcess;
    /**
     * 如果是辅助进程，指定辅助进程的阶段
     */
    public int processStage;
    /**
     * 当前进程的标识
     */
    public String processTag;
    /**
     * 启动的阶段
     */
    public int launchStage;
    /**
     * 启动时间起点
     */
    public long startTime;
    /**
     * 开启log
     */
    public boolean logEnabled;

    /**
     * A concurrent list because items on the background handler thread and on independent threads
     * append to it while the main thread may read it. It is filled only when debug or logEnabled
     * is on, and it keeps growing across stages.
     */
    public CopyOnWriteArrayList<Integer> priorities = new CopyOnWriteArrayList<>();

    /**
     * Null until getHandler is first called; see getHandler for when that happens.
     */
    public Handler handler;

    /**
     * Registration must come before grouping, because groupItemsByStage reads initItems. The
     * processStage argument only matters when processName differs from mainProcessName.
     */
    public AppInitTask(Application application,
                       String processName,
                       String mainProcessName,
                       int processStage,
                       int launchStage,
                       boolean logEnabled) {
        this.application = application;
        // TextUtils.equals is null-safe, so two null names also count as the main process.
        this.isMainProcess = TextUtils.equals(processName, mainProcessName);
        // The tag is wrapped in brackets, e.g. "[app:push]", so it can be matched against the
        // bracketed process lists of the items.
        this.processTag = "[" + processName + "]";
        this.launchStage = launchStage;
        this.processStage = processStage;
        this.logEnabled = logEnabled;
        registerInitItems();
        groupItemsByStage();
    }

    private void groupItemsByStage() {
        // registerInitItems always adds items, so this guard only matters if registration is
        // changed to add none.
        if (initItems == null || initItems.isEmpty()) {
            return;
        }
        for (AppInitItem item : initItems) {
            // The brackets make the match whole-name: "[cn.dalroro.stellartv]" does not contain a
            // tag such as "[cn.dalroro.stellartv:push]".
            if (!TextUtils.equals(item.processes, "[allprocess]") && !item.processes.contains(processTag)) {
                continue;
            }
            // Debug-only items are dropped in non-debug builds, whatever their process list says.
            if (!DYEnvConfig.isDebug && item.onlyForDebug) {
                continue;
            }
            // In a secondary process every kept item is moved into the single stage given to the
            // constructor, overwriting the item's own stage field.
            if (!isMainProcess) {
                item.processStage = processStage;
            }
            // Lists are created on demand, and items are appended in registration order, which is
            // the order process dispatches them.
            if (!stageItems.containsKey(item.processStage)) {
                stageItems.put(item.processStage, new ArrayList<AppInitItem>());
            }
            stageItems.get(item.processStage).add(item);
        }
    }

    /**
     * The order of the adds sets the order within each stage. The meaning of each constructor
     * argument is defined by AppInitItem.
     */
    private void registerInitItems() {
        initItems.add(new AppInitItem(new DYLogInit(), "DYLogInit", 10,
                "CrashHandler初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new MMKVAppInit(), "MMKVAppInit", 20,
                "MMKV初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));

        initItems.add(new AppInitItem(new DYRouterInit(), "DYRouterInit", 30,
                "CrashHandler初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new NetSDKAppInit(), "NetSDKAppInit", 300,
                "新网络库初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new DidInit(), "DidInit", 310,
                "设备ID初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));

        initItems.add(new AppInitItem(new SdkPlayerInit(), "SdkPlayerInit", 320,
                "播放器sdk初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new HuskarAppInit(), "HuskarAppInit", 320,
                "huskar初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new LaunchInit(), "LaunchInit", 330,
                "launch初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new OpenVideoInit(), "OpenVideoInit", 350,
                "openInstall初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));


        initItems.add(new AppInitItem(new PointManagerAppInit(), "PointManagerAppInit", 350,
                "打点库初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));

        initItems.add(new AppInitItem(new CrashHandlerAppInit(), "CrashHandlerAppInit", 360,
                "CrashHandler初始化", "false", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));

        initItems.add(new AppInitItem(new DYLogExtraAppInit(), "DYLogExtraAppInit", 500,
                "DYLogExtraConfig初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));

        initItems.add(new AppInitItem(new UserAppInit(), "UserAppInit", 550,
                "user初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "true", 1));
        initItems.add(new AppInitItem(new com.dranorex.appinit.UserAppInit(), "UserAppInit", 550,
                "user初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "true", 1));

        initItems.add(new AppInitItem(new ShareAppInit(), "ShareAppInit", 570,
                "umeng初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "true", 1));

        initItems.add(new AppInitItem(new DYImageLoaderInit(), "DYImageLoaderInit", 600,
                "图片库初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "true", 1));

        initItems.add(new AppInitItem(new ImageLoaderAppInit(), "ImageLoaderAppInit", 600,
                "图片库初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "true", 1));

        initItems.add(new AppInitItem(new SyncServiceTimeAppInit(), "SyncServiceTimeAppInit", 700,
                "启动配置管理器同步服务器时间", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new DYDownLoadAppInit(), "DYDownLoadAppInit", 800,
                "下载SDK初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        // The only registration here whose process list is "[allprocess]", so it is the only item
        // kept in every process.
        initItems.add(new AppInitItem(new WebViewInit(), "WebViewInit", 1500,
                "WebView初始化", "false", "[allprocess]",
                "false", "false", "false", 1));

        initItems.add(new AppInitItem(new DYWorkManagerAppInit(), "DYWorkManagerAppInit", 1600,
                "初始化DYWorkManager", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 3));

        initItems.add(new AppInitItem(new LoadConfigAppInit(), "LoadConfigAppInit", 1700,
                "DYLogExtraConfig初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 3));

        initItems.add(new AppInitItem(new BuglyAppInit(), "BuglyAppInit", 3000,
                "BuglySDK初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new DYViewAppInit(), "DYViewAppInit", 3100,
                "帮助页初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
        initItems.add(new AppInitItem(new OnlineVersionInit(), "OnlineVersionInit", 3200,
                "配置版本初始化", "true", "[cn.dalroro.stellartv]",
                "false", "false", "false", 1));
    }

    /**
     * Errors are swallowed so that the rest of the stage keeps running. The stack trace and
     * message are printed only in debug builds or when logEnabled is set.
     */
    private void logInitError(Exception e, AppInitItem item) {
        if (DYEnvConfig.isDebug || logEnabled) {
            e.printStackTrace();
            Log.e(LOG_TAG, item.description + "初始化错误" + e.getMessage());
        }
    }

    /**
     * Logs the time elapsed since startTime, not the item's own duration, which is kept in
     * item.time. For example, startTime 1000 and now 1250 pass 250 to timeInfo. StepLog is always
     * written; the priority capture and Log.d happen only in debug builds or when logEnabled is
     * set.
     */
    private void logItemTime(AppInitItem item) {
        long time = System.currentTimeMillis() - startTime;
        String message = item.timeInfo(time);
        StepLog.logMessage(STEP_LOG_TAG, message);
        if (DYEnvConfig.isDebug || logEnabled) {
            priorities.add(item.priority);
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * 打印优先级
     *
     * @param stage 阶段
     */
    private void logPriorities(int stage) {
        // Needs a debug build; logEnabled alone is not enough here.
        if (!DYEnvConfig.isDebug) {
            return;
        }
        // In the main process it prints only at launchStage, so the output covers every stage run
        // up to that point. A secondary process prints on every call.
        if (this.isMainProcess && stage != this.launchStage) {
            return;
        }
        // Copies a snapshot, sorts it ascending and refills the list: [320, 10, 300] becomes
        // 10,300,320, which is printed as "10,300,320," with a trailing comma.
        Object[] priorityArray = priorities.toArray();
        List list = Arrays.asList(priorityArray);
        Collections.sort(list);
        priorities.clear();
        for (Object o : list) {
            priorities.add((Integer) o);
        }

        StringBuilder sb = new StringBuilder();
        for (Integer priority : priorities) {
            sb.append(String.valueOf(priority));
            sb.append(",");
        }
        MasterLog.m("AppInitTask", sb.toString());
    }

    /**
     * The counter starts at the stage's item count, and each item decrements it once. The item
     * that brings it to zero calls onFinish, on whichever thread that item ran on, which may be a
     * background thread.
     */
    private void decrementAndNotify(AtomicInteger counter, ProcessFinishListener listener) {
        int value = counter.decrementAndGet();
        if (value == 0) {
            listener.onFinish();
        }
    }

    /**
     * One new thread per item. The latch is counted down in finally, so a failing init never makes
     * the main thread wait for the full timeout. The counter is decremented after the latch, so
     * process can return before onFinish runs.
     */
    private void runOnNewThread(final AppInitItem item,
                                final CountDownLatch latch,
                                final AtomicInteger counter,
                                final ProcessFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    item.appInit.init(application);
                    item.time = System.currentTimeMillis() - time;
                    logItemTime(item);
                } catch (Exception e) {
                    logInitError(e, item);
                } finally {
                    latch.countDown();
                }
                // 执行完毕 finish 监听调用
                decrementAndNotify(counter, listener);
            }
        }).start();
    }

    /**
     * Async items go to the background handler only in the main process; in any other process they
     * run inline. Posted items run one after another on the single HandlerThread, in the order
     * they were posted.
     */
    private void runItem(final AppInitItem item,
                         final AtomicInteger counter,
                         final ProcessFinishListener listener) {
        // 如果定义为异步实例化, 并且是主进程, 发送到后台 HandlerThread 执行
        if (item.asyncInit && isMainProcess) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long time = System.currentTimeMillis();
                        item.appInit.init(application);
                        item.time = System.currentTimeMillis() - time;
                        logItemTime(item);
                    } catch (Exception e) {
                        logInitError(e, item);
                    }
                    decrementAndNotify(counter, listener);
                }
            });
            return;
        }
        // The inline path runs on the main thread, because process enforces this, and it blocks
        // the dispatch loop until the item finishes.
        try {
            long time = System.currentTimeMillis();
            item.appInit.init(application);
            item.time = System.currentTimeMillis() - time;
            logItemTime(item);
        } catch (Exception e) {
            logInitError(e, item);
        }
        decrementAndNotify(counter, listener);
    }

    /**
     * Not synchronized; runItem calls it only from the main thread. The thread is named, for
     * example, "launcherTime[app]", runs at background priority and is never quit, so it is reused
     * by later stages.
     */
    public Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread(LOG_TAG + processTag,
                    Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    public void process(int stageId, final ProcessFinishListener listener) {
        // Zero means unset. Calling setStartTime before the first process call makes all logged
        // times measure from that value.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        final List<AppInitItem> tasks = stageItems.get(stageId);
        // An empty or unknown stage returns before the main-thread check and never calls the
        // listener, so a caller must not wait for onFinish here.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("必须在主线程中调用AppInitTask.process方法");
        }
        // Counts the independent-thread items so the latch is sized to exactly those.
        int threadCount = 0;
        for (int i = 0; i < tasks.size(); i++) {
            AppInitItem appInitItem = tasks.get(i);
            if (appInitItem.independentThread) {
                threadCount++;
            }
        }

        // Covers every item of the stage, whichever way it runs, so onFinish fires only after all
        // of them are done.
        final AtomicInteger counter = new AtomicInteger(tasks.size());
        CountDownLatch countDownLatch = null;
        if (threadCount > 0) {
            countDownLatch = new CountDownLatch(threadCount);
        }
        // Independent threads start as soon as they are reached, so an inline item listed after
        // one of them may run at the same time as it.
        for (int idx = 0; idx < tasks.size(); idx++) {
            final AppInitItem item = tasks.get(idx);

            if (item.independentThread) {
                runOnNewThread(item, countDownLatch, counter, listener);
            } else {
                runItem(item, counter, listener);
            }
        }

        // 等待独立线程中的任务完成，最多 3 秒
        try {
            if (countDownLatch != null) {
                // Blocks the main thread until every independent-thread item has counted down or 3
                // seconds pass. Each item counts down even when its init throws. Threads still running after
                // the timeout carry on and can still trigger onFinish.
                countDownLatch.await(3, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Runs after the wait, so priorities from background items that are still running may not
        // be in the list yet.
        logPriorities(stageId);
    }

    /**
     * Takes effect only if called before the first process call, or to reset the reference point
     * between stages.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
