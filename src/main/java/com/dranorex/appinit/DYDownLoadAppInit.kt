/*
 * Run by the AppInit framework under the key dy_download_init; it passes the application, possibly
 * null, to DYDownload.
 */
package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.sdk.download.DYDownload

/**
 * Sets up the download SDK.
 */
@AppInit(initKey = "dy_download_init")
class DYDownLoadAppInit : IAppInit {
    override fun init(application: Application?) {
        DYDownload.init(application)
    }
}
