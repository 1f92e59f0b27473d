/*
 * Shows an item-count label for a record attachment element and reports taps to an optional
 * listener. setValue does all the wiring. It looks up the label, shows the value's display text
 * when the value is a RecordAttachmentValue and the zero-item plural otherwise, and installs a
 * click handler that passes the element on.
 */
package com.belvofen.fulcrum.view.media.record

import android.content.Context
import android.widget.TextView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentElement
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentValue
import com.belvofen.fulcrum.view.ElementView

class RecordAttachmentElementView(context: Context, recordAttachmentElement: RecordAttachmentElement, viewOnly: Boolean) :
    ElementView<RecordAttachmentElement>(context, recordAttachmentElement, viewOnly) {
        private var mItemCountLabel: TextView? = null
        private var mNoItems: String? = null
        private var listener: RecordAttachmentElementViewListener? = null

        override fun getElementViewLayout(): Int {
            return R.layout.view_record_attachment_element
        }

        fun setRecordAttachmentElementViewListener(listener: RecordAttachmentElementViewListener) {
            this.listener = listener
        }

        override fun setValue(value: FormValue?) {
            mItemCountLabel = findViewById(R.id.item_count_label)
            // Quantity 0 both picks the plural form and fills the format argument, giving the
            // empty-count text.
            mNoItems = resources.getQuantityString(R.plurals.item_count, 0, 0)
            mItemCountLabel?.text = mNoItems
            // The listener is read when the click happens, so a listener set after setValue still
            // receives it.
            setOnClickListener { v ->
                listener?.let {
                    it.recordAttachmenElementViewSelected(element)
                }
            }
            if (value is RecordAttachmentValue) {
                mItemCountLabel?.text = value.displayValue
            } else {
                mItemCountLabel?.text = mNoItems
            }
    }

    interface RecordAttachmentElementViewListener {
        fun recordAttachmenElementViewSelected(element: RecordAttachmentElement)
    }
}
