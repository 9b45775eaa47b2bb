package com.dranorex.appinit

import android.app.Application
import com.dalroro.playenginesdk.Sdk
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.utils.DYUUIDUtils

/**
 * Starts the player engine's SDK with this device's id; the app id is the package name.
 */
@AppInit(initKey = "sdk_player_init")
class SdkPlayerInit : IAppInit {
    override fun init(application: Application?) {
        application ?: return
        Sdk.sdkInit(application, DYUUIDUtils.getUuid(), application.packageName, "")
    }
}
