/*
 * Save contract for form elements, adding saveForm to the shared metadata stamping.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

import android.location.Location
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement

interface OnSaveFormInterface : OnSaveInterface {
    fun saveForm(elements: List<FormElement>, recordId:Long, location:Location?, startTime:Long)
}
