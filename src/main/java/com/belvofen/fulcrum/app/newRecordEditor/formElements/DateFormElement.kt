/*
 * Form element that stores a date as a string in DateUtils.VALUE_FORMAT and shows it in
 * DISPLAY_FORMAT. getView builds the label and keeps it in dateFormView, and a tap opens a
 * DateFieldDialog with this element as its listener. onDateValueChanged then writes the new value
 * and redraws that same label. getView must therefore run before any dialog callback.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belvofen.fulcrum.app.DateFieldDialog
import com.belvofen.fulcrum.app.designSystem.LabelSmall
import com.belvofen.fulcrum.app.designSystem.LabelSmallModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.temporal.date.DateElement
import com.belvofen.fulcrum.model.field.temporal.date.DateValue
import com.belvofen.fulcrum.util.DateUtils
import java.util.Date

class DateFormElement(
    label: String,
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    eventDispatcher: EventDispatcher? = null
) : FormElementWithValueOf<String>(
    key, hidden, isRequired, label, value, eventDispatcher
), DateFieldDialog.DateFieldDialogListener {

    /**
     * Set only in getView; onDateValueChanged reads it, so a callback before getView would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var dateFormView: LabelSmall


    override fun getView(context: Context): View {
        // The label shows the stored value in DISPLAY_FORMAT; a tap opens the date dialog.
        var data = LabelSmallModel(label, getDisplayValue(value))
        dateFormView = LabelSmall(context, data)
        dateFormView.setOnClickListener {
            eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
            setDateFieldDialog(context)
        }
        return dateFormView
    }

    private fun setDateFieldDialog(context: Context) {
        val dateFieldDialog = DateFieldDialog()
        dateFieldDialog.setTitle(label)
        dateFieldDialog.setDateValue(getTime(value))
        dateFieldDialog.setDateFieldDialogListener(this)
        // The cast requires the context to be an AppCompatActivity, because the dialog is shown
        // through its supportFragmentManager.
        dateFieldDialog.show((context as AppCompatActivity).supportFragmentManager, "")
    }

    private fun getDisplayValue(value: String): String {
        val dateTime = getTime(value)
        // An empty value gives a null date, so the empty string is shown unchanged.
        return dateTime?.let { DateUtils.DISPLAY_FORMAT.format(it) } ?: value
    }

    private fun getTime(value: String): Date? {
        return if (value.isNotEmpty()) {
            DateUtils.VALUE_FORMAT.parse(value)
        } else {
            null
        }
    }

    override fun onDateValueChanged(date: Date?) {
        // A null date from the dialog leaves both the value and the label untouched.
        date?.let {
            this.value = DateUtils.VALUE_FORMAT.format(it)
            dateFormView.updateInfo(LabelSmallModel(label, getDisplayValue(value)))
        }
    }

    override fun getFormValue(element: Element): FormValue = DateValue(element as DateElement, this.value)
}
