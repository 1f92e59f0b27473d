/*
 * Renders a titled multi-line text field that collapses long text to four lines behind a more /
 * show-less toggle and reports every edit through the model's onAction callback. A global layout
 * listener decides after each layout whether the more button is needed. The expand flag records
 * whether the text is open, so the listener does not collapse it again. Focusing the field removes
 * that listener and expands the text to its full line count. The title switches from the faded
 * color to the full color once the field holds text or gains focus.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.views.ClearFocusEditText

/**
 * Text input component.
 *
 * @param model Text input model visual state.
 */
class TextInput(context: Context, private val model: TextInputModel) : ConstraintLayout(context) {

    /**
     * This inflate must come before the findViewById fields below, because Kotlin initializes them
     * in declaration order.
     */
    init {
        inflate(context, R.layout.text_input, this)
    }

    private val descriptionTextView: ClearFocusEditText = findViewById(R.id.description_text_view)
    private val showLessButton: TextView = findViewById(R.id.show_less_button)
    private val moreButton: TextView = findViewById(R.id.more_button)
    private val titleTextView: TextView = findViewById(R.id.title_text_view)
    private val container: ConstraintLayout = findViewById(R.id.container)
    private val containerLayout: ConstraintLayout = findViewById(R.id.containerLayout)
    private var expand = false

    init {
        setupItem()
    }

    private fun setupItem() {
        titleTextView.text = model.title
        titleTextView.visibility = if (model.showTitle) VISIBLE else GONE
        descriptionTextView.setText(model.text)
        descriptionTextView.isEnabled = model.isEditable
        descriptionTextView.hint = if (model.showTitle) "" else model.title
        setTitleColor(model.text.isNotEmpty())

        /*
         * This event obligates the view to load the extended text
         */
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // lineCount is only known after layout. With 6 lines and expand false, the field is
            // cut to 4 lines and more is shown. With 3 lines, or once expanded, more is hidden
            // with INVISIBLE, so it keeps its space.
            if (descriptionTextView.lineCount > LINE_SIZE_4 && !expand) {
                setupMoreButton(VISIBLE, GONE, LINE_SIZE_4, isExpanded = false)
            } else {
                moreButton.visibility = INVISIBLE
            }
        }

        descriptionTextView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The listener is never added back, so after the first focus, later layouts no
                // longer collapse the text.
                descriptionTextView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                setupMoreButton(INVISIBLE, GONE, descriptionTextView.lineCount, isExpanded = true)
                setTitleColor(true)
            }
        }

        container.setOnClickListener {
            if (model.isEditable) {
                descriptionTextView.requestFocus()
                showKeyboard()
            }
        }

        descriptionTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The watcher is added after the initial setText, so the starting text is not
                // echoed to onAction. Each later edit passes the whole current text.
                model.onAction?.invoke(descriptionTextView.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                descriptionTextView.setLines(descriptionTextView.lineCount)
            }
        })

        // Registered last. It fires on every layout until focus removes it.
        descriptionTextView.viewTreeObserver.addOnGlobalLayoutListener(listener)

        moreButton.setOnClickListener {
            // Setting expand to true makes the layout listener stop collapsing the text until
            // show-less resets it.
            setupMoreButton(INVISIBLE, VISIBLE, descriptionTextView.lineCount, isExpanded = true)
        }

        showLessButton.setOnClickListener {
            setupMoreButton(VISIBLE, GONE, LINE_SIZE_4, isExpanded = false)
        }

        if (model.isIssueState) {
            // The minimum height is in pixels and is not scaled for screen density.
            container.minHeight = 350
            containerLayout.minHeight = 350
        }
    }

    private fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(descriptionTextView, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun setupMoreButton(
            isVisibleMore: Int,
            isVisibleShowLess: Int,
            sizeLine: Int,
            isExpanded: Boolean
    ) {
        moreButton.visibility = isVisibleMore
        showLessButton.visibility = isVisibleShowLess
        // setLines fixes the field's height to exactly sizeLine lines.
        descriptionTextView.setLines(sizeLine)
        expand = isExpanded
    }

    private fun setTitleColor(enabled: Boolean) {
        val color = if (enabled) R.color.black_color_toolbar_title else R.color.black_38_opacity
        titleTextView.setTextColor(ContextCompat.getColor(context, color))
    }

    companion object {
        const val LINE_SIZE_4 = 4
    }
}
