/*
 * Interface for building the editor's form elements from a record id.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement

interface FormElementsLoader {

  fun getFormElements(id:Long):List<FormElement>

}
