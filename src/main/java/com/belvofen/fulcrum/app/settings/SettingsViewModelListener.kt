/*
 * Callback the view model uses to report a user-chosen account switch.
 */
package com.belvofen.fulcrum.app.settings

import com.belvofen.fulcrum.model.Account

interface SettingsViewModelListener {
    fun onAccountChanged(selectedAccount: Account)
}
