/*
 * Shows a status field as a chip that displays the readable name of the current status and opens a
 * bottom-sheet menu of every option when tapped. The options map goes from status key to display
 * name. Picking an item stores its key in value and redraws the chip, and getFormValue reports
 * that key. When editing is explicitly turned off, the value is shown as a plain label instead.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.designSystem.LabelSmall
import com.belvofen.fulcrum.app.designSystem.LabelSmallModel
import com.belvofen.fulcrum.app.filterList.BottomSheetMenuDialog
import com.belvofen.fulcrum.app.filterList.BottomSheetMenuDialogItem
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.status.StatusElement
import com.belvofen.fulcrum.model.field.textual.status.StatusValue

class StatusFormElement(
    var options: Map<String, String>,
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    label: String = "",
    val showMargin: Boolean = true,
    val isEditable: Boolean? = null,
    eventDispatcher: EventDispatcher? = null,
) : FormElementWithValueOf<String>(key, hidden, isRequired, label, value, eventDispatcher) {

    override fun getView(context: Context): View {
        // This lookup runs before value may be rewritten below: it tries value as a key first,
        // then label. With options {"a": "Open"}, value "a" gives "Open", value "x" with label "a"
        // also gives "Open", and if neither is a key the result is null.
        val statusName = options[value] ?: options[label]
        // If value is not an option key and label is non-empty, value becomes label when label
        // is an option key and is otherwise kept. For example, options {"a": "Open"}, value "x" and
        // label "a" give value "a".
        if (options[value] == null && label.isNotEmpty()) {
            this.value = if (options[label] != null) label else value
        }

        // Only an explicit false gives the read-only label; null and true both give the editable
        // chip. The read-only label shows the stored key, not its display name.
        if (isEditable == false) {
            return LabelSmall(
                context,
                LabelSmallModel(
                    title = context.getString(R.string.status),
                    description = value
                )
            )
        }

        // The chip shows the display name when one was found, otherwise the raw value.
        val labelImage = LabelImageSmallViewModel(
            text = context.getString(R.string.status),
            icon = R.drawable.ic_timelapse,
            isEditable = true, isRequired = false,
            count =  statusName ?: value,
            showMargin = this.showMargin
        )

        val view = LabelImageSmallView(
            context,
            labelImage
        )
        // Focus is cleared before the menu opens; the chip is passed along so that a choice can
        // redraw it.
        view.setOnClickListener {
            this.eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this@StatusFormElement)
            this.createBottomSheetMenuDialog(context, view)
        }

        return view
    }

    /**
     * Builds one item per option in the map's iteration order and marks the item whose key equals
     * value at the time of the tap. The menu is rebuilt on every tap, so the mark follows the last
     * choice.
     */
    private fun createBottomSheetMenuDialog(
        context: Context,
        labelImageSmallView: LabelImageSmallView
    ) {
        val statusLabel = context.getString(R.string.status)
        val dialog = BottomSheetMenuDialog(
            context, R.style.AppBottomSheetDialogTheme,
            statusLabel,
        )

        val items: MutableList<BottomSheetMenuDialogItem> = ArrayList()
        options.entries.forEach { statusEntry ->
            val menuDialogItem = BottomSheetMenuDialogItem(
                statusEntry.value,
                statusEntry.key == value,
                onAction = {
                    value = statusEntry.key
                    labelImageSmallView.updateInfo(
                        LabelImageSmallViewModel(
                            text = statusLabel,
                            icon = R.drawable.ic_timelapse,
                            isEditable = true, isRequired = false,
                            count = statusEntry.value,
                            showMargin = this.showMargin
                        )
                    )
                }
            )
            items.add(menuDialogItem)
        }
        dialog.setupDialog(items)
        dialog.show()
    }

    /**
     * Casts to StatusElement, so any other element type throws ClassCastException.
     */
    override fun getFormValue(element: Element): FormValue? {
        return StatusValue(element as StatusElement, value)
    }
}
