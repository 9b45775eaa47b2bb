package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.lib.dyrouter.api.RouteFacade
import com.evmeto.lib.dyrouter.api.utils.RouterLogger

/**
 * Registers the module providers and starts the router. A provider class that can't be loaded is
 * kept in RouteFacade.initCacheException (handed on by postException) and leaves the router
 * uninitialised.
 */
@AppInit(initKey = "dy_router_init")
class DYRouterInit : IAppInit {

    override fun init(application: Application?) {
        try {
            DYRouter.init(application)
        } catch (e: ClassNotFoundException) {
            RouteFacade.initCacheException = e
            RouterLogger.error("init failed :: " + e.message)
        }
    }
}
