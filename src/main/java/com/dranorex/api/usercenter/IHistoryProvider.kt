/*
 * A router-provided entry that opens the history screen from a context.
 */
package com.dranorex.api.usercenter

import android.content.Context
import com.evmeto.lib.dyrouter.api.IDYProvider

interface IHistoryProvider : IDYProvider {
    fun openHistory(context: Context)
}
