/*
 * Run under the key share_init; when an application is given, it initialises UMConfigure and then
 * creates the UMShareAPI instance for it.
 */
package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.base.DYEnvConfig
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.UMShareAPI

/**
 * Starts UMeng, which the share SDK and third-party sign-in go through.
 */
@AppInit(initKey = "share_init")
class ShareAppInit : IAppInit {
    override fun init(application: Application?) {
        application ?: return
        // A missing channel name is reported as official.
        UMConfigure.init(application, UMENG_APP_KEY, DYEnvConfig.channelName ?: "official",
            UMConfigure.DEVICE_TYPE_PHONE, "")
        UMShareAPI.get(application)
    }

    companion object {
        const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    }
}
