/*
 * Run by the AppInit framework under the key bugly_init; the application, possibly null, goes
 * straight to Bugly's CrashReport.
 */
package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.tencent.bugly.crashreport.CrashReport

/**
 * Starts Bugly's crash reporting.
 */
@AppInit(initKey = "bugly_init")
class BuglyAppInit : IAppInit {
    override fun init(application: Application?) {
        CrashReport.initCrashReport(application)
    }
}
