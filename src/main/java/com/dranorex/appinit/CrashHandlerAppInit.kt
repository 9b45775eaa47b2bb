package com.dranorex.appinit

import android.app.Application
import android.util.Log
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.dylog.DYLog
import com.evmeto.lib.dylog.log.CrashLog

/**
 * Writes an uncaught exception's stack to the log, flushed at once, then hands it to the handler
 * that was there before.
 */
@AppInit(initKey = "crash_handler_init")
class CrashHandlerAppInit : IAppInit {
    override fun init(application: Application?) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            CrashLog.logCrash(Log.getStackTraceString(throwable))
            DYLog.flushAppender(true)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
