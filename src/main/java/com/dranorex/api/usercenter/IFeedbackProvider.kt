/*
 * A router-provided entry that opens the feedback screen from a context.
 */
package com.dranorex.api.usercenter

import android.content.Context
import com.evmeto.lib.dyrouter.api.IDYProvider

interface IFeedbackProvider : IDYProvider {
    fun openFeedback(context: Context)
}
