package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.image.DYImageLoader

/**
 * Creates the image loader for the modules that load bitmaps through it.
 */
@AppInit(initKey = "image_loader_init")
class ImageLoaderAppInit : IAppInit {
    override fun init(application: Application?) {
        DYImageLoader.getInstance()
    }
}
