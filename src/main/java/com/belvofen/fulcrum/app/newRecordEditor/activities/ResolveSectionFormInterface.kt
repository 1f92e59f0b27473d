/*
 * Callback run when the user resolves a section from ResolveSectionFormActivity.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities

interface ResolveSectionFormInterface {
    fun resolve()
}
