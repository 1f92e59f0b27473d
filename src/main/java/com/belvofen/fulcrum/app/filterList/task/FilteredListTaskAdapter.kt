/*
 * Turns FilteredListITAModel items into task cards for a RecyclerView. onCreateViewHolder always
 * inflates list_item_tasks into a MyViewTaskHolder, and onBindViewHolder hands the model at that
 * position to bindCard, which calls initView. initView fills the title, id, project, status and
 * due date, and sets which priority and assignee views are visible. It colors the priority, status
 * stroke and overdue date, loads the assignee avatar with Picasso, and makes a tap call the
 * listener's openRecordFilter. The list and listener given to the constructor serve every bind.
 */
package com.belvofen.fulcrum.app.filterList.task

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.util.DateUtils
import com.belvofen.fulcrum.util.RoundedTransformation
import com.squareup.picasso.Picasso

import java.util.Locale

/**
 * The listener may be null, and then tapping a card does nothing.
 */
class FilteredListTaskAdapter(
    private var filteredListModel: List<FilteredListITAModel>,
    private var listener: FilteredListTaskAdapterListener?
) :
    RecyclerView.Adapter<FilteredListTaskAdapter.BaseViewHolder>() {

    /**
     * viewType is ignored, so every row uses the same layout and holder class. attachToRoot is
     * false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater
            .inflate(R.layout.list_item_tasks, parent, false)
        return MyViewTaskHolder(view,listener)
    }

    override fun getItemCount(): Int {
       return filteredListModel.size
    }

    /**
     * Every bind runs initView again in full, so a recycled holder is redrawn from the new model.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindCard( filteredListModel[position])
    }

    /**
     * EMPTY is compared with priorityName to detect a task without a priority, and NO_PRIORITY is
     * the label shown in that case.
     */
    companion object{
        const val EMPTY = ""
        const val NO_PRIORITY = "No Priority"
    }

    /**
     * The holder keeps the view and listener it was created with. bindCard is its only public
     * entry, and it passes both into initView.
     */
    sealed class BaseViewHolder(private val view: View, private val listener: FilteredListTaskAdapterListener?) : RecyclerView.ViewHolder(view) {

        fun bindCard(filteredListModel: FilteredListITAModel) {
            initView(view, filteredListModel,listener)
        }

        protected abstract fun initView(
            rootView: View,
            filteredListModel: FilteredListITAModel,
            listener: FilteredListTaskAdapterListener?
        )
    }

    class MyViewTaskHolder(
        view: View,
        listener: FilteredListTaskAdapterListener?
    ) : BaseViewHolder(view,listener) {

        companion object {
            /**
             * Date pattern passed to DateUtils.getRelativeTimeTaskString when the due date is
             * formatted.
             */
            private const val TASK_DATE_FORMAT = "MMM dd, yyyy"
        }

        override fun initView(
            rootView: View,
            filteredListModel: FilteredListITAModel,
            listener: FilteredListTaskAdapterListener?
        ) {
            // For example, priorityName "High" gives "High Priority", and an empty name gives "No
            // Priority".
            val priority =
                if (filteredListModel.priority.priorityName == EMPTY)
                    NO_PRIORITY
                else
                    filteredListModel.priority.priorityName + " " + "Priority"

            val assignedId = filteredListModel.assigned

            // The member is looked up by the active account's rowID and the assigned id. An empty
            // assigned id is still looked up, and only null skips the lookup.
            val member = if(assignedId == null)
                null
            else
                Fulcrum.getInstance().appContainer.memberShipRepository.getMemberShipByIdMember(
                    Account.getActiveAccount().rowID.toString(),
                    assignedId
                )

            val taskDateView: TextView = rootView.findViewById(R.id.task_date_text_view)
            val filterDueDate = filteredListModel.dueDate
            // With no due date, the text is null and the view is hidden further down.
            val date: String? = if(filterDueDate != null)
                DateUtils.getRelativeTimeTaskString(filterDueDate, TASK_DATE_FORMAT)
            else
                null
            taskDateView.text = date
            rootView.findViewById<TextView>(R.id.task_title_text_view).text =
                filteredListModel.title
            // A task without an id yet shows the pending_id string instead.
            rootView.findViewById<TextView>(R.id.task_ID).text =
                filteredListModel.id ?: rootView.resources.getString(R.string.pending_id)
            rootView.findViewById<TextView>(R.id.task_project_text_view).text =
                filteredListModel.project
            // A known status shows its statusValue, and an unrecognized raw status is shown
            // exactly as it is.
            val status = TaskStatus.getTaskStatus(filteredListModel.status)?.statusValue ?: filteredListModel.status
            rootView.findViewById<TextView>(R.id.task_status_text_view).text = status

            val itemView = rootView.findViewById<CardView>(R.id.task_assigned_image)
            // The avatar card and its placeholder label are shown only for a non-null, non-empty
            // assigned id.
            itemView.visibility =
                if (assignedId != null && assignedId.isNotEmpty()) View.VISIBLE else View.GONE

            rootView.findViewById<TextView>(R.id.task_assigned_placeholder_text_view).visibility =
                if (assignedId != null && assignedId.isNotEmpty()) View.VISIBLE else View.GONE

            rootView.findViewById<TextView>(R.id.task_project_text_view).visibility =
                if ((filteredListModel.project?.isNotEmpty() == true)) View.VISIBLE else View.GONE

            taskDateView.visibility =
                if (filterDueDate?.isNotEmpty() == true) View.VISIBLE else View.GONE

            // With no priority, the icon is GONE but the priority text is INVISIBLE, so that text
            // still takes up its space while task_empty_text_view shows "No Priority". The else
            // branch sets all three views back, so a recycled card does not keep this layout.
            if (filteredListModel.priority.priorityName == EMPTY) {
                val itemPriorityImage: ImageView =
                    rootView.findViewById(R.id.task_priority_image_view)
                itemPriorityImage.visibility = View.GONE
                val itemPriorityText: TextView =
                    rootView.findViewById(R.id.task_priority_text_view)
                itemPriorityText.visibility = View.INVISIBLE
                val itemNoText: TextView = rootView.findViewById(R.id.task_empty_text_view)
                itemNoText.visibility = View.VISIBLE
                itemNoText.text = priority
            } else {
                val itemPriority: TextView = rootView.findViewById(R.id.task_priority_text_view)
                itemPriority.visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.task_priority_image_view).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.task_empty_text_view).visibility = View.GONE
                itemPriority.text = priority
                itemPriority.setTextColor(
                    ContextCompat.getColor(
                        rootView.context,
                        filteredListModel.priority.color
                    )
                )
            }

            // The stroke comes from the status color, and a status that TaskStatus does not know
            // gets white.
            rootView.findViewById<MaterialCardView>(R.id.status_card_view).setStrokeColor(
                ContextCompat.getColor(
                    rootView.context, TaskStatus.getTaskStatus(filteredListModel.status)?.color ?: R.color.white
                )
            )

            // The icon is tinted even when the priority block above has hidden it.
            rootView.findViewById<ImageView>(R.id.task_priority_image_view).setColorFilter(
                ContextCompat.getColor(
                    rootView.context,
                    filteredListModel.priority.color
                )
            )

            // A due date with a negative day difference is drawn in the high-priority color, and
            // any other date in the unselected-tab color. If getDayDifference returns null, it
            // counts as 0, which is not overdue.
            when {
                filterDueDate != null -> {
                    when {
                        (DateUtils.getDayDifference(DateUtils.getDate(filterDueDate)) ?: 0L) < 0 -> {
                            changeDateColor(R.color.task_priority_high,taskDateView)
                        }
                        else -> {
                            changeDateColor(R.color.color_tab_bar_unselected,taskDateView)
                        }
                    }
                }
            }

            // A tap passes the record id and form id to the listener.
            rootView.setOnClickListener {
                listener?.openRecordFilter(
                    filteredListModel.recordId,
                    filteredListModel.formId
                )
            }
            // When the active user is the assignee, the account's own image and userName are shown
            // instead of the member found above.
            if (Account.getActiveAccount().userID == filteredListModel.assigned) {
                Picasso.get()
                    .load(Account.getActiveAccount().imageSmallPath)
                    .transform(RoundedTransformation())
                    .into(rootView.findViewById<ImageView>(R.id.task_assigned_image_view))

                rootView.findViewById<TextView>(R.id.task_assigned_text_view).text =
                    (Account.getActiveAccount().userName)
            } else {
                // No matching member clears the avatar image and shows the "unassigned" string.
                when (member) {
                    null -> {
                        rootView.findViewById<ImageView>(R.id.task_assigned_image_view).setImageDrawable(null)
                        rootView.findViewById<TextView>(R.id.task_assigned_text_view).text =
                            rootView.resources.getString(R.string.unassigned)
                    }
                    else -> {
                        Picasso.get()
                            .load(member.imageUrl)
                            .transform(RoundedTransformation())
                            .into(rootView.findViewById<ImageView>(R.id.task_assigned_image_view))

                        // A null first or last name becomes empty, so a missing last name leaves a
                        // trailing space.
                        val nameString =
                            (member.firstName ?: EMPTY) + " " + (member.lastName ?: EMPTY)
                        rootView.findViewById<TextView>(R.id.task_assigned_text_view).text =
                            nameString
                    }
                }
            }

            // Issue lists change the placeholder label to the lowercased "created by" string and
            // swap the type icon for the warning drawable.
            if (filteredListModel.listType == FilteredListType.ISSUE_TYPE) {
                rootView.findViewById<TextView>(R.id.task_assigned_placeholder_text_view).text =
                    rootView
                        .context
                        .getString(R.string.member_created_by)
                        .toLowerCase(Locale.getDefault())
                val itemTypeImage: ImageView =
                    rootView.findViewById(R.id.task_type_image_view)
                itemTypeImage.setImageResource(R.drawable.warning)
            }

            // Runs after the issue branch and changes only visibility and text, so the warning
            // icon set above stays in place.
            setUpTaskTypeField(rootView, filteredListModel)

        }

            /**
             * The type icon and label are both shown only when the task type string is non-empty.
             */
            private fun setUpTaskTypeField(
                rootView: View,
                filteredListModel: FilteredListITAModel
            ) {
                val taskType = filteredListModel.type
                val itemTypeImage: ImageView = rootView.findViewById(R.id.task_type_image_view)
                itemTypeImage.visibility =
                    if (taskType.isNotEmpty()) View.VISIBLE else View.GONE
                val itemType: TextView = rootView.findViewById(R.id.task_type_text_view)
                itemType.visibility =
                    if (taskType.isNotEmpty()) View.VISIBLE else View.GONE
                itemType.text = taskType
            }

        /**
         * color is a resource id, and it is resolved to a color value through the TextView's
         * context.
         */
        private fun changeDateColor(color:Int, text: TextView){
            text.setTextColor(ContextCompat.getColor(text.context, color))
        }
    }
}
