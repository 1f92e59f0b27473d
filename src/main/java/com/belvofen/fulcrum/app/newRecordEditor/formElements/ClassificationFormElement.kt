/*
 * Form element whose String value is the key of one entry in options, a map from option key to
 * display text. getView builds either an editable label that shows the option text or a read-only
 * label, and a tap on either first dispatches CleanFocus. On the editable label the tap also lets
 * selectClassification open one of three bottom-sheet pickers, chosen by selectType. Each picker's
 * callback writes the chosen key into value and redraws the same label with the chosen text.
 * getFormValue later wraps that key for the model.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpand
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpandModel
import com.belvofen.fulcrum.app.filterList.BottomSheetMenuDialog
import com.belvofen.fulcrum.app.filterList.BottomSheetMenuDialogItem
import com.belvofen.fulcrum.app.filterList.task.BottomMultipleSelectDialog
import com.belvofen.fulcrum.app.filterList.task.BottomMultipleSelectDialogItem
import com.belvofen.fulcrum.app.filterList.task.BottomMultipleSelectDialogModel
import com.belvofen.fulcrum.app.newRecordEditor.utils.BottomSearchSelectItem
import com.belvofen.fulcrum.app.newRecordEditor.utils.BottomSheetSearchMenuDialog
import com.belvofen.fulcrum.app.newRecordEditor.utils.BottomSheetSearchMenuDialogModel
import com.belvofen.fulcrum.app.newRecordEditor.utils.Utilities
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.choice.ChoiceValue
import com.belvofen.fulcrum.model.field.classification.ClassificationElement
import com.belvofen.fulcrum.model.field.classification.ClassificationValue

/**
 * Constructor parameters are copied into mutable properties below; key, hidden, isRequired, label,
 * value and eventDispatcher go to the base class.
 */
class ClassificationFormElement(
    label: String,
    options: Map<String, String>,
    image: Int?,
    defaultValue: String,
    selectType: ClassificationType,
    showDefault: Boolean,
    isEditable: Boolean? = true,
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    eventDispatcher: EventDispatcher? = null) : FormElementWithValueOf<String>(
    key, hidden, isRequired, label, value, eventDispatcher
) {

    /**
     * options keys are what value stores; options values are the texts shown in the label and in
     * the pickers.
     */
    var options = options
    var image = image
    /**
     * defaultValue is shown in place of an option text whenever value is not a key in options.
     */
    var defaultValue = defaultValue
    private var selectType = selectType
    private var showDefault = showDefault
    /**
     * Only an exact true makes the element editable; both false and null take the read-only branch
     * of getView.
     */
    val isEditable = isEditable

    override fun getView(context: Context): View {
        var view: View
        if (isEditable == true) {
            // With options {"a" to "Alpha"}, a value of "a" shows Alpha, while a value of "b" or
            // an empty value shows defaultValue.
            val selectedValue = options[value] ?: defaultValue
            val data = LabelImageSmallViewModel(label, image, selectedValue, true, isRequired, false, true, showDefault)
            val labelImageSmall = LabelImageSmallView(context, data)
            labelImageSmall.setOnClickListener {
                // CleanFocus is sent before the picker opens, so other elements can drop focus
                // first.
                eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
                selectClassification(context, labelImageSmall)
            }
            view = labelImageSmall
        } else {
            // The read-only label shows the stored key itself, with no lookup in options and no
            // use of defaultValue.
            val data = LabelSmallExpandModel(label, value, value, false, showExpanded = true)
            val labelTextSmall = LabelSmallExpand(context, data)
            labelTextSmall.setOnClickListener {
                eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
            }
            view = labelTextSmall
        }
        return view
    }

    /**
     * The plain menu lists every option in map order and marks as selected the one whose key
     * equals the current value.
     */
    private fun createBottomSheetMenuDialog(context: Context, labelImageSmallView: LabelImageSmallView) {
        val dialog = BottomSheetMenuDialog(context, R.style.AppBottomSheetDialogTheme, label)
        val dialogData = mutableListOf<BottomSheetMenuDialogItem>()

        // The lambda's value shadows the property: value is the option text, and this.value is the
        // stored key that is overwritten on tap.
        options.forEach { (id, value) ->
            dialogData.add(BottomSheetMenuDialogItem(value, id == this.value, onAction = {
                this.value = id
                labelImageSmallView.updateInfo(
                    LabelImageSmallViewModel(
                        label,
                        image,
                        value,
                        true,
                        false,
                        false,
                        true,
                        false
                    )
                )
            }))
        }

        dialog.setupDialog(items = dialogData)
        dialog.show()
    }

    /**
     * The searchable picker gets one item per option and calls back with the chosen key.
     */
    private fun createBottomSearchSelectDialog(context: Context, labelImageSmallView: LabelImageSmallView) {
        val dialogData = options.map { (id, value) ->
            val isSelected = id == this.value
            BottomSearchSelectItem(id, value, isSelected)
        }

        var data = BottomSheetSearchMenuDialogModel(
            label,
            dialogData.toMutableList(),
            Utilities.getScreenHeight(context) * 1,
            context.getString(R.string.you_have_no_projects),
            R.drawable.illustration_empty_state_wait,
            R.drawable.illustration_empty_state_search,
        ) { key: String ->
            val selectedValue = options[key]
            // A key not found in options is ignored, so neither value nor the label changes.
            if (selectedValue != null) {
                this.value = key
                labelImageSmallView.updateInfo(
                    LabelImageSmallViewModel(
                        label,
                        image,
                        selectedValue,
                        true,
                        false,
                        false,
                        true,
                        false
                    )
                )
            }
        }

        val dialog = BottomSheetSearchMenuDialog(data, context, R.style.AppBottomSheetDialogTheme)
        dialog.setupDialog()
        dialog.show()    }

    /**
     * The multiple-select picker can return several items, but this element still holds one key.
     */
    private fun createBottomMultipleSelectDialog(context: Context, labelImageSmallView: LabelImageSmallView) {
        val dialogData = options.map { (id, value) ->
            val isSelected = id == this.value
            val groupId = ""
            BottomMultipleSelectDialogItem(id, value, groupId, isSelected)
        }

        var data = BottomMultipleSelectDialogModel(
            label,
            dialogData.toMutableList(),
            Utilities.getScreenHeight(context) * 1,
            context.getString(R.string.you_have_no_projects),
            R.drawable.illustration_empty_state_wait,
            R.drawable.illustration_empty_state_search,
        ) { selectedItems: List<BottomMultipleSelectDialogItem> ->
            // Only the first active item becomes the value
            val activeItems = selectedItems.filter { it.active }
            // An empty or all-inactive selection leaves value and the label as they were.
            if (activeItems.isNotEmpty()) {
                value = activeItems.first().id
                labelImageSmallView.updateInfo(
                    LabelImageSmallViewModel(
                        label,
                        image,
                        activeItems.first().title,
                        true
                    )
                )
            }
        }

        val dialog = BottomMultipleSelectDialog(data, context, R.style.AppBottomSheetDialogTheme)
        dialog.setupDialog()
        dialog.show()    }

    /**
     * The when covers all three ClassificationType constants, so every tap opens exactly one
     * picker.
     */
    private fun selectClassification(context: Context, labelImageSmallView: LabelImageSmallView) {
        when (selectType) {
            ClassificationType.SearchSingleClassification -> createBottomSearchSelectDialog(context, labelImageSmallView)
            ClassificationType.SearchMultiClassification -> createBottomMultipleSelectDialog(context, labelImageSmallView)
            ClassificationType.Default -> createBottomSheetMenuDialog(context, labelImageSmallView)
        }
    }

    /**
     * A ClassificationElement yields a ClassificationValue and any other element a ChoiceValue,
     * whichever picker selectType shows (the issue type choice uses the searchable one).
     */
    override fun getFormValue(element: Element): FormValue = when(element) {
        is ClassificationElement -> ClassificationValue(element, this.value, "")
        else -> ChoiceValue(element as ChoiceElement, this.value, "")
    }
}
