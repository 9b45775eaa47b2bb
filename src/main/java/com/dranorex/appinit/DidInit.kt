package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.utils.DYUUIDUtils

/**
 * Makes the device id on the first start, so every later reader gets the same one.
 */
@AppInit(initKey = "did_init")
class DidInit : IAppInit {
    override fun init(application: Application?) {
        DYUUIDUtils.getUuid()
    }
}
