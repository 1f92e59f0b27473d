/*
 * Builds a form section from a SmallBatchSectionViewModel by inflating the layout, optionally
 * showing a title, and adding the model's prebuilt views to one of two containers. Editable
 * sections uppercase the title and honor showSpace. Read-only sections show the resolution
 * divider, restyle the title and paint the resolution container with colorSpace. The model is read
 * only once, during construction.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.belvofen.fulcrum.R
import java.util.Locale

/**
 * Small batch section for different form sections.
 *
 * @param smallBatchSectionViewModel Small batch section visual state.
 */
class SmallBatchSection(
        context: Context,
        smallBatchSectionViewModel: SmallBatchSectionViewModel
) : ConstraintLayout(context) {

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the layout must
     * be inflated here, before the findViewById fields below run, or those lookups fail.
     */
    init {
        inflate(context, R.layout.small_batch_section_desing_system, this)
    }

    private val fieldContainer: LinearLayout = findViewById(R.id.field_container)
    private val fieldContainerWithSpace: LinearLayout = findViewById(R.id.field_container_with_space)
    private val titleTextView: TextView = findViewById(R.id.title_text_view)
    private val resolutionContainer: ConstraintLayout = findViewById(R.id.resolution_container)
    private val dividerResolutionView: View = findViewById(R.id.divider_resolution_view)

    /**
     * This must run after the view fields above have been assigned.
     */
    init {
        setFormViews(smallBatchSectionViewModel)
    }

    private fun setFormViews(viewModel: SmallBatchSectionViewModel) {
        titleTextView.isVisible = viewModel.showTitle
        // Uppercasing uses Locale.ROOT, so the result does not change with the device language.
        titleTextView.text = if (viewModel.isEditable) viewModel.title.uppercase(Locale.ROOT) else viewModel.title
        dividerResolutionView.isVisible = !viewModel.isEditable
        if (!viewModel.isEditable) setupResolutionDividerView(viewModel.colorSpace)
        val layout = if (viewModel.showSpace) fieldContainerWithSpace else fieldContainer

        // Read-only sections always use fieldContainer and ignore showSpace. A view that already
        // has a parent makes addView throw IllegalStateException.
        viewModel.elements.forEach { view ->
            if (!viewModel.isEditable) {
                fieldContainer.addView(view)
            } else {
                layout.addView(view)
            }
        }
    }

    /**
     * A null colorSpace falls back to white. The title is resized to the height_16 dimension in
     * pixels, set to black Roboto, and has its letter spacing reset to 0.
     */
    private fun setupResolutionDividerView(colorSpace: Int?) {
        with(titleTextView) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.height_16))
            typeface = Typeface.create(FONT_ROBOTO, Typeface.NORMAL)
        }
        resolutionContainer.setBackgroundColor(colorSpace ?: Color.WHITE)
        titleTextView.setTextColor(Color.BLACK)
        titleTextView.letterSpacing = SIZE_LETTER_SPACING
    }

    companion object {
        const val SIZE_LETTER_SPACING = 0f
        const val FONT_ROBOTO = "roboto"
    }
}
