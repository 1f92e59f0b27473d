/*
 * Receives the account that was made active after a selection.
 */
package com.belvofen.fulcrum.app.selectOrganization

import com.belvofen.fulcrum.model.Account

interface SelectOrganizationViewListener {
    fun onAccountChanged(selectedAccount: Account?)
}
