/*
 * Renders a read-only form element as a small labelled row whose count text is the stored string.
 * Tapping it clears focus through the event dispatcher and opens the issue editor in read-only
 * mode for the record whose id is the key.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.content.Intent
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.newRecordEditor.IssueRecordEditorActivity
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

class FormLinkElement(
    key: String,
    value: String,
    hidden: Boolean = false,
    isRequired: Boolean = false,
    label: String = "",
    eventDispatcher: EventDispatcher? = null
) : FormElementWithValueOf<String>(key = key, hidden = hidden, isRequired = isRequired, label = label, currentValue = value, eventDispatcher = eventDispatcher) {
    override fun getView(context: Context): View {
        val dynamicViewModel = LabelImageSmallViewModel(
            text = context.getString(R.string.linked_issue),
            icon = R.drawable.ic_warning,
            count = value,
            false,
        )
        return LabelImageSmallView(context, dynamicViewModel).apply {
            setOnClickListener {
                // The CleanFocus event is sent before the activity starts, and is skipped when no
                // dispatcher was given.
                eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this@FormLinkElement)
                Intent(context, IssueRecordEditorActivity::class.java).apply {
                    // The key must parse as a Long; a key such as "abc" makes toLong throw
                    // NumberFormatException inside the click handler.
                    putExtra("recordId", key.toLong())
                    // The shared issueState is set before startActivity, so ReadOnly is already in
                    // place when the editor is launched.
                    IssueRecordEditorActivity.issueState = IssueState.ReadOnly
                    context.startActivity(this)
                }
            }
        }

    }

    /**
     * Returns null for any element, so this element supplies no FormValue.
     */
    override fun getFormValue(element: Element): FormValue? {
        return null
    }
}
