package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.utils.workmanager.DYWorkManager

/**
 * Starts the shared pool that background tasks run on.
 */
@AppInit(initKey = "dy_work_manager_init")
class DYWorkManagerAppInit : IAppInit {
    override fun init(application: Application?) {
        DYWorkManager.getInstance(application)
    }
}
