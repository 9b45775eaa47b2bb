package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.sdk.net.ServiceGenerator

/**
 * Sets up the network SDK (its shared HTTP client) before any service is made.
 */
@AppInit(initKey = "net_sdk_init")
class NetSDKAppInit : IAppInit {
    override fun init(application: Application?) {
        application?.let { ServiceGenerator.init(it) }
    }
}
