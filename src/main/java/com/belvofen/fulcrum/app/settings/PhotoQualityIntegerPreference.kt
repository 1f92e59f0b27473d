/*
 * Lets the user pick a photo quality from four constants labelled by a string array. The dialog
 * preselects the stored value, which defaults to HIGH, saves the choice as soon as an item is
 * tapped, and has no OK or Cancel button. newInstance passes the preference key in the arguments.
 */
package com.belvofen.fulcrum.app.settings

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.belvofen.fulcrum.R

class PhotoQualityIntegerPreference : IntegerListPreference() {

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        setLabels(R.array.photo_quality_options)
        // This order must match the entries of photo_quality_options, because labels and values
        // are paired by index.
        values = intArrayOf(
            UserSettings.PHOTO_QUALITY_NATIVE,
            UserSettings.PHOTO_QUALITY_HIGH,
            UserSettings.PHOTO_QUALITY_MEDIUM,
            UserSettings.PHOTO_QUALITY_LOW
        )
        selectedValue = dialogPreference.getIntVale(UserSettings.PHOTO_QUALITY_HIGH)
        // If the stored value is not one of the four constants, the index is -1 and no item is
        // checked.
        selectedIndex = getIndexOfValue(selectedValue)
        builder.setSingleChoiceItems(labels, selectedIndex) { dialog: DialogInterface, which: Int ->
            selectedIndex = which
            // Saves immediately as a positive result, so the value is stored even though the
            // dialog has no OK button.
            onDialogClosed(true)
            dialog.dismiss()
        }
        // Null texts remove both buttons from the dialog.
        builder.setPositiveButton(null, null)
        builder.setNegativeButton(null, null)
    }

    companion object {
        fun newInstance(key: String?): PhotoQualityIntegerPreference {
            val preference = PhotoQualityIntegerPreference()
            val args = Bundle(1)
            // ARG_KEY is the base class argument that PreferenceDialogFragmentCompat uses to look
            // up the preference by key.
            args.putString(ARG_KEY, key)
            preference.arguments = args
            return preference
        }
    }
}
