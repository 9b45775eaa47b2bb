package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.sdk.net.DYNetTime

/**
 * Takes the server's time (DYNetTime) from the API host at start-up.
 */
@AppInit(initKey = "sync_service_time_init")
class SyncServiceTimeAppInit : IAppInit {
    override fun init(application: Application?) {
        DYNetTime.sync()
    }
}
