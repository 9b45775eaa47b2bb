/*
 * Sends identify-module log lines to StepLog.logMessage unless a PatchProxy patch handles the call
 * first.
 */
package com.evmeto.lib.identify;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

public class LibIdentifyLogUtil {
    public static PatchRedirect patchRedirect;
    public static final boolean enableDebug = false;

    public static void log(String tag, String log) {
        // This is a static call, so there is no target object and the static flag is true.
        if (PatchProxy.proxy(new Object[]{tag, log}, null, patchRedirect, true, 399, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        StepLog.logMessage(tag, log);
    }
}
