/*
 * Run under the key dylog_init, it hands DYLog a callback object that the library queries for the
 * device id, package name, server type and other settings.
 */
package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.dylog.DYLog
import com.evmeto.lib.dylog.DYLogInitCallback
import com.evmeto.lib.dylog.encryption.DYLogEncryptionUtils
import com.evmeto.lib.utils.DYUUIDUtils

/**
 * Starts the log library: logs are tagged with this device's id and the app's package name.
 */
@AppInit(initKey = "dylog_init")
class DYLogInit : IAppInit {
    override fun init(application: Application?) {
        // With no application nothing is set up, since the callback needs its package name.
        application ?: return
        DYLog.init(application, object : DYLogInitCallback {
            override fun getExpireTime() = System.currentTimeMillis()

            override fun getDid(): String = DYUUIDUtils.getUuid()

            override fun getAppKey(): String = application.packageName

            override fun getServerType() = DYLogEncryptionUtils.ServerType.RELEASE

            override fun getEncryptionKey() = ""
        })
    }
}
