/*
 * Contract that other modules look up through the router to get the home module's five tab pages
 * and to open its debug environment settings.
 */
package com.dranorex.api.home

import android.content.Context
import androidx.fragment.app.Fragment
import com.evmeto.lib.dyrouter.api.IDYProvider

/**
 * home 模块对外接口：首页各 tab 的页面，每次调用新建一个 Fragment
 */
interface IModuleHomeApi : IDYProvider {

    fun getLocalFragment(): Fragment

    fun getNetFragment(): Fragment

    fun getHistoryFragment(): Fragment

    fun getScreenCastFragment(): Fragment

    fun getSettingsFragment(): Fragment

    /**
     * 打开调试环境配置页；context 最好是 Activity
     */
    fun startDebugSetActivity(context: Context)
}
