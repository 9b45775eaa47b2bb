/*
 * A router-provided entry that requests authority with a nullable context and a parameter map,
 * plus numeric authority levels one through four.
 */
package com.dranorex.api.usercenter

import android.content.Context
import com.evmeto.lib.dyrouter.api.IDYProvider

interface IUserAuthorityProvider : IDYProvider {
    fun requestAuthority(context: Context?, map: Map<String, Any>)

    /**
     * 权限等级，从低到高
     */
    companion object {
        const val levelOne = 1
        const val levelTwo = 2
        const val levelThree = 3
        const val levelFour = 4
    }
}
