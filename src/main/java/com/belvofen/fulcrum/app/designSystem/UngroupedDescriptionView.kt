/*
 * Shows a description that collapses to four lines with a "more" button when it runs longer, and
 * can be expanded and collapsed again. init binds the views and then calls setupItem, which wires
 * a layout listener and two click handlers. All three go through setupMoreButton, which sets both
 * buttons' visibility, the line count and the shared expand flag.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvofen.fulcrum.R

class UngroupedDescriptionView(
    context: Context,
    private val elementViewModel: UngroupedDescriptionViewModel
) : ConstraintLayout(context) {

    /**
     * Set to true after "more" is tapped, so that later layout passes do not collapse the text
     * again.
     */
    private var expand = false
    private lateinit var descriptionTextView: TextView
    private lateinit var showLessButton: TextView
    private lateinit var moreButton: TextView

    init {
        inflate(context, R.layout.ungrouped_description, this)
        descriptionTextView = findViewById(R.id.description_text_view)
        showLessButton = findViewById(R.id.show_less_button)
        moreButton = findViewById(R.id.more_button)
        setupItem()
    }

    private fun setupItem() {

        descriptionTextView.text = elementViewModel.description
        descriptionTextView.isEnabled = elementViewModel.isEditable

        // lineCount is only known after layout, so the check runs on every layout pass. For
        // example, a six-line text collapses to four lines with "more" shown, and a three-line
        // text hides "more".
        descriptionTextView.viewTreeObserver.addOnGlobalLayoutListener {
            if (descriptionTextView.lineCount > LINE_SIZE_4 && !expand) {
                setupMoreButton(View.VISIBLE, View.GONE, LINE_SIZE_4, false)

            } else {
                moreButton.visibility = View.INVISIBLE
            }
        }

        moreButton.setOnClickListener {
            setupMoreButton(View.INVISIBLE, View.VISIBLE, descriptionTextView.lineCount, true)
        }

        showLessButton.setOnClickListener {
            setupMoreButton(View.VISIBLE, View.GONE,  LINE_SIZE_4,false)
        }
    }

    private fun setupMoreButton(isVisibleMore: Int, isVisibleShowLess: Int, sizeLine:Int, isExpanded:Boolean) {

        moreButton.visibility = isVisibleMore
        showLessButton.visibility = isVisibleShowLess
        // setLines fixes both the minimum and the maximum line count, so the view takes exactly
        // this many lines' height.
        descriptionTextView.setLines(sizeLine)
        expand = isExpanded
    }

    companion object {
        const val LINE_SIZE_4 = 4

    }

}
