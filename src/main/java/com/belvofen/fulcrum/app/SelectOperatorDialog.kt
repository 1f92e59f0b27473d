/*
 * Lets the user pick one operator from a list of operator keys passed in as an argument and
 * reports the chosen key to a listener. onCreate maps each key to a display label through
 * FilterExpressionOperator.operatorLabels(), and the adapter methods show those labels. On a click
 * the label is turned back into a key with keyForOperator against the original key list before the
 * listener is called.
 */
package com.belvofen.fulcrum.app

import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.validation.FilterExpressionOperator
import java.util.ArrayList

const val ARG_OPERATOR_LIST = "SelectOperatorDialog.ARG_OPERATOR_LIST"

class SelectOperatorDialog : ChoicePickerDialog() {

    private lateinit var mListener: OnOperatorSelectedListener
    /**
     * Operator keys from the arguments. The labels shown to the user are in operatorValues.
     */
    private var operators: ArrayList<String> = ArrayList()
    private var mSelectedOperator: String? = null
    private val operatorValues: MutableList<String> = mutableListOf()
    private lateinit var operatorLabels: Map<String, String>

    companion object {

        fun getInstance(operators: ArrayList<String>): SelectOperatorDialog = SelectOperatorDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(ARG_OPERATOR_LIST, operators)
            }
        }
    }

    @Override
    override fun onCreate(savedState: Bundle?) {

        super.onCreate(savedState)

        setTitle("Select Operator")
        setChoiceMode(ListView.CHOICE_MODE_SINGLE)
        setSearchEnabled(false)
        setNegativeButtonText(getString(R.string.cancel))

        arguments?.let {
            // getInstance must be used to create this dialog, because a missing list makes this
            // line throw.
            operators = it.getStringArrayList(ARG_OPERATOR_LIST)!!
        }

        operatorLabels = FilterExpressionOperator.operatorLabels()
        operators.forEach {
            val value: String? = operatorLabels[it]

            // Keys with no label are skipped, so operatorValues can be shorter than operators.
            if (value == null) return@forEach

            operatorValues.add(value)
        }
    }

    @Override
    override fun onViewCreated(view: View, savedState: Bundle?) {

        super.onViewCreated(view, savedState)

        val listView = listView

        if (mSelectedOperator != null) {
            // The index comes from the key list but is applied to the label list, and the two line
            // up only when every key has a label.
            if (mSelectedOperator!!.isNotEmpty() && operators.contains(mSelectedOperator)) {
                listView.setItemChecked(operators.indexOf(mSelectedOperator), true)
            }
        }
    }

    fun setSelectedOperator(operator: String) {
        mSelectedOperator = operator
    }

    @Override
    override fun isEmpty(): Boolean {
        return operatorValues.isEmpty()
    }

    @Override
    override fun getItem(position: Int) = operatorValues[position]

    @Override
    override fun getCount(): Int = operatorValues.size

    fun setOnOperatorSelectedListener(listener: OnOperatorSelectedListener) {
        mListener = listener
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()

        dismissAllowingStateLoss()
        dismiss()
    }

    override fun onChoiceItemClicked(listView: ListView, position: Int, selected: Boolean): Boolean {
        dismissAllowingStateLoss()
        // The label at this position is mapped back to its key, searching only the keys this
        // dialog was given.
        val op = FilterExpressionOperator.keyForOperator(getItem(position), operators)
        mListener.onOperatorSelected(op)
        return true
    }

    interface OnOperatorSelectedListener {
        fun onOperatorSelected(selectedOperator: String)
    }
}
