/*
 * Shows an empty-state panel for lists. It inflates a layout, looks up its image, top title,
 * title, body and button, and fills them from an EmptyStateViewInformation. Callers either pass
 * that information to setData directly or pick a preset through one of the two by overloads, which
 * map a list type to a preset and then call setData. The button's click listener and enabled state
 * are set through their own methods, and setData leaves both as they are.
 */
package com.belvofen.fulcrum.app.filterList.task

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.EmptyStateViewInformation
import com.belvofen.fulcrum.app.filterList.FilteredListType

class FilteredListEmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ConstraintLayout(context, attrs) {

    var emptyStateImage: ImageView
    var emptyStateTitle: TextView
    var emptyStateBody: TextView
    var emptyCreateButton: Button
    var emptyStateTopTitle: TextView

    /**
     * Inflating with this view as the root attaches the layout's children to it, so the
     * findViewById lookups below can find them; because every field is assigned here, none needs
     * an initializer.
     */
    init {
        inflate(context, R.layout.filtered_list_view_empty, this)

        emptyStateImage = this.findViewById(R.id.empty_state_image_view)
        emptyStateTitle = this.findViewById(R.id.empty_title_text_view)
        emptyStateBody = this.findViewById(R.id.empty_body_text_view)
        emptyCreateButton = this.findViewById(R.id.empty_state_button)
        emptyStateTopTitle = this.findViewById(R.id.empty_top_title_text_view)
    }

    /**
     * Each optional text is set only when its resource id is non-null, and its view is hidden
     * otherwise, so a null field leaves the earlier text in place but invisible. The image is set
     * on every call.
     */
    fun setData(information: EmptyStateViewInformation) {
        information.title?.let { emptyStateTitle.text = resources.getString(it) }
        information.body?.let { emptyStateBody.text = resources.getString(it) }
        emptyStateImage.setImageResource(information.image)
        information.buttonText?.let { emptyCreateButton.text = resources.getString(it) }
        information.topTitle?.let { emptyStateTopTitle.text = resources.getString(it) }

        emptyCreateButton.isVisible = information.buttonText != null
        emptyStateTitle.isVisible = information.title != null
        emptyStateBody.isVisible = information.body != null
        emptyStateTopTitle.isVisible = information.topTitle != null

        // Without an arrow, the button's compound drawables are cleared and it gets margin_24
        // horizontal padding with zero vertical padding; when showArrow is true, the drawables and
        // padding keep whatever values they already had.
        if (!information.showArrow) {
            emptyCreateButton.setCompoundDrawables(null, null, null, null)
            emptyCreateButton.setPadding(
                context.resources.getDimension(R.dimen.margin_24).toInt(),
                0,
                context.resources.getDimension(R.dimen.margin_24).toInt(), 0,
            )
        }

        // adjustment of margins depending on whether top title and title are provided
        emptyStateImage.layoutParams = (emptyStateImage.layoutParams as LayoutParams).apply { setMargins(0, if (information.topTitle == null) 0 else context.resources.getDimension(R.dimen.margin_32).toInt(), 0, 0) }
        // The body's top margin is margin_32 when the title is hidden and margin_16 when it is
        // shown. Both casts resolve to ConstraintLayout.LayoutParams, which these children carry
        // because this ConstraintLayout lays them out.
        emptyStateBody.layoutParams = (emptyStateBody.layoutParams as LayoutParams).apply { setMargins(0, if (information.title == null) context.resources.getDimension(R.dimen.margin_32).toInt() else context.resources.getDimension(R.dimen.margin_16).toInt(), 0, 0) }


    }

    /**
     * Replaces any earlier listener on the button. A user can only trigger it while setData has
     * left the button visible and the enable and disable methods have left it enabled.
     */
    fun onEmptyButtonTapped(onClickListener: OnClickListener) {
        emptyCreateButton.setOnClickListener(onClickListener)
    }

    fun disableEmptyCreateButton() {
        emptyCreateButton.isEnabled = false
    }

    fun enableEmptyCreateButton() {
        emptyCreateButton.isEnabled = true
    }

    /**
     * Maps a filtered list type to its preset. Any type without its own branch reaches else and
     * leaves the view showing whatever data it was given before.
     */
    fun by (filteredType: FilteredListType) {
        when(filteredType) {
            FilteredListType.ISSUE_FILTER -> {
                setData(EmptyStateViewInformation.issues)
            }
            FilteredListType.TASK_FILTER -> {
                setData(EmptyStateViewInformation.tasks)
            }
            FilteredListType.DRAFT_FILTER -> {
                setData(EmptyStateViewInformation.draft)
            }
            FilteredListType.UNSYNCED_FILTER -> {
                setData(EmptyStateViewInformation.unsync)
            }
            FilteredListType.RECORDS_APPS -> {
                setData(EmptyStateViewInformation.recordsApps)
            }

            else -> Unit
        }
    }

    /**
     * Maps an empty-result case such as an empty search, apps, downloads or favorites to its
     * preset. Any unmatched value leaves the current content unchanged.
     */
    fun by (type: ListEmptyType) {
        when(type) {
            ListEmptyType.ISSUE_FILTER_EMPTY -> {
                setData(EmptyStateViewInformation.issuesFilter)
            }
            ListEmptyType.TASK_FILTER_EMPTY -> {
                setData(EmptyStateViewInformation.tasksFilter)
            }
            ListEmptyType.EMPTY_SEARCH -> {
                setData(EmptyStateViewInformation.emptySearch)
            }
            ListEmptyType.EMPTY_APPS -> {
                setData(EmptyStateViewInformation.emptyApps)
            }
            ListEmptyType.EMPTY_DOWNLOAD -> {
                setData(EmptyStateViewInformation.emptyDownload)
            }
            ListEmptyType.EMPTY_FAVORITES -> {
                setData(EmptyStateViewInformation.emptyFavorites)
            }
            else -> Unit
        }
    }

}
