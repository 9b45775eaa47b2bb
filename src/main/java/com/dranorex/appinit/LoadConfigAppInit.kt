package com.dranorex.appinit

import android.app.Application
import cn.dalroro.p.setting.manager.SettingConfigManager
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit

/**
 * Loads the settings config at start-up, so every setting key holds its value (or its default
 * from settings.json) before the player or Home reads it.
 */
@AppInit(initKey = "load_config_init")
class LoadConfigAppInit : IAppInit {
    override fun init(application: Application?) {
        SettingConfigManager.loadConfig()
    }
}
