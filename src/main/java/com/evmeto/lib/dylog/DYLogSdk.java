/*
 * Offers null-tolerant logging shortcuts over DYLog and a factory for LogBuilder. Each level
 * method drops the call when msg is null and otherwise forwards tag and message to the DYLog
 * method of the same level; the tag is passed through unchecked.
 */
package com.evmeto.lib.dylog;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

public class DYLogSdk {
    public static PatchRedirect patchRedirect;

    public static LogBuilder newLogBuilder(String key, Object object) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, object}, null, patchRedirect, true, 318, new Class[]{String.class, Object.class}, LogBuilder.class);
        if (result.isSupport) {
            return (LogBuilder) result.result;
        }
        // Starts a builder that already holds the first key and value; further pairs are chained
        // with put.
        return new LogBuilder().put(key, object);
    }

    public static void info(String TAG, String msg) {
        PatchRedirect patchRedirect2 = patchRedirect;
        if (PatchProxy.proxy(new Object[]{TAG, msg}, null, patchRedirect2, true, 319, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        // A null msg is dropped silently rather than reaching xlog.
        if (msg != null) {
            DYLog.info(TAG, msg);
        }
    }

    public static void infoWithArgs(String TAG, String msg, Object... args) {
        PatchRedirect patchRedirect2 = patchRedirect;
        if (PatchProxy.proxy(new Object[]{TAG, msg, args}, null, patchRedirect2, true, 320, new Class[]{String.class, String.class, Object[].class}, Void.TYPE).isSupport) {
            return;
        }
        if (msg != null) {
            // args is passed as a single Object, so xlog receives the whole array as one extra
            // argument rather than the elements spread out; with no varargs given it is an empty
            // array, not null.
            DYLog.info(TAG, msg, args);
        }
    }

    public static void warn(String TAG, String msg) {
        PatchRedirect patchRedirect2 = patchRedirect;
        if (PatchProxy.proxy(new Object[]{TAG, msg}, null, patchRedirect2, true, 322, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        if (msg != null) {
            DYLog.warn(TAG, msg);
        }
    }

    public static void debug(String TAG, String msg) {
        PatchRedirect patchRedirect2 = patchRedirect;
        if (PatchProxy.proxy(new Object[]{TAG, msg}, null, patchRedirect2, true, 321, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        if (msg != null) {
            DYLog.debug(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        PatchRedirect patchRedirect2 = patchRedirect;
        if (PatchProxy.proxy(new Object[]{TAG, msg}, null, patchRedirect2, true, 323, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        if (msg != null) {
            DYLog.error(TAG, msg);
        }
    }
}
