/*
 * Run under the key huskar_init, it passes Huskar a callback whose four notification methods all
 * write to MasterLog under the tag huskar. Patch progress is therefore visible only in the log.
 */
package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.huskar.core.AndroidPatch
import com.evmeto.lib.huskar.core.Huskar
import com.evmeto.lib.huskar.core.PatchLoadCallback
import com.orhanobut.logger.MasterLog

/**
 * Starts the hot-patch loader; every step it reports, and every failure, is only logged.
 */
@AppInit(initKey = "huskar_init")
class HuskarAppInit : IAppInit {
    override fun init(application: Application?) {
        Huskar.init(application, object : PatchLoadCallback {
            override fun getUid(): String = ""

            override fun getNickName(): String = ""

            override fun onPatchApplied(success: Boolean, p: AndroidPatch?) {
                // The patch may be null, in which case the log line reads name = null.
                MasterLog.d(TAG, "patch applied: $success, name = ${p?.name}")
            }

            override fun onPatchFetched(result: Boolean, isNet: Boolean, p: AndroidPatch?) {
                MasterLog.d(TAG, "patch fetched: $result, from net: $isNet, name = ${p?.name}")
            }

            // The filter key prefixes the message.
            override fun logNotify(message: String?, filterKey: String?) {
                MasterLog.d(TAG, "$filterKey: $message")
            }

            override fun exceptionNotify(throwable: Throwable?, keyName: String?) {
                // Exceptions go through MasterLog.g rather than d, prefixed with their key name.
                MasterLog.g(TAG, "$keyName: $throwable")
            }
        })
    }

    companion object {
        private const val TAG = "huskar"
    }
}
