/*
 * Lets the user switch the active account context by tapping an entry in a single-choice dialog.
 * onPrepareDialogBuilder fills a row-id array and a label array from the active account's contexts
 * and preselects the active one. A tap stores the index, calls onDialogClosed(true) directly and
 * dismisses. onDialogClosed then activates the chosen row id if it differs and hands the account
 * to onAction.
 */
package com.belvofen.fulcrum.app.settings

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import com.belvofen.fulcrum.model.Account

class AccountPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {
    companion object {
        fun newInstance(key: String): AccountPreferenceDialogFragmentCompat {
            val fragment = AccountPreferenceDialogFragmentCompat()
            val b = Bundle(1)
            // The base preference dialog reads its preference from the "key" argument.
            b.putString("key", key)
            fragment.arguments = b
            return fragment
        }
    }

    private var activeAccountRowId: Long = 0
    private var values: LongArray? = null
    private var selectedIndex = 0
    var onAction: ((Account) -> Unit)? = null

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        val activeAccount = Account.getActiveAccount(builder.context)
        activeAccountRowId = activeAccount.rowID
        val contexts = activeAccount.contexts
        val values = LongArray(contexts.size)
        val entries = arrayOfNulls<CharSequence>(contexts.size)

        var i = 0
        for (account in contexts) {
            values[i] = account.rowID
            entries[i] = account.contextName
            if (activeAccountRowId == account.rowID) {
                // If no context matches, selectedIndex keeps its earlier value, 0 at first.
                selectedIndex = i
            }
            i++
        }

        this.values = values
        builder.setSingleChoiceItems(entries, selectedIndex) { dialog, which ->
            selectedIndex = which
            onDialogClosed(true)
            dialog.dismiss()
        }
        // Null buttons remove OK and Cancel, so tapping an entry is the only way to choose.
        builder.setPositiveButton(null, null)
        builder.setNegativeButton(null, null)
    }

    /*
       * If the selected account differs from the active one, make it
       * active and pass it to onAction
       */
    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult && selectedIndex >= 0) {
            // Returns without effect if the row-id array was never built.
            val value = values?.get(selectedIndex) ?: return
            if (activeAccountRowId != value) {
                val account = Account.setActiveAccount(context, value)
                activeAccountRowId = value
                if (account != null) {
                    onAction?.invoke(account)
                }
            }
        }
    }
}
