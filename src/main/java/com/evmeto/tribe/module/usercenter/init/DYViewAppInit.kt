package com.evmeto.tribe.module.usercenter.init

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit

/**
 * The help page's start-up task. The help page keeps no state to set up before it is shown, so
 * there is nothing to do here.
 */
@AppInit(initKey = "dy_view_init")
class DYViewAppInit : IAppInit {
    override fun init(application: Application?) {
    }
}
