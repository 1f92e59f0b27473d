/*
 * Shows the sync-mode setting as a tap-to-commit single-choice list over three UserSettings sync
 * constants, labelled from a string array in the same order. The checked row comes from the stored
 * value, read with a default that depends on the preference key. With the positive and negative
 * buttons removed, the row listener is the only path that commits, through onDialogClosed(true).
 */
package com.belvofen.fulcrum.app.settings

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.belvofen.fulcrum.R

class SyncModeIntegerPreference : IntegerListPreference() {

    companion object {

        fun newInstance(key: String?): SyncModeIntegerPreference {
            val fragment = SyncModeIntegerPreference()
            val bundle = Bundle(1)
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)

        setLabels(R.array.sync_mode_options)
        values = intArrayOf(
            UserSettings.SYNC_MODE_ALWAYS,
            UserSettings.SYNC_MODE_WIFI_ONLY,
            UserSettings.SYNC_MODE_NEVER
        )
        selectedValue = dialogPreference.getIntVale(getDefaultValue())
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

    // Videos default to mode 1, everything else to mode 0
    private fun getDefaultValue(): Int {
        // Exact key match: only "sync:videos" gets the Wi-Fi-only default, and every other key
        // falls to SYNC_MODE_ALWAYS.
        return if (preference.key == "sync:videos") {
            UserSettings.SYNC_MODE_WIFI_ONLY
        } else {
            UserSettings.SYNC_MODE_ALWAYS
        }
    }
}
