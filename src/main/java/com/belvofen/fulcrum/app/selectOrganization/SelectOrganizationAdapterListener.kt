/*
 * Callback the adapter uses to report a tapped account row.
 */
package com.belvofen.fulcrum.app.selectOrganization

import com.belvofen.fulcrum.model.Account

interface SelectOrganizationAdapterListener {
    fun selectAccount(account: Account, position: Int, isActiveAccount: Boolean)
}
