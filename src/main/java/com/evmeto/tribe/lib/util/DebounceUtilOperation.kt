/*
 * Pairs a debounced callback with the Timer that is scheduled to run it.
 */
package com.evmeto.tribe.lib.util

import java.util.Timer

class DebounceUtilOperation constructor(
    callback: () -> Unit,
    timer: Timer?
) {
    var callback: () -> Unit = callback
        set(value) {
            field = value
        }
    var timer: Timer? = timer
}
