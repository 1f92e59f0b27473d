/*
 * Shows the sort-mode setting as a single-choice list whose labels come from a string array and
 * whose values are the four UserSettings sort constants. The stored value is read with
 * SORT_MODE_UPDATED_AT passed in as the fallback, then turned into the checked index. Tapping a
 * row records its index, commits through onDialogClosed(true) and closes the dialog.
 */
package com.belvofen.fulcrum.app.settings

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.belvofen.fulcrum.R

class SortModeIntegerPreference : IntegerListPreference() {

    companion object {

        fun newInstance(key: String?): SortModeIntegerPreference {
            val fragment = SortModeIntegerPreference()
            val bundle = Bundle(1)
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)

        setLabels(R.array.sort_mode_options)
        // Order must match R.array.sort_mode_options, because the tapped row index is used as a
        // position into both the labels and these values.
        values = intArrayOf(
            UserSettings.SORT_MODE_TITLE,
            UserSettings.SORT_MODE_STATUS,
            UserSettings.SORT_MODE_CREATED_AT,
            UserSettings.SORT_MODE_UPDATED_AT
        )
        selectedValue = dialogPreference.getIntVale(UserSettings.SORT_MODE_UPDATED_AT)
        selectedIndex = getIndexOfValue(selectedValue)

        val listener = DialogInterface.OnClickListener { dialog, which ->
            selectedIndex = which
            onDialogClosed(true)
            dialog.dismiss()
        }

        builder.setSingleChoiceItems(labels, selectedIndex, listener)
        builder.setPositiveButton(null, null)
        builder.setNegativeButton(null, null)
    }
}
