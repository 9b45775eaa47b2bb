package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.utils.DYKV

/**
 * Opens the default key-value store before anything reads it.
 */
@AppInit(initKey = "mmkv_init")
class MMKVAppInit : IAppInit {
    override fun init(application: Application?) {
        DYKV.getInstance()
    }
}
