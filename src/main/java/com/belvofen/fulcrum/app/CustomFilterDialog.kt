/*
 * Edits a single FilterExpression for one form through three rows: field, operator and value. Each
 * row opens a picker: SelectFieldDialog, SelectOperatorDialog, a value dialog chosen by the
 * element's type, or the record-link activity. Each picker reports through a listener that writes
 * into expression and then calls updateViews. expression is the only working state. It survives
 * recreation through the saved-instance bundle, and onViewCreated finds open pickers by their tags
 * and reattaches them. Done validates the rule before passing it on.
 */
package com.belvofen.fulcrum.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.databinding.DialogCustomFilterBinding
import com.belvofen.fulcrum.databinding.DialogCustomFilterValueBinding
import com.belvofen.fulcrum.model.FilterExpression
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.choice.ChoiceValue
import com.belvofen.fulcrum.model.field.classification.ClassificationElement
import com.belvofen.fulcrum.model.field.classification.ClassificationValue
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement
import com.belvofen.fulcrum.model.field.temporal.date.DateElement
import com.belvofen.fulcrum.model.field.temporal.time.TimeElement
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedElement
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement
import com.belvofen.fulcrum.model.validation.FilterExpressionOperator
import com.belvofen.fulcrum.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

// Global public constants
const val ARG_FILTER_INDEX = "CustomFilterDialog.ARG_FILTER_INDEX"
const val ARG_FILTER_EXPRESSION = "CustomFilterDialog.ARG_FILTER_EXPRESSION"
const val ARG_FORM_ID = "CustomFilterDialog.ARG_FORM_ID"
const val ARG_SELECTED_FIELD = "CustomFilterDialog.ARG_SELECTED_FIELD"
const val ARG_SELECTED_KEY = "CustomFilterDialog.ARG_SELECTED_KEY"
/**
 * Each tag is used both to show a picker and, in onViewCreated, to find that picker again after
 * recreation.
 */
const val TAG_SELECT_FIELD_DIALOG = "SelectFieldDialog"
const val TAG_SELECT_OPERATOR_DIALOG = "SelectOperatorDialog"
const val TAG_CHOICE_FIELD_DIALOG = "TAG_CHOICE_FIELD_DIALOG"
const val TAG_YES_NO_FIELD_DIALOG = "TAG_YES_NO_FIELD_DIALOG"
const val TAG_CLASSIFICATION_SET_DIALOG = "TAG_CLASSIFICATION_SET_DIALOG"
const val TAG_DATE_FIELD_DIALOG = "TAG_DATE_FIELD_DIALOG"
const val TAG_TIME_FIELD_DIALOG = "TAG_TIME_FIELD_DIALOG"

/**
 * Edits one custom filter rule: the field, the operator and the value or values to compare with.
 * Done hands the rule to the host activity's CustomFilterListener, as a new rule or as the
 * replacement of the rule at ARG_FILTER_INDEX.
 */
class CustomFilterDialog : ThemedDialogFragment(),
        SelectFieldDialog.OnFieldSelectedListener,
        SelectOperatorDialog.OnOperatorSelectedListener {

    /**
     * -1 means no form; getElement then returns null, so the operator and value rows do nothing.
     */
    private var formId = -1L
    /**
     * -1 means Done adds a new rule; 0 or more means Done replaces the rule at that position.
     */
    private var index = -1
    private var expression = FilterExpression()
    /**
     * Non-null only between onCreateContentView and onDestroyView; outside that span updateViews
     * returns early, while expression still changes.
     */
    private var binding: DialogCustomFilterBinding? = null

    /**
     * Registered in a property initializer, which runs before the fragment is created, as
     * registerForActivityResult requires. Only an OK result carrying an identifier changes the
     * value.
     */
    private val recordLinkLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val identifier = data.getStringExtra("EXTRA_FEATURE_IDENTIFIER")
                if (identifier != null) {
                    // Without a title extra, the identifier itself becomes the label.
                    val title = data.getStringExtra(ARG_SELECTED_RECORD_LINK_VALUE) ?: identifier
                    setValues(listOf(identifier), listOf(title))
                }
            }
        }

    /**
     * If the host activity does not implement this, Done still dismisses but reports nothing.
     */
    interface CustomFilterListener {
        fun onCustomFilterExpressionAdded(filterExpression: FilterExpression)
        fun onCustomFilterExpressionUpdated(index: Int, filterExpression: FilterExpression)
    }

    companion object {
        const val ARG_SELECTED_RECORD_LINK_VALUE = "CustomFilterDialog.ARG_SELECTED_RECORD_LINK_VALUE"
        /**
         * Key for the edited expression across recreation.
         */
        private const val STATE_FILTER_EXPRESSION = "CustomFilterDialog.STATE_FILTER_EXPRESSION"
        private const val TAG_TEXT_VALUE_DIALOG = "TAG_TEXT_VALUE_DIALOG"

        /**
         * A new rule for the field picked in SelectFieldDialog.
         */
        fun getInstance(formId: Long, selectedField: String, selectedKey: String): CustomFilterDialog = CustomFilterDialog().apply {
            // No filter index is put, so index stays -1 and Done reports an addition.
            arguments = Bundle().apply {
                putLong(ARG_FORM_ID, formId)
                putString(ARG_SELECTED_FIELD, selectedField)
                putString(ARG_SELECTED_KEY, selectedKey)
            }
        }

        /**
         * The rule at index of the form's filter expressions, to edit.
         */
        fun getInstance(formId: Long, index: Int, filterExpression: FilterExpression): CustomFilterDialog = CustomFilterDialog().apply {
            // The field and key come from the parcelled expression, not from separate arguments.
            arguments = Bundle().apply {
                putLong(ARG_FORM_ID, formId)
                putInt(ARG_FILTER_INDEX, index)
                putParcelable(ARG_FILTER_EXPRESSION, filterExpression)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("Custom Filter")
        setNegativeButtonText(getString(R.string.cancel))
        setPositiveButtonText(getString(R.string.done))

        arguments?.let {
            formId = it.getLong(ARG_FORM_ID, -1L)
            index = it.getInt(ARG_FILTER_INDEX, -1)
            // The edited rule is a copy, so Cancel leaves the form's rule as it was.
            val existing = it.getParcelable<FilterExpression>(ARG_FILTER_EXPRESSION)
            if (existing != null) {
                expression = FilterExpression.cloneFilterExpression(existing)
            } else {
                // A missing argument becomes blank; a blank key fails Done's check.
                expression.field = it.getString(ARG_SELECTED_FIELD).orEmpty()
                expression.key = it.getString(ARG_SELECTED_KEY).orEmpty()
            }
        }

        // Read after the arguments, so on recreation the saved edit replaces the fresh clone.
        savedInstanceState?.getParcelable<FilterExpression>(STATE_FILTER_EXPRESSION)?.let { expression = it }
    }

    override fun onCreateContentView(inflater: LayoutInflater, root: ViewGroup, savedState: Bundle?): View {
        val content = DialogCustomFilterBinding.inflate(inflater, root, false)
        binding = content

        content.customFilterFieldContainer.setOnClickListener { onFieldRowClicked() }
        content.customFilterOperatorContainer.setOnClickListener { onOperatorRowClicked() }
        content.customFilterValueContainer.setOnClickListener { onValueRowClicked() }

        return content.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are not kept by recreated dialogs, so the open one gets this dialog again.
        val fm = parentFragmentManager
        (fm.findFragmentByTag(TAG_SELECT_FIELD_DIALOG) as? SelectFieldDialog)?.setOnFieldSelectedListener(this)
        (fm.findFragmentByTag(TAG_SELECT_OPERATOR_DIALOG) as? SelectOperatorDialog)?.setOnOperatorSelectedListener(this)
        (fm.findFragmentByTag(TAG_CHOICE_FIELD_DIALOG) as? ChoiceFieldDialog)?.setOnChoiceFieldSelectionListener(choiceListener)
        (fm.findFragmentByTag(TAG_YES_NO_FIELD_DIALOG) as? YesNoDialog)?.setOnYesNoChoiceSelectedListener(yesNoListener)
        (fm.findFragmentByTag(TAG_CLASSIFICATION_SET_DIALOG) as? ClassificationFieldDialog)?.setClassificationFieldDialogListener(classificationListener)
        (fm.findFragmentByTag(TAG_DATE_FIELD_DIALOG) as? DateFieldDialog)?.setDateFieldDialogListener(dateListener)
        (fm.findFragmentByTag(TAG_TIME_FIELD_DIALOG) as? TimeFieldDialog)?.setTimeFieldDialogListener(timeListener)
        (fm.findFragmentByTag(TAG_TEXT_VALUE_DIALOG) as? TextInputDialog)?.setTextInputDialogListener(textListener)

        // Fills the rows from expression, which may already hold a restored or cloned rule.
        updateViews()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored on each save, so values picked but not yet confirmed survive recreation.
        outState.putParcelable(STATE_FILTER_EXPRESSION, expression)
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()
        dismissAllowingStateLoss()
    }

    /**
     * A rule needs a field and an operator, and a value unless the operator tests for blank.
     */
    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        // Example: key "fabc" with a blank-test operator passes with no values; the same key with
        // a comparing operator and an empty value list fails.
        val complete = expression.key.isNotEmpty() && expression.operator.isNotEmpty() &&
                (FilterExpressionOperator.isOperatorWithoutValue(expression.operator) || expression.value.isNotEmpty())
        if (!complete) {
            Toast.makeText(requireContext(), "Choose a field, an operator and a value", Toast.LENGTH_SHORT).show()
            return
        }

        val listener = activity as? CustomFilterListener
        if (index >= 0) {
            // The expression handed over is this dialog's own clone, not the original passed in.
            listener?.onCustomFilterExpressionUpdated(index, expression)
        } else {
            listener?.onCustomFilterExpressionAdded(expression)
        }
        dismissAllowingStateLoss()
    }

    // SelectFieldDialog.OnFieldSelectedListener

    override fun onFieldSelected(selectedFormId: Long, selectedKey: String, selectedField: String) {
        // Another field takes other operators and values, so both start again.
        if (selectedKey != expression.key) {
            // Reselecting the same key keeps the operator and values and only refreshes the field
            // label.
            expression.clear()
            expression.key = selectedKey
        }
        expression.field = selectedField
        updateViews()
    }

    // SelectOperatorDialog.OnOperatorSelectedListener

    override fun onOperatorSelected(selectedOperator: String) {
        expression.operator = selectedOperator
        // The row shows the operator's label, not its code.
        expression.operatorLabel = FilterExpressionOperator.valueForOperator(selectedOperator)
        if (FilterExpressionOperator.isOperatorWithoutValue(selectedOperator)) {
            // Values left from an earlier operator are dropped, since a blank test takes none.
            setValues(emptyList(), emptyList())
        }
        updateViews()
    }

    private val choiceListener = ChoiceFieldDialog.OnChoiceFieldSelectionListener { labels, values, otherValue ->
        val allValues = ArrayList(values)
        // Example: values [a, b, c] and labels [A, B] give labels [A, B, c]; an otherValue of x
        // then adds x to both lists unless x is already a value.
        val allLabels = ArrayList(labels)
        // Values with no predefined choice have no label of their own.
        while (allLabels.size < allValues.size) allLabels.add(allValues[allLabels.size])
        if (!otherValue.isNullOrEmpty() && !allValues.contains(otherValue)) {
            allValues.add(otherValue)
            allLabels.add(otherValue)
        }
        setValues(allValues, allLabels)
    }

    private val yesNoListener = object : YesNoDialog.OnYesNoChoiceSelectedListener {
        override fun onYesNoChoiceSelected(label: String?, value: String?) {
            // A null value clears the rule's values; a null label falls back to the value.
            if (value != null) setValues(listOf(value), listOf(label ?: value)) else setValues(emptyList(), emptyList())
        }
    }

    /**
     * A classification value is the path of item values from the top level down.
     */
    private val classificationListener = ClassificationFieldDialog.ClassificationFieldDialogListener { itemValues, other ->
        val path = ArrayList<String>(itemValues ?: emptyList())
        if (!other.isNullOrEmpty()) path.add(other)
        setValues(path, path)
    }

    private val dateListener = DateFieldDialog.DateFieldDialogListener { date ->
        if (date != null) {
            // Stores the date in VALUE_FORMAT for matching and shows it in DISPLAY_FORMAT.
            setValues(listOf(DateUtils.VALUE_FORMAT.format(date)), listOf(DateUtils.DISPLAY_FORMAT.format(date)))
        } else {
            setValues(emptyList(), emptyList())
        }
    }

    private val timeListener = TimeFieldDialog.TimeFieldDialogListener { time ->
        if (time != null) {
            // A 24-hour pattern with Locale.US keeps the stored text the same on every device;
            // 2:05 pm becomes 14:05.
            val value = SimpleDateFormat("HH:mm", Locale.US).format(time)
            setValues(listOf(value), listOf(value))
        } else {
            setValues(emptyList(), emptyList())
        }
    }

    /**
     * For "One Of" and "Not One Of" the text is a comma-separated list of values.
     */
    private val textListener = TextInputDialog.TextInputDialogListener { text ->
        val values = if (expression.operator == FilterExpressionOperator.IN || expression.operator == FilterExpressionOperator.NOT_IN) {
            text.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        } else {
            listOf(text.trim()).filter { it.isNotEmpty() }
        }
        setValues(values, values)
    }

    /**
     * Null when there is no form or key, or when the form lacks the element.
     */
    private fun getElement(): Element? {
        if (formId < 0 || expression.key.isEmpty()) return null
        // Rule keys are the element key with an "f" in front, e.g. "fabc" for "abc".
        return Form.getForm(formId)?.getElement(expression.key.removePrefix("f"))
    }

    private fun setValues(values: List<String>, labels: List<String>) {
        // Copied into new lists, so later changes to the caller's lists leave the rule alone.
        expression.value = ArrayList(values)
        expression.valueLabel = ArrayList(labels)
        updateViews()
    }

    private fun onFieldRowClicked() {
        val dialog = SelectFieldDialog.getInstance(formId)
        // Preselects the current field in the picker.
        dialog.setSelectedField(expression.field)
        dialog.setOnFieldSelectedListener(this)
        // Shown beside this dialog, so it sees this dialog below it and reports back here.
        dialog.show(parentFragmentManager, TAG_SELECT_FIELD_DIALOG)
    }

    private fun onOperatorRowClicked() {
        // Without a resolvable field, the operator row does nothing.
        val element = getElement() ?: return
        // The operators offered depend on the element's type.
        val dialog = SelectOperatorDialog.getInstance(FilterExpressionOperator.operatorsForElement(element))
        dialog.setSelectedOperator(expression.operator)
        dialog.setOnOperatorSelectedListener(this)
        dialog.show(parentFragmentManager, TAG_SELECT_OPERATOR_DIALOG)
    }

    /**
     * Opens the picker that suits the field's type; fields without one take typed text.
     */
    private fun onValueRowClicked() {
        val element = getElement() ?: return
        // The value row does nothing until an operator that takes a value is chosen.
        if (expression.operator.isEmpty() || FilterExpressionOperator.isOperatorWithoutValue(expression.operator)) return

        val fm = parentFragmentManager
        // Branches are tried in order, so a calculated field that displays as a date gets the date
        // picker and every unmatched type falls to text input.
        when {
            element is ChoiceElement -> ChoiceFieldDialog().apply {
                setChoiceValue(ChoiceValue(element, expression.value, null))
                // Every choice operator compares against a list, so several choices may be picked.
                choiceMode = ChoicePickerDialog.MODE_MULTIPLE_CHOICE
                setOnChoiceFieldSelectionListener(choiceListener)
            }.show(fm, TAG_CHOICE_FIELD_DIALOG)
            element is YesNoElement -> YesNoDialog.getInstance(element).apply {
                setOnYesNoChoiceSelectedListener(yesNoListener)
            }.show(fm, TAG_YES_NO_FIELD_DIALOG)
            element is ClassificationElement -> ClassificationFieldDialog().apply {
                isFilter(true)
                setClassificationValue(ClassificationValue(element, expression.value, null))
                setClassificationFieldDialogListener(classificationListener)
            }.show(fm, TAG_CLASSIFICATION_SET_DIALOG)
            element is DateElement || (element is CalculatedElement && element.display.isDate()) -> DateFieldDialog().apply {
                setTitle(element.label)
                // The first stored value is parsed back to preselect the date.
                setDateValue(expression.value.firstOrNull()?.let { DateUtils.getDate(it) })
                setDateFieldDialogListener(dateListener)
            }.show(fm, TAG_DATE_FIELD_DIALOG)
            element is TimeElement -> TimeFieldDialog().apply {
                setTitle(element.label)
                setTimeFieldDialogListener(timeListener)
            }.show(fm, TAG_TIME_FIELD_DIALOG)
            element is RecordLinkElement -> {
                // A record link without a linked form opens nothing.
                val linkedForm = element.form ?: return
                // The current values go in as the preselection; the choice comes back through
                // recordLinkLauncher.
                recordLinkLauncher.launch(SelectRecordLinkActivity.getSelectRecordIntent(
                        requireContext(), linkedForm.rowID, null, false, ArrayList(expression.value)))
            }
            else -> TextInputDialog().apply {
                setTitle(element.label)
                // Example: [a, b] shows as "a, b"; textListener splits it back only for IN and
                // NOT_IN, and otherwise keeps the whole string as one value.
                setTextValue(expression.value.joinToString(", "))
                setTextInputDialogListener(textListener)
            }.show(fm, TAG_TEXT_VALUE_DIALOG)
        }
    }

    private fun updateViews() {
        val content = binding ?: return

        content.customFilterField.text = expression.field
        content.customFilterOperator.text = expression.operatorLabel

        // Blank tests take no value, so the value row is hidden for them.
        val needsValue = !FilterExpressionOperator.isOperatorWithoutValue(expression.operator)
        content.customFilterValueContainer.visibility = if (needsValue) View.VISIBLE else View.GONE

        // One row per value sits between the prompt and the bottom divider.
        val container = content.customFilterValueContainer
        // Walks backwards so each removal leaves the indices still to visit in place; only rows
        // tagged by this method are removed.
        for (i in container.childCount - 1 downTo 0) {
            if (container.getChildAt(i).getTag(R.id.custom_value_label) != null) container.removeViewAt(i)
        }
        // The prompt shows only while no value is chosen.
        content.customFilterValue.visibility = if (expression.valueLabel.isEmpty()) View.VISIBLE else View.GONE
        // Example: with the divider at index 3, two labels go to 3 and 4 and the divider moves to
        // 5.
        val position = container.indexOfChild(content.valueDividerBottom.root)
        expression.valueLabel.forEachIndexed { i, label ->
            val row = DialogCustomFilterValueBinding.inflate(layoutInflater, container, false)
            row.customValueLabel.text = label
            // The tag marks the row for removal on the next update.
            row.root.setTag(R.id.custom_value_label, label)
            container.addView(row.root, position + i)
        }
    }
}
