package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.dylog.DYLogExtraManager
import com.evmeto.sdk.user.UserInfoManager

/**
 * Gives the log library what the app adds: the log switch may be fetched, and an upload carries
 * the signed-in user's nickname and no extra files.
 */
@AppInit(initKey = "dylog_extra_init")
class DYLogExtraAppInit : IAppInit {
    override fun init(application: Application?) {
        DYLogExtraManager.extraProvider = DYLogExtraManager.ExtraProvider { true }
        DYLogExtraManager.callback = object : DYLogExtraManager.Callback {
            override fun getNickName(): String? = UserInfoManager.getInstance().nickname

            override fun getExtraFilePaths(): List<String> = emptyList()
        }
    }
}
