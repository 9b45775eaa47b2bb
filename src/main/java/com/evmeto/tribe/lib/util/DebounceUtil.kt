/*
 * Debounces callbacks per string tag. Each call cancels the tag's pending Timer and schedules the
 * new callback, so only the last call within the delay runs. Entries stay in operations until they
 * fire or are cancelled.
 */
package com.evmeto.tribe.lib.util

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

object DebounceUtil {
    val operations: MutableMap<String, DebounceUtilOperation> = HashMap()

    fun debounce(tag: String, delay: Long, callback: () -> Unit) {
        // A zero delay drops any pending callback for the tag and runs the new one at once, on the
        // caller's thread.
        if (delay == 0L) {
            operations[tag]?.timer?.cancel()
            operations.remove(tag)
            callback.invoke()
            return
        }
        operations[tag]?.timer?.cancel()
        val timer = Timer()
        // After the delay the callback runs on this Timer's background thread, not the caller's.
        timer.schedule(object: TimerTask() {
            override fun run() {
                operations[tag]?.timer?.cancel()
                operations.remove(tag)
                callback.invoke()
            }

        }, delay)
        operations[tag] = DebounceUtilOperation(callback, timer)
    }

    fun cancel(tag: String?) {
        operations[tag]?.timer?.cancel()
        operations.remove(tag)
    }

    fun flush(tag: String?) {
        val callback = operations[tag]?.callback ?: return
    }

    fun cancelAll(tag: String?) {
        operations.forEach {
            it.value.timer?.cancel()
        }
        operations.clear()
    }

    fun getPendingCount(): Int {
        return operations.size
    }
}
