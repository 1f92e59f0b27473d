/*
 * Shows a dialog of checkboxes, one per membership of the active account, for choosing members for
 * either the created-by or the updated-by filter, as picked by the type argument. The caller
 * builds it with getInstance, seeds the current choices with the matching setSelected method and
 * registers listeners. Ticking a row edits a working list. Done or Reset hands the lists to the
 * listeners and dismisses, while cancel restores the seeded copy. The working lists survive
 * recreation through the saved state bundle.
 */
package com.belvofen.fulcrum.app

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Membership

class MemberFilterDialog : ThemedDialogFragment() {
    private var formID: Long = -1
    private var memberType: String? = null
    /**
     * These are snapshots of the lists as seeded by the setSelected methods, and onCancel copies
     * them back. Because they are lateinit, the matching setter must run before a cancel in that
     * mode.
     */
    private lateinit var createdMembersSelected: ArrayList<String>
    private lateinit var updatedMembersSelected: ArrayList<String>
    private lateinit var mMembershipsContainer: ViewGroup
    private lateinit var mLayoutInflater: LayoutInflater
    private var mCreatedByMemberListener: OnCreatedByMemberFilterOptionsChangedListener? = null
    private var mUpdatedByMemberListener: OnUpdatedByMemberFilterOptionsChangedListener? = null

    companion object {
        const val ARG_MEMBER_FORM_ID = "MemberFilterDialog.ARG_MEMBER_FORM_ID"
        const val ARG_MEMBER_SELECTION_TYPE = "MemberFilterDialog.ARG_MEMBER_SELECTION_TYPE"
        const val STATE_CREATED_MEMBERS = "MemberFilterDialog.STATE_CREATED_MEMBERS"
        const val STATE_UPDATED_MEMBERS = "MemberFilterDialog.STATE_UPDATED_MEMBERS"

        /**
         * The arguments go in a Bundle so the fragment gets them back when it is recreated.
         * memberType is expected to be MEMBER_CREATED_BY or MEMBER_UPDATED_BY; any other value
         * gives a dialog with no title and no rows.
         */
        fun getInstance(formID: Long, memberType: String): MemberFilterDialog {
            val dialog = MemberFilterDialog()
            val args = Bundle().apply {
                putLong(ARG_MEMBER_FORM_ID, formID)
                putString(ARG_MEMBER_SELECTION_TYPE, memberType)
            }
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * These are the working lists, changed live by the checkboxes. They hold member remote IDs as
     * strings and are what the listeners receive.
     */
    private var createdMembers = ArrayList<String>()
    private var updatedMembers = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            formID = it.getLong(ARG_MEMBER_FORM_ID)
            // A missing type becomes the text "null" here, which matches neither branch below.
            memberType = it.getString(ARG_MEMBER_SELECTION_TYPE).toString()
        }

        memberType?.let { type ->
            when (type) {
                "MEMBER_CREATED_BY" -> {
                    setTitle(R.string.member_created_by)
                }

                "MEMBER_UPDATED_BY" -> {
                    setTitle(R.string.member_updated_by)
                }
            }
        }
        setNeutralButtonText(R.string.reset_members)
        setPositiveButtonText(R.string.done)
        mLayoutInflater = requireActivity().layoutInflater
        // Restored lists replace any that the setters seeded, so ticks made before recreation are
        // kept. The !! relies on both keys having been written by onSaveInstanceState.
        savedInstanceState?.let {
            createdMembers = it.getStringArrayList(STATE_CREATED_MEMBERS)!!
            updatedMembers = it.getStringArrayList(STATE_UPDATED_MEMBERS)!!
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        root: ViewGroup,
        savedState: Bundle?
    ): View {
        val content = inflater.inflate(R.layout.dialog_member_filter, root, false)
        mMembershipsContainer = content.findViewById(R.id.user_container)

        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rows are built here, after onCreateContentView has set the container. Only the list for
        // the current type is shown.
        memberType?.let { type ->
            when (type) {
                "MEMBER_CREATED_BY" -> {
                    onReloadCreatedByMembers()
                }

                "MEMBER_UPDATED_BY" -> {
                    onReloadUpdatedByMembers()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the host's action bar while the dialog is showing, and onStop shows it again. The
        // host must be an AppCompatActivity that has a support action bar, or the cast or the !!
        // throws.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar!!.hide()
    }

    override fun onStop() {
        super.onStop()
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar!!.show()
    }

    override fun onSaveInstanceState(outBundle: Bundle) {
        super.onSaveInstanceState(outBundle)
        outBundle.putStringArrayList(STATE_CREATED_MEMBERS, createdMembers)
        outBundle.putStringArrayList(STATE_UPDATED_MEMBERS, updatedMembers)
    }

    /**
     * Replaces the working list with a new copy of the seeded snapshot, and no listener is told.
     */
    override fun onCancel(dialog: DialogInterface) {
        // Reverse any changes
        memberType?.let { type ->
            when (type) {
                "MEMBER_CREATED_BY" -> {
                    createdMembers = ArrayList(createdMembersSelected)
                }

                "MEMBER_UPDATED_BY" -> {
                    updatedMembers = ArrayList(updatedMembersSelected)
                }
            }
        }
    }

    /**
     * Reset clears only the list for the current type, then takes the Done path, so the listeners
     * get the emptied list and the dialog closes.
     */
    override fun onNeutralButtonClicked() {
        super.onNeutralButtonClicked()
        memberType?.let { type ->
            when (type) {
                "MEMBER_CREATED_BY" -> {
                    createdMembers.clear()
                }

                "MEMBER_UPDATED_BY" -> {
                    updatedMembers.clear()
                }
            }
        }
        onPositiveButtonClicked()
    }

    /**
     * Both listeners are told, whatever the type, each with its own current list. A listener that
     * was never set is skipped.
     */
    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        mCreatedByMemberListener?.onCreatedByMemberRowValueChanged(createdMembers)
        mUpdatedByMemberListener?.onUpdatedByMemberRowValueChanged(updatedMembers)

        // Close the dialog
        dismiss()
    }

    fun setCreatedByMemberListener(listener: OnCreatedByMemberFilterOptionsChangedListener) {
        this.mCreatedByMemberListener = listener
    }

    fun setUpdatedByMemberListener(listener: OnUpdatedByMemberFilterOptionsChangedListener) {
        this.mUpdatedByMemberListener = listener
    }

    /**
     * Two separate copies are kept: the working list that the checkboxes change and the snapshot
     * that cancel restores. This way neither shares storage with the caller's list or with the
     * other.
     */
    fun setSelectedCreatedMembers(selectedCreatedMembers: ArrayList<String>) {
        createdMembers = ArrayList(selectedCreatedMembers)
        createdMembersSelected = ArrayList(createdMembers)
    }

    fun setSelectedUpdatedMembers(selectedUpdatedMembers: ArrayList<String>) {
        updatedMembers = ArrayList(selectedUpdatedMembers)
        updatedMembersSelected = ArrayList(updatedMembers)
    }

    /**
     * Rebuilds the container from scratch. It clears old rows, then adds one row per membership of
     * the active account, or a single centred italic notice when there are none.
     */
    private fun onReloadCreatedByMembers() {
        mMembershipsContainer.removeAllViews()
        val account = Account.getActiveAccount()
        val organizationMemberships = Membership.getMembership(account)

        if (organizationMemberships.isEmpty()) {
            val emptyInfo = TextView(activity).apply {
                setText(R.string.empty_members_info)
                gravity = Gravity.CENTER
                setTypeface(null, Typeface.ITALIC)
            }
            mMembershipsContainer.addView(emptyInfo)
        } else {
            val it = organizationMemberships.iterator()
            while (it.hasNext()) {
                val membership = it.next()
                // A row starts checked when the member's remote ID is already in the working list.
                val view =
                    getCreatedByMembershipRowView(
                        membership,
                        createdMembers.contains(membership.userRemoteID)
                    )
                mMembershipsContainer.addView(view)
            }
        }
    }

    private fun getCreatedByMembershipRowView(
        membership: Membership,
        checked: Boolean
    ): View {
        // The row is inflated without a parent, and the caller attaches it with addView.
        val view = mLayoutInflater.inflate(R.layout.dialog_record_filter_checked_item, null)
        val userCheckBox = view.findViewById<CheckBox>(R.id.label)
        userCheckBox.text = String.format("%s, %s", membership.lastName, membership.firstName)
        userCheckBox.isChecked = checked
        // The listener is set after isChecked, so the starting state does not fire a change
        // callback.
        userCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onCreatedByMemberRowValueChanged(
                membership,
                isChecked
            )
        }
        return view
    }

    /**
     * Example: with createdMembers ["12"], checking ID 34 gives ["12", "34"], and then unchecking
     * 12 gives ["34"]. add does not check for duplicates, and remove drops only the first match.
     */
    private fun onCreatedByMemberRowValueChanged(membership: Membership, enabled: Boolean) {
        if (enabled) {
            createdMembers.add(membership.userRemoteID.toString())
        } else {
            createdMembers.remove(membership.userRemoteID.toString())
        }
    }

    /**
     * Works like the created-by reload but reads and fills updatedMembers.
     */
    private fun onReloadUpdatedByMembers() {
        mMembershipsContainer.removeAllViews()
        val account = Account.getActiveAccount()
        val organizationMemberships = Membership.getMembership(account)

        if (organizationMemberships.isEmpty()) {
            val emptyInfo = TextView(activity).apply {
                setText(R.string.empty_members_info)
                gravity = Gravity.CENTER
                setTypeface(null, Typeface.ITALIC)
            }
            mMembershipsContainer.addView(emptyInfo)
        } else {
            val it = organizationMemberships.iterator()
            while (it.hasNext()) {
                val membership = it.next()
                val view =
                    getUpdatedByMembershipRowView(
                        membership,
                        updatedMembers.contains(membership.userRemoteID)
                    )
                mMembershipsContainer.addView(view)
            }
        }
    }

    /**
     * Mirrors the created-by row builder but sends toggles to the updated-by list.
     */
    private fun getUpdatedByMembershipRowView(
        membership: Membership,
        checked: Boolean
    ): View {
        val view = mLayoutInflater.inflate(R.layout.dialog_record_filter_checked_item, null)
        val userCheckBox = view.findViewById<CheckBox>(R.id.label)
        userCheckBox.text = String.format("%s, %s", membership.lastName, membership.firstName)
        userCheckBox.isChecked = checked
        userCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onUpdatedByMemberRowValueChanged(
                membership,
                isChecked
            )
        }
        return view
    }

    /**
     * Uses the same add and remove rule as the created-by handler, applied to updatedMembers.
     */
    private fun onUpdatedByMemberRowValueChanged(membership: Membership, enabled: Boolean) {
        if (enabled) {
            updatedMembers.add(membership.userRemoteID.toString())
        } else {
            updatedMembers.remove(membership.userRemoteID.toString())
        }
    }

    /**
     * Receives the whole created-by ID list when Done or Reset is pressed.
     */
    interface OnCreatedByMemberFilterOptionsChangedListener {
        fun onCreatedByMemberRowValueChanged(members: ArrayList<String>)
    }

    /**
     * Receives the whole updated-by ID list when Done or Reset is pressed.
     */
    interface OnUpdatedByMemberFilterOptionsChangedListener {
        fun onUpdatedByMemberRowValueChanged(members: ArrayList<String>)
    }
}
