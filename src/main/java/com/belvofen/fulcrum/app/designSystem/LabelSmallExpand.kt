/*
 * Builds an expandable row with a title, an optional line1 and a description, toggled by a pair of
 * expand and collapse buttons. Child views are looked up by id on every access instead of being
 * cached. setupItem runs once after inflation to fill the text and wire the buttons. Each toggle
 * goes through setUpExpand, which sets the visibility of six views, clears the activity's focused
 * view and hides the keyboard.
 */
package com.belvofen.fulcrum.app.designSystem

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.hideKeyboard
import android.widget.TextView

@SuppressLint("CustomViewStyleable")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LabelSmallExpand @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    private val elementViewModel: LabelSmallExpandModel
) :
    ConstraintLayout(context) {

    private val title_text_view get() = findViewById<TextView>(R.id.title_text_view)
    private val description_text_view get() = findViewById<TextView>(R.id.description_text_view)
    private val line1_text_view get() = findViewById<TextView>(R.id.line1_text_view)
    private val expand_button get() = findViewById<View>(R.id.expand_button)
    private val collapse_button get() = findViewById<View>(R.id.collapse_button)
    private val expand_image_view get() = findViewById<View>(R.id.expand_image_view)
    private val collapse_image_view get() = findViewById<View>(R.id.collapse_image_view)
    private val address_container get() = findViewById<View>(R.id.address_container)

    init {
        View.inflate(context, R.layout.label_small_expand, this)
        setupItem()
    }

    private fun setupItem() {
        // Visibility arguments: 0 = VISIBLE, 4 = INVISIBLE, 8 = GONE
        if (elementViewModel.showExpanded)
            // With showExpanded true, the row starts expanded: the description is invisible, the
            // expand controls are gone, and the collapse controls and address container are
            // visible. Otherwise the layout's own visibility stands.
            setUpExpand(4, 8, 0, 0)

        this.title_text_view.text = elementViewModel.title
        this.description_text_view.text = elementViewModel.description
        this.line1_text_view.text = elementViewModel.line1
        this.title_text_view.isEnabled = elementViewModel.isEditable
        this.expand_button.setOnClickListener {
            setUpExpand(4, 8, 0, 0)
        }
        this.collapse_button.setOnClickListener {
            // Collapsed state: the description and expand controls are visible, while the collapse
            // controls and address container are gone.
            setUpExpand(0, 0, 8, 8)
        }

        this.line1_text_view.isGone = elementViewModel.line1 == EMPTY
    }

    private fun setUpExpand(
        isVisibleAddress: Int,
        isVisibleExpand: Int,
        isVisibleCollapse: Int,
        isVisibleContainerAddress: Int
    ) {
        description_text_view.visibility = isVisibleAddress
        expand_image_view.visibility = isVisibleExpand
        collapse_image_view.visibility = isVisibleCollapse
        expand_button.visibility = isVisibleExpand
        collapse_button.visibility = isVisibleCollapse
        address_container.visibility = isVisibleContainerAddress
        (context as Activity).currentFocus?.clearFocus()
        hideKeyboard(this)
    }

    companion object {
        const val EMPTY = ""

    }
}
