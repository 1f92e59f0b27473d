/*
 * Builds a title field whose hint is the model label, with a red asterisk added while the field is
 * required and its starting text is empty. init inflates the layout, then sets the text, enabled
 * state and starting hint. It then attaches a TextWatcher that passes the field's current text to
 * the model's onAction after each change. getHintWithAsterisk builds the marked hint from the
 * label.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.belvofen.fulcrum.R

class UngroupedTitle(
    context: Context,
    ungroupedTitleModel: UngroupedTitleModel
) : ConstraintLayout(context) {

    lateinit var editText: AppCompatEditText

    init {
        inflate(context, R.layout.ungrouped_title, this)
        editText = findViewById(R.id.editTextView)
        editText.setText(ungroupedTitleModel.text)
        editText.isEnabled = ungroupedTitleModel.isEditable
        // For example, with isRequired true, label "Name" and empty text, the hint reads "Name *";
        // any other case uses the plain label.
        editText.hint =
            if (ungroupedTitleModel.isRequired && ungroupedTitleModel.text.isEmpty()) getHintWithAsterisk(
                ungroupedTitleModel.label
            )
            else ungroupedTitleModel.label
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val newHint =
                    if (ungroupedTitleModel.isRequired && s.toString().isEmpty()) getHintWithAsterisk(
                        ungroupedTitleModel.label
                    )
                    else ungroupedTitleModel.label

                // Sends the whole field text rather than the changed range; with no callback set,
                // the ?. call reports nothing.
                ungroupedTitleModel.onAction?.invoke(editText.text.toString())

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun getHintWithAsterisk(hint: String): SpannableStringBuilder {
        val color = ContextCompat.getColor(context, R.color.red_color_picker)
        val ssb = SpannableStringBuilder()
        ssb.append(hint)
        // start marks where the suffix begins, so only " *" gets the colour: for label "Name",
        // start is 4 and end is 6. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // from taking the colour.
        val start = ssb.length
        ssb.append(" *")
        val end = ssb.length
        ssb.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
