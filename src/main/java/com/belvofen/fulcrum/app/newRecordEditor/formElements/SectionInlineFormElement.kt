/*
 * Groups a list of child form elements into one section view. It first hands its event dispatcher
 * to every child, then builds each child's view in list order and wraps them in a section model
 * whose background colour depends on whether the section is editable.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.SmallBatchSection
import com.belvofen.fulcrum.app.designSystem.SmallBatchSectionViewModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

class SectionInlineFormElement(
    key: String,
    value: List<FormElement>,
    hidden: Boolean,
    isRequired: Boolean,
    private val isEditable: Boolean = true,
    label: String = "",
    private val showTitle: Boolean = false,
    private val showSpace: Boolean = false,
    eventDispatcher: EventDispatcher? = null,
) : FormElementWithValueOf<List<FormElement>>(key, hidden, isRequired, label, value, eventDispatcher) {

    /**
     * Returns null, so the section adds no value of its own when form values are collected.
     */
    override fun getFormValue(element: Element): FormValue? {
        return null
    }

    override fun getView(context: Context): View {
        // Overwrites each child's dispatcher with the section's, even when the section's is null,
        // so child taps report through the same dispatcher as the section.
        this.value.forEach { it.eventDispatcher = this.eventDispatcher }
        val sectionModel = SmallBatchSectionViewModel(
            elements = this.value.map { it.getView(context) },
            title = this.label,
            showTitle = showTitle,
            showSpace = showSpace,
            isEditable = isEditable,
            colorSpace = if (isEditable) {
                // Editable sections get the grey background colour from resources; read-only ones
                // are white.
                ContextCompat.getColor(context, R.color.grey_color_background)
            } else Color.WHITE
        )
        val section = SmallBatchSection(context, sectionModel)
        // Taps on the section area clear focus, reporting the section as the source.
        section.setOnClickListener {
            this.eventDispatcher?.dispatch(
                ValueChangeEvent.CleanFocus,
                this@SectionInlineFormElement
            )
        }

        return section
    }
}
