package com.evmeto.tribe.lib.util

/**
 * Reads typed values out of a parameter map.
 */
class MapUtils {
    companion object {
        /**
         * The value under key as an int: a number's int value, or text parsed as a number; 0 when
         * it is missing or not a number.
         */
        fun getInt(key: String, map: Map<*, *>?): Int {
            return when (val value = map?.get(key)) {
                is Number -> value.toInt()
                null -> 0
                else -> value.toString().trim().toDoubleOrNull()?.toInt() ?: 0
            }
        }
    }
}
