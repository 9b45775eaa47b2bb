package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.sdk.dot2.DYPointManager

/**
 * Starts the analytics (dot) library on the main thread, which its session timer needs.
 */
@AppInit(initKey = "point_manager_init")
class PointManagerAppInit : IAppInit {
    override fun init(application: Application?) {
        DYPointManager.getInstance()
    }
}
