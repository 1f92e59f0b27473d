/*
 * Shows a project choice as a form row and lets the user pick another project from a searchable
 * bottom sheet. The stored value is an option key, and options maps each key to a display name.
 * When isEditable is false the row is a read-only expandable label; otherwise tapping it clears
 * focus and opens the dialog. Choosing an item assigns value through the base setter and refreshes
 * the row, and getFormValue wraps the key in a TextValue.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpand
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpandModel
import com.belvofen.fulcrum.app.newRecordEditor.utils.BottomSearchSelectItem
import com.belvofen.fulcrum.app.newRecordEditor.utils.BottomSheetSearchMenuDialog
import com.belvofen.fulcrum.app.newRecordEditor.utils.BottomSheetSearchMenuDialogModel
import com.belvofen.fulcrum.app.newRecordEditor.utils.Utilities
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.text.TextElement
import com.belvofen.fulcrum.model.field.textual.text.TextValue

class EditProjectFormElement(
    var options: Map<String, String>,
    var image: Int?,
    var defaultValue: String,
    private var showDefault: Boolean,
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    label: String = "",
    val isEditable: Boolean,
    eventDispatcher: EventDispatcher? = null
) : FormElementWithValueOf<String>(
    key = key,
    hidden = hidden,
    isRequired = isRequired,
    label = label,
    currentValue= value,
    eventDispatcher = eventDispatcher
) {


    override fun getView(context: Context): View {
        // An unknown key gives empty text: value "p2" with options {p1=Alpha} shows nothing.
        val textValue = options[value] ?: ""

        return if (!isEditable) {
            // Read-only mode shows the basemap_none string instead of empty text.
            val projectValue = if (textValue.isEmpty()) context.getString(R.string.basemap_none) else textValue

            val labelExpandModel =
                LabelSmallExpandModel(
                    title = context.getString(R.string.project),
                    description = projectValue,
                    line1 = projectValue,
                    isEditable = true
                )
            LabelSmallExpand(context, labelExpandModel)
        } else {
            val labelImageSmallViewModel =
                LabelImageSmallViewModel(
                    text = context.getString(R.string.project),
                    count = textValue,
                    icon = image,
                    isEditable = true,
                    isRequired = isRequired,
                    showDefault = showDefault
                )

            LabelImageSmallView(context, labelImageSmallViewModel)
                .apply {
                    this.setOnClickListener {
                        // Focus is cleared before the dialog opens; inside apply, this is the
                        // view, so the element is named with this@.
                        eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this@EditProjectFormElement)
                        createBottomSearchSelectDialog(context, this)
                    }
                }
        }
    }

    private fun createBottomSearchSelectDialog(context: Context, labelImageSmallView: LabelImageSmallView) {
        // Each option becomes an item, marked active only when its key equals the current value;
        // item order follows the map's order.
        val selectItems = options.map {
            BottomSearchSelectItem(
                id = it.key,
                title = it.value,
                active = it.key == value
            )
        }

        val modal =
            BottomSheetSearchMenuDialogModel(
                title = context.getString(R.string.project),
                items = selectItems.toMutableList(),
                defaultHeight = Utilities.getScreenHeight(context) * 1,
                emptyText = context.getString(R.string.you_have_no_projects),
                initialEmptyImage = R.drawable.illustration_empty_state_wait,
                searchEmptyImage = R.drawable.illustration_empty_state_search,
                onAction = onNewValueSelected@{
                    // A key not in options ends the callback with value unchanged.
                    val newValue = options[it] ?: return@onNewValueSelected
                    // The base setter mirrors it into formElementValue and dispatches ValueChanged
                    // or ValueRestored.
                    value = it
                    // The row is refreshed with the chosen name as its count text.
                    labelImageSmallView.updateInfo(LabelImageSmallViewModel(
                        text = context.getString(R.string.project),
                        count = newValue,
                        icon = image,
                        isEditable = true
                    ))
                }
            )

        BottomSheetSearchMenuDialog(modal, context, R.style.AppBottomSheetDialogTheme)
            .apply {
                setupDialog()
                show()
            }
    }

    /**
     * Any element that is not a TextElement makes the cast throw ClassCastException; the key, not
     * its display name, is stored.
     */
    override fun getFormValue(element: Element): FormValue = TextValue(
        element as TextElement,
        value
    )
}
