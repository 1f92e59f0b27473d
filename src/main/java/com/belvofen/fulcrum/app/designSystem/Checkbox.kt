/*
 * Wraps a platform check box in a layout. Its label and checked state come from a CheckboxModel
 * once, at construction, and each later toggle is passed to the model's optional callback.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvofen.fulcrum.R
import android.widget.CheckBox

class Checkbox @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    private val elementViewModel: CheckboxModel
) :
    ConstraintLayout(context) {

    private val description_checkbox get() = findViewById<CheckBox>(R.id.description_checkbox)

    init {
        View.inflate(context, R.layout.checkbox, this)
        setupItem()
    }

    private fun setupItem() {
        this.description_checkbox.text = elementViewModel.description
        description_checkbox.isChecked = elementViewModel.isSelect
        // The listener is attached after isChecked is set, so applying the model's initial state
        // does not fire onAction.
        description_checkbox.setOnCheckedChangeListener { _, check ->
            elementViewModel.onAction?.invoke(check)
        }
    }

}
