/*
 * Binds each Account to a list row. The row shows contextName both as the letter icon and as the
 * name. Its radio button is shown only while some account is active, and it is checked for the row
 * whose contextID matches that account. The row also loads contextImageLarge into the image view
 * with Picasso: a successful load hides the letter icon and gives the image a white background,
 * and a failed load shows the letters on black. Tapping a row sends its account, its position and
 * the active-account flag to the listener.
 */
package com.belvofen.fulcrum.app.selectOrganization

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Account
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

internal class SelectOrganizationAdapter(
    private val organizationListModel: ArrayList<Account>,
    private val listener: SelectOrganizationAdapterListener?
) : RecyclerView.Adapter<SelectOrganizationAdapter.OrganizationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_select_organization, parent, false)
        return OrganizationViewHolder(itemView, listener)
    }

    override fun getItemCount(): Int {
        return organizationListModel.size
    }

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        val organization = organizationListModel[position]
        // The position is passed on to the click listener together with the account.
        holder.bindCard(organization, position)
    }

    class OrganizationViewHolder internal constructor(private val view: View, private val listener: SelectOrganizationAdapterListener?) : RecyclerView.ViewHolder(view) {
        fun bindCard(model: Account, position: Int) {
            // The active account is read again on every bind, so rows reflect the current
            // selection when they are rebound.
            val activeAccount = Account.getActiveAccount()

            view.findViewById<TextView>(R.id.icon_app_letters).text = model.contextName
            view.findViewById<TextView>(R.id.name_text_view).text = model.contextName

            // This flag depends only on whether some account is active, so in that case it is true
            // for every row, including rows that are not the active one.
            var isActiveAccount = false
            if (activeAccount != null) {
                isActiveAccount = true
                // Accounts are matched by contextID, not by object identity or rowID.
                if (model.contextID == activeAccount.contextID) {
                    view.findViewById<RadioButton>(R.id.select_organization_radio_button).isChecked = true
                }
                view.findViewById<RadioButton>(R.id.select_organization_radio_button).visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the button's space in the layout, so row content does not shift
                // between the two modes.
                view.findViewById<RadioButton>(R.id.select_organization_radio_button).visibility = View.INVISIBLE
            }

            // When contextImageLarge is null, no load starts and the letter view keeps whatever
            // visibility it already had.
            model.contextImageLarge?.let {
                Picasso.get().load(it)
                        .into(view.findViewById<ImageView>(R.id.imageView), object : Callback {
                            override fun onSuccess() {
                                view.findViewById<TextView>(R.id.icon_app_letters).visibility = View.GONE
                                view.findViewById<ImageView>(R.id.imageView).setBackgroundColor(Color.WHITE)
                            }

                            override fun onError(e: Exception?) {
                                view.findViewById<TextView>(R.id.icon_app_letters).visibility = View.VISIBLE
                                view.findViewById<ImageView>(R.id.imageView).setBackgroundColor(Color.BLACK)
                            }
                        })
            }
            // The click handler captures this bind's model, position and flag, and each rebind
            // replaces it.
            view.setOnClickListener {
                listener?.selectAccount(model, position, isActiveAccount)
            }
        }
    }
}
