/*
 * Turns a form's link JSON into directed FormLink values. Each "to" entry becomes a link out of
 * the given form, and each "from" entry becomes a link into it. The two sets are then merged, and
 * data-class equality drops duplicates.
 */
package com.belvofen.fulcrum.model.formLinks

import com.belvofen.fulcrum.util.JSONUtils

data class FormLink(val from: String, val to: String, val key: String) {
    companion object {
        val FORM_ID = "form_id"
        val KEY = "key"

        fun createFromJson(json: HashMap<String, Any>?, formId: String): Set<FormLink> {
            // An absent "to" or "from" array is treated as empty, so that side contributes no
            // links.
            val to = JSONUtils.getArrayList(json, "to") ?: listOf()
            val from = JSONUtils.getArrayList(json, "from") ?: listOf()

            return mapsTo(to, formId)
                .plus(mapsFrom(from, formId))
        }

        private fun mapsTo(to: List<Any>, formId: String): Set<FormLink> {
            return to.map { to ->
                val toItem = to as HashMap<*,*>
                // Each entry must be a HashMap with string form_id and key values, or these casts
                // throw.
                val toFormId = toItem[FORM_ID] as String
                val toKey = toItem[KEY] as String

                FormLink(formId, toFormId, toKey)
            }.toSet()
        }

        private fun mapsFrom(to: List<Any>, formId: String): Set<FormLink> {
            return to.map { to ->
                val toItem = to as HashMap<*,*>
                val fromFormId = toItem[FORM_ID] as String
                val toKey = toItem[KEY] as String

                // With formId "A" and entry {form_id: "B", key: "k"}, this yields FormLink(from =
                // "B", to = "A", key = "k").
                FormLink(fromFormId, formId, toKey)
            }.toSet()
        }
    }
}
