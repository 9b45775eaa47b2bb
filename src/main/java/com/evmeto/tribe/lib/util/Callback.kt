/*
 * Listener that receives only failures, as a code and message.
 */
package com.evmeto.tribe.lib.util

interface Callback {
    fun onFailure(code: Int, msg: String)
}
