/*
 * Turns a JSON text into status options. Parsing that yields null or an empty map returns an empty
 * list; otherwise a StatusElement is built and its options are returned.
 */
package com.belvofen.fulcrum.model

import com.belvofen.fulcrum.model.field.textual.status.StatusElement
import com.belvofen.fulcrum.util.JSONUtils

data class SystemAppStatus(private val representation: String?) {
    fun getOptions(): List<StatusElement.StatusOption> {
        val representationNonNull = mutableMapOf<String, Any>().apply {
            putAll(
                JSONUtils.objectFromJSON(representation) ?: mapOf()
            )
        }
        val statusElement = if(representationNonNull.isEmpty()) null else StatusElement(null, representationNonNull)
        return statusElement?.options ?: listOf()
    }
}
