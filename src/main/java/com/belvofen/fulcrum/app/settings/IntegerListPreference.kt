/*
 * Base dialog for choosing one int from parallel arrays. Subclasses fill values, labels and
 * selectedIndex before the dialog is shown. When the dialog closes with a positive result,
 * values[selectedIndex] is stored through the preference.
 */
package com.belvofen.fulcrum.app.settings

import androidx.preference.PreferenceDialogFragmentCompat

open class IntegerListPreference
    : PreferenceDialogFragmentCompat() {

    // Looked up by the "key" argument through the target fragment, so a recreated dialog finds it too.
    val dialogPreference: IntegerListPreferenceDialog get() = preference as IntegerListPreferenceDialog

    // values and labels are paired by index, so both must have the same order.
    var values: IntArray? = null
    var labels: Array<String>? = null
    // -1 until a subclass loads the stored value.
    var selectedValue: Int = -1
    var selectedIndex = 0

    override fun onDialogClosed(positiveResult: Boolean) {
        // A selectedIndex of -1, meaning the stored value is not in the list, skips persisting; an
        // index past the end of values would throw.
        if (positiveResult && selectedIndex >= 0) {
            values?.let { values ->
                val integer = values[selectedIndex]
                dialogPreference.setIntVale(integer)
                selectedValue = integer
            }
        }
    }

    fun setLabels(resourceId: Int) {
        labels = context?.resources?.getStringArray(resourceId)
    }

    // Linear scan that returns the first match, or -1 when values is null or does not contain the
    // value; for values [10, 20, 30] and value 20 the result is 1.
    fun getIndexOfValue(@Suppress("SameParameterValue") value: Int): Int {
        if (values != null) {
            for (i in values!!.indices) {
                if (values!![i] == value) {
                    return i
                }
            }
        }
        return -1
    }
}
