/*
 * Callback handed to SectionFormActivity so that the drill-down element's summary can be
 * refreshed.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

interface SectionDrillDownElementInterface {

    fun updateValue()
}
