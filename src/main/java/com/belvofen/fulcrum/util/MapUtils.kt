/*
 * Returns the map's value for a key, cast unchecked to T, or the supplied default when the key is
 * absent.
 */
package com.belvofen.fulcrum.util

class MapUtils {
    companion object {
        fun <T> getValueOrDefault(values: Map<String, Any>, key: String, defaultValue: T): T {
            val value = values[key]
            return if (value != null) {
                value as T
            } else {
                defaultValue
            }
        }
    }
}
