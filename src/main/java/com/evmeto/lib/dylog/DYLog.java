/*
 * Routes the app's log calls to the Mars xlog Log class and sets xlog up once at startup. Callers
 * first call one of the init overloads, which funnel into the Application form: it checks the
 * callback, registers an activity-resume hook, stores context, callback and config in static
 * fields, applies encryption settings and opens the xlog appender. The static fields are shared
 * with DYLogPushExtra and with the resume hook, which counts resumes and, once past the config's
 * threshold, asks DYLogUploadManager for the log switch a single time. Each public method first
 * offers the call to PatchProxy and skips its own body when the proxy reports isSupport.
 */
package com.evmeto.lib.dylog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.encryption.DYLogEncryptionUtils;
import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.utils.DYFileUtils;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

/**
 * 日志入口
 */
public class DYLog {
    public static PatchRedirect patchRedirect;
    public static Context context;
    public static IDYLogConfig config;
    public static DYLogInitCallback initCallback;
    /**
     * Number of activity resumes seen by the hook registered in init; it is capped so that it
     * stays past the resume threshold instead of growing without bound.
     */
    public static int logCount;
    /**
     * Set once a log-switch fetch has been started, so later resumes do not fetch again; nothing
     * in this class clears it.
     */
    public static boolean uploadEnabled;

    // native libraries required by xlog
    static {
        // Runs when the class loads, before any log call can reach xlog; the shared C++ runtime is
        // loaded ahead of marsxlog, which links against it. A missing library makes class loading
        // fail with UnsatisfiedLinkError.
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");
    }

    public static int getLogCount() {
        return logCount;
    }

    public static int setLogCount(int logCount) {
        DYLog.logCount = logCount;
        return DYLog.logCount;
    }

    /**
     * Post-increment: returns the count as it was before adding one, so a caller that reads the
     * result sees the old value.
     */
    public static int incrementLogCount() {
        return DYLog.logCount++;
    }

    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static boolean setUploadEnabled(boolean uploadEnabled) {
        DYLog.uploadEnabled = uploadEnabled;
        return DYLog.uploadEnabled;
    }

    public static DYLogInitCallback getInitCallback() {
        return initCallback;
    }

    public static Context getContext() {
        return context;
    }

    public static IDYLogConfig getConfig() {
        return config;
    }

    /**
     * 冲刷日志缓存区
     */
    public static void flushAppender(boolean sync) {
        if (PatchProxy.proxy(new Object[]{new Byte(sync ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 315, new Class[]{boolean.class}, Void.TYPE).isSupport) {
            return;
        }
        // Passes sync through to xlog unchanged; entries still held in xlog's buffer are written
        // out by this call.
        Log.appenderFlush(sync);
    }

    /**
     * 关闭XLOG输出
     */
    public static void closeAppender() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 302, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Log.appenderClose();
    }

    /**
     * 初始化
     */
    @Deprecated
    public static void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 301, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        // Passes a null callback, which the three-argument init rejects with DYLogException, so a
        // working setup needs one of the callback overloads.
        init(context, null);
    }

    /**
     * 初始化
     */
    public static void init(Context context, DYLogInitCallback initCallback) {
        if (PatchProxy.proxy(new Object[]{context, initCallback}, null, patchRedirect, true, 300, new Class[]{Context.class, DYLogInitCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Only an Application is accepted because the full init registers activity lifecycle
        // callbacks on it and reads its package name and files dir; any other Context, including
        // null, throws.
        if (!(context instanceof Application)) {
            throw new DYLogException("context must instanceof Application");
        }
        // Supplies DefaultDYLogConfig, so this path never reaches the null-config branch of the
        // full init.
        init((Application) context, initCallback, new DefaultDYLogConfig());
    }

    /**
     * The level methods forward tag and message to xlog's Log unchanged and do no null filtering,
     * unlike the DYLogSdk wrappers.
     */
    public static void info(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 306, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 307, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 308, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.v(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 304, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 305, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void fatal(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 303, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.f(tag, msg);
    }

    /**
     * The three-argument forms hand obj to xlog's matching overload as its extra argument;
     * DYLogSdk.infoWithArgs passes its whole varargs array here as that one object.
     */
    public static void info(String tag, String msg, Object obj) {
        if (PatchProxy.proxy(new Object[]{tag, msg, obj}, null, patchRedirect, true, 312, new Class[]{String.class, String.class, Object.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(tag, msg, obj);
    }

    public static void debug(String tag, String msg, Object obj) {
        if (PatchProxy.proxy(new Object[]{tag, msg, obj}, null, patchRedirect, true, 313, new Class[]{String.class, String.class, Object.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.d(tag, msg, obj);
    }

    public static void verbose(String tag, String msg, Object obj) {
        if (PatchProxy.proxy(new Object[]{tag, msg, obj}, null, patchRedirect, true, 314, new Class[]{String.class, String.class, Object.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.v(tag, msg, obj);
    }

    public static void error(String tag, String msg, Object obj) {
        if (PatchProxy.proxy(new Object[]{tag, msg, obj}, null, patchRedirect, true, 310, new Class[]{String.class, String.class, Object.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.e(tag, msg, obj);
    }

    public static void warn(String tag, String msg, Object obj) {
        if (PatchProxy.proxy(new Object[]{tag, msg, obj}, null, patchRedirect, true, 311, new Class[]{String.class, String.class, Object.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.w(tag, msg, obj);
    }

    public static void fatal(String tag, String msg, Object obj) {
        if (PatchProxy.proxy(new Object[]{tag, msg, obj}, null, patchRedirect, true, 309, new Class[]{String.class, String.class, Object.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.f(tag, msg, obj);
    }

    /**
     * Validation runs before any state changes, so a rejected call leaves the static fields and
     * xlog untouched: a null callback, or an empty did or app key (TextUtils.isEmpty treats null
     * as empty), throws DYLogException.
     */
    public static void init(Application application, DYLogInitCallback initCallback, IDYLogConfig config) {
        if (PatchProxy.proxy(new Object[]{application, initCallback, config}, null, patchRedirect, true, 299, new Class[]{Application.class, DYLogInitCallback.class, IDYLogConfig.class}, Void.TYPE).isSupport) {
            return;
        }
        if (initCallback == null) {
            throw new DYLogException("DYLogInitCallback can not null");
        }
        if (TextUtils.isEmpty(initCallback.getDid())) {
            throw new DYLogException("did must set by DYLogInitCallback");
        }
        if (TextUtils.isEmpty(initCallback.getAppKey())) {
            throw new DYLogException("AppKey can not null");
        }
        if (config == null) {
            // A null config restarts with DefaultDYLogConfig; the callback checks above run a
            // second time, which only repeats the same reads.
            init(application, initCallback, new DefaultDYLogConfig());
            return;
        }
        // An empty or null encryption key leaves whatever key DYLogEncryptionUtils already holds,
        // while the server type is always overwritten.
        if (!TextUtils.isEmpty(initCallback.getEncryptionKey())) {
            DYLogEncryptionUtils.setEncryptionKey(initCallback.getEncryptionKey());
        }
        DYLogEncryptionUtils.setServerType(initCallback.getServerType());
        // The hook captures the config parameter, not the static field, so a later init with
        // another config does not change the threshold this hook uses; each init call registers
        // one more hook.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 298, new Class[]{Activity.class}, Void.TYPE).isSupport) {
                    return;
                }
                // The fetch starts only when the resume count has reached the threshold, an extra
                // provider exists and has the switch enabled, and no fetch has started yet. With a
                // threshold of 3, the resumes that see counts 0, 1 and 2 skip it, and the fourth
                // resume, seeing 3, fetches.
                if (DYLog.getLogCount() >= config.getResumeThreshold() && DYLogExtraManager.getExtraProvider() != null && DYLogExtraManager.getExtraProvider().isLogSwitchEnabled() && !DYLog.isUploadEnabled()) {
                    try {
                        DYLogUploadManager.getInstance().fetchLogSwitch(new DYLogUploadManager.ILogSwitchCallback() {
                            public static PatchRedirect patchRedirect;

                            @Override
                            public void onFail(String str) {
                                if (PatchProxy.proxy(new Object[]{str}, this, patchRedirect, false, 297, new Class[]{String.class}, Void.TYPE).isSupport) {
                                    return;
                                }
                                // A failed switch fetch still uploads pending logs, passing false,
                                // the same value a switch reported as off would pass.
                                DYLogUploadManager.getInstance().uploadPendingLogs(false);
                            }

                            @Override
                            public void onSwitchChanged(boolean z) {
                                if (PatchProxy.proxy(new Object[]{new Byte(z ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 296, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
                                    return;
                                }
                                DYLogUploadManager.getInstance().uploadPendingLogs(z);
                            }
                        });
                        // Reached only if fetchLogSwitch returns without throwing; an exception is
                        // swallowed and leaves the flag false, so the next qualifying resume tries
                        // again.
                        DYLog.setUploadEnabled(true);
                    } catch (Exception unused) {
                    }
                }
                DYLog.incrementLogCount();
                // Above 1000 the count drops to threshold + 1, which keeps it past the threshold
                // so the check above stays true while the int never grows large; with a threshold
                // of 5, a count of 1001 becomes 6.
                if (DYLog.getLogCount() > 1000) {
                    DYLog.setLogCount(config.getResumeThreshold() + 1);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // These statics are assigned only after validation and hook registration, and
        // DYLogPushExtra reads config and initCallback through the getters.
        context = application;
        DYLog.initCallback = initCallback;
        DYLog.config = config;
        // Log files go to a livehub/info/<package> folder under the directory from
        // DYFileUtils.getStorageDirectory, and xlog's cache goes to DYLog/<package> under the
        // app's private files dir.
        String str = DYFileUtils.getStorageDirectory().getAbsolutePath() + "/livehub/info/" + application.getPackageName();
        String str2 = application.getFilesDir() + "/DYLog/" + application.getPackageName();
        Xlog.XLogConfig xLogConfig = new Xlog.XLogConfig();
        // Both branches set the same directories, prefix, key and compression; DYEnvConfig.isDebug
        // only changes the level and whether output is also mirrored to the console.
        if (DYEnvConfig.isDebug) {
            xLogConfig.level = 0;
            xLogConfig.mode = 0;
            xLogConfig.logdir = str;
            xLogConfig.nameprefix = "DYLog";
            xLogConfig.pubkey = "28c6cf4e63e645dd269ffd399ab2bc8bd368802b40106b77a0d7d02e8155d88bd43ef936c61a1c30255693a3326ec1c882485454d938359cf2f57dfb258389fb";
            xLogConfig.compressmode = 0;
            xLogConfig.compresslevel = 0;
            xLogConfig.cachedir = str2;
            xLogConfig.cachedays = 0;
            Xlog.setConsoleLogOpen(true);
        } else {
            xLogConfig.level = 2;
            xLogConfig.mode = 0;
            xLogConfig.logdir = str;
            xLogConfig.nameprefix = "DYLog";
            xLogConfig.pubkey = "28c6cf4e63e645dd269ffd399ab2bc8bd368802b40106b77a0d7d02e8155d88bd43ef936c61a1c30255693a3326ec1c882485454d938359cf2f57dfb258389fb";
            xLogConfig.compressmode = 0;
            xLogConfig.compresslevel = 0;
            xLogConfig.cachedir = str2;
            xLogConfig.cachedays = 0;
            Xlog.setConsoleLogOpen(false);
        }
        // The appender is opened before Log gets its Xlog implementation, so the first call routed
        // through Log finds the files already configured.
        Xlog.appenderOpen(xLogConfig);
        Log.setLogImp(new Xlog());
    }
}
