package cn.dalroro.usercenter.homepage

import com.dranorex.api.usercenter.homepage.IHomepageProvider
import com.evmeto.lib.dyrouter.annotation.Route

/**
 * Registered by DYRouter.initCache under IHomepageProvider; the class must exist for the
 * registrations after it to be made.
 */
@Route
class HomepageProvider : IHomepageProvider
