package com.dranorex.api.usercenter

import android.content.Context
import android.view.View
import com.evmeto.lib.dyrouter.api.IDYProvider

/**
 * 用户中心模块对外接口
 */
interface IModuleUserCenterProvider : IDYProvider {

    /**
     * 首页额外挂载的 View
     */
    fun obtainExtraViews(context: Context): List<View>
}
