/*
 * Lets the adapter ask its host to reload after a form is unfavorited.
 */
package com.belvofen.fulcrum.app.formPicker

interface PickerAdapterCallback {
    fun reloadForms()
}
