/*
 * Shows a single-choice, non-searchable picker of two or three yes/no options taken from a
 * YesNoElement, and reports the tapped option's label and value to a registered listener.
 * getInstance packs the element into the arguments, and onCreate unpacks it into two parallel
 * lists. The base ChoicePickerDialog reads those lists through getCount and getItem.
 * setOnYesNoChoiceSelectedListener must be called before the user taps an item, because the field
 * holding the listener is lateinit.
 */
package com.belvofen.fulcrum.app

import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement

class YesNoDialog : ChoicePickerDialog() {
    /**
     * Display labels, where index i always pairs with index i in values, since onCreate adds to
     * both lists together.
     */
    private lateinit var labels: ArrayList<String>
    private lateinit var values: ArrayList<String>
    private var selectedLabel: String? = null
    /**
     * Last chosen value. When it is non-empty, onViewCreated checks the row whose value equals it.
     */
    private var selectedValue: String? = null
    private lateinit var choiceSelectedListener: OnYesNoChoiceSelectedListener
    
    interface OnYesNoChoiceSelectedListener {
        fun onYesNoChoiceSelected(label: String?, value: String?)
    }

    public override fun onCreate(
        savedState: Bundle?
    ) {
        super.onCreate(savedState)
        setTitle("Yes/No")
        choiceMode = ListView.CHOICE_MODE_SINGLE
        setSearchEnabled(false)
        // only supporting single choice yes/no
        setNegativeButtonText(getString(R.string.cancel))
        labels = ArrayList<String>()
        values = ArrayList<String>()
        // Without arguments both lists stay empty, so isEmpty is true and getCount is 0. The
        // element must be a YesNoElement, or the cast throws ClassCastException. The order of adds
        // sets row positions: positive is 0, negative is 1, and neutral, when enabled, is 2.
        arguments?.let { args ->
            val yesNoElement = args.getParcelable<Element>(
                ARG_YES_NO_CHOICES
            ) as YesNoElement
            labels.add(yesNoElement.getPositiveChoice().label)
            values.add(yesNoElement.getPositiveChoice().value)
            labels.add(yesNoElement.getNegativeChoice().label)
            values.add(yesNoElement.getNegativeChoice().value)
            if (yesNoElement.isNeutralChoiceEnabled()) {
                labels.add(yesNoElement.getNeutralChoice().label)
                values.add(yesNoElement.getNeutralChoice().value)
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedState: Bundle?
    ) {
        super.onViewCreated(view, savedState)
        val listView = listView
        // Example: with values ["yes", "no"] and selectedValue "no", row 1 is checked, while a
        // null or empty value leaves every row unchecked.
        if (selectedValue != null && selectedValue!!.isNotEmpty()) {
            for (i in values.indices) {
                val cValue = values[i]
                if (cValue == selectedValue) {
                    listView!!.setItemChecked(
                        i,
                        true
                    )
                }
            }
        }
    }

    public override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(
            ARG_YES_NO_CHOICES,
            values
        )
    }

    override fun isEmpty(): Boolean = labels.isEmpty()

    override fun getItem(
        position: Int
    ): String {
        return labels[position]
    }

    override fun getCount(): Int = labels.size

    fun setOnYesNoChoiceSelectedListener(
        listener: OnYesNoChoiceSelectedListener
    ) {
        this.choiceSelectedListener = listener
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()
        dismissAllowingStateLoss()
        dismiss()
    }

    override fun onChoiceItemClicked(
        listView: ListView,
        position: Int,
        selected: Boolean
    ): Boolean {
        // Position indexes both parallel lists, so tapping row 1 reports the negative choice's
        // label and value together.
        selectedLabel = getItem(position)
        selectedValue = getSelectedValue(position)
        choiceSelectedListener.onYesNoChoiceSelected(selectedLabel, selectedValue)
        return true
    }

    private fun getSelectedValue(
        position: Int
    ): String {
        return values[position]
    }

    companion object {
        const val ARG_YES_NO_CHOICES = "YesNoDialog.ARG_YESNO_CHOICES"

        fun getInstance(
            element: Element
        ) : YesNoDialog {
            val f = YesNoDialog()
            val args = Bundle()
            // Read back as a YesNoElement in onCreate.
            args.putParcelable(ARG_YES_NO_CHOICES, element)
            f.setArguments(args)
            return f
        }
    }
}
