/*
 * Shows the accounts held in the companion's organizationList as a vertical list and handles a tap
 * in one of two ways: it makes the account active, tells the shared view listener and closes, or
 * it passes the account to LaunchAppUtils. Callers must fill organizationList before this activity
 * is created, and may also register a listener. The companion fields are static, so every instance
 * shares them. The toolbar title depends on whether an active account already exists when the
 * screen opens.
 */
package com.belvofen.fulcrum.app.selectOrganization

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.util.LaunchAppUtils
import com.belvofen.fulcrum.model.Account

class SelectOrganizationActivity : AppCompatActivity(), SelectOrganizationAdapterListener {
    private lateinit var organizationRecyclerView: RecyclerView
    private lateinit var toolbar: Toolbar

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_organization)

        setToolbar()
        setOrganizationList()
    }

    private fun setToolbar() {
        toolbar = this.findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back_left)
        if (Account.getActiveAccount() != null) {
            supportActionBar?.title = getString(R.string.settings_title_organization)
        } else {
            supportActionBar?.title = getString(R.string.select_organization)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setOrganizationList() {
        organizationRecyclerView = findViewById(R.id.select_organization_list)
        organizationRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // When organizationList is still null, no adapter is attached and the list stays empty.
        organizationList?.let { organizationList ->
            organizationRecyclerView.adapter = SelectOrganizationAdapter(organizationList, this)
        }
    }

    /**
     * Writes the static companion field, so the listener is kept after this instance is gone and
     * is used by whichever instance handles the next selection.
     */
    fun setDateFieldDialogListener(listener: SelectOrganizationViewListener) {
        selectOrganizationViewListener = listener
    }

    /**
     * The adapter sets isActiveAccount to true whenever any account is active, not only for the
     * row that was tapped. So once an account is active, every tap switches accounts in place;
     * before that, every tap goes to LaunchAppUtils.
     */
    override fun selectAccount(accountSelect: Account, selectedIndex: Int, isActiveAccount: Boolean) {
        if (isActiveAccount) {
            // The tapped row's own account row is made active.
            val account = Account.setActiveAccount(this, accountSelect.rowID)
            // If no listener was registered, this call is skipped, but the activity still
            // finishes.
            selectOrganizationViewListener?.onAccountChanged(account)
            finish()
        } else {
            LaunchAppUtils.selectAccount(this, accountSelect)
        }
    }

    companion object {
        var organizationList: ArrayList<Account>? = null
        var selectOrganizationViewListener: SelectOrganizationViewListener? = null
    }
}
