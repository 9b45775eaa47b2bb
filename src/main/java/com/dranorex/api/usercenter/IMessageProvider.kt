/*
 * A router-provided entry that opens the message screen from a context.
 */
package com.dranorex.api.usercenter

import android.content.Context
import com.evmeto.lib.dyrouter.api.IDYProvider

interface IMessageProvider : IDYProvider {
    fun openMessage(context: Context)
}
