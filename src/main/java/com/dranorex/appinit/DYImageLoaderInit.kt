package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.image.DYImageLoader

/**
 * Creates the image loader that the lists' image views load through.
 */
@AppInit(initKey = "dy_image_loader_init")
class DYImageLoaderInit : IAppInit {
    override fun init(application: Application?) {
        DYImageLoader.getInstance()
    }
}
