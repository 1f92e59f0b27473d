/*
 * Inflates a single text field and fills it from an UngroupedKeyModel, enabling it only when the
 * model is editable. An empty key is shown as the pending_id string resource instead.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvofen.fulcrum.R

class UngroupedKey(
    context: Context,
    ungroupedTitleModel: UngroupedKeyModel
): ConstraintLayout(context) {

    private lateinit var editText: AppCompatEditText

    init {
        inflate(context, R.layout.ungrouped_key, this)
        editText = findViewById(R.id.editTextView)
        var text = ungroupedTitleModel.text
        // Only a zero-length text is replaced; whitespace-only text is kept as it is.
        if (text.isEmpty()) text = context.getString(R.string.pending_id)
        editText.setText(text)
        editText.isEnabled = ungroupedTitleModel.isEditable
    }
}
