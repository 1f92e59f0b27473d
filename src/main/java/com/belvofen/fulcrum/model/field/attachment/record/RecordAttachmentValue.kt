/*
 * Wraps a list of record attachment items as a form value. The constructor turns each map in the
 * incoming JSON list into an item, and the FormValue methods answer from that list. Count
 * comparisons, length, display text and multiple values use the number of items or their IDs, and
 * search text uses their names. toJSON writes the items back as maps, while text comparisons
 * answer false and there is no column value.
 */
package com.belvofen.fulcrum.model.field.attachment.record

import android.text.TextUtils
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.MultipleValueItem
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.util.JSONUtils

class RecordAttachmentValue @JvmOverloads constructor(private var recordElement: RecordAttachmentElement, json: List<*>? = null): FormValue {

    var items = ArrayList<RecordAttachmentItemValue>()

    init {
        if (json != null && json.isNotEmpty()) {
            for (i in json.indices) {
                // Entries that JSONUtils does not return as a map are skipped, so there can be
                // fewer items than JSON entries.
                val attributes = JSONUtils.getHashMap(json, i)
                if (attributes != null) {
                    items.add(RecordAttachmentItemValue(attributes))
                }
            }
        }
    }

    override fun getElement(): Element {
        return recordElement
    }

    override fun contains(testValue: String?): Boolean {
        return false
    }

    override fun isEqualForConditions(testValue: String?): Boolean {
        return false
    }

    override fun isGreaterThan(testValue: String?): Boolean {
        try {
            val itemsSize = items.size
            // A null test value counts as 0.0, and text that is not a number throws
            // NumberFormatException and ends in false. Example: with 3 items, "2" gives true and
            // "abc" gives false.
            val testDouble = testValue?.toDouble() ?: 0.0
            return itemsSize > testDouble
        } catch (exception: NumberFormatException) {}
        return false
    }

    override fun isLessThan(testValue: String?): Boolean {
        try {
            val itemsSize = items.size
            // Parsing works as in isGreaterThan. With 0 items a null test value gives false, since
            // 0 < 0.0 fails.
            val testDouble = testValue?.toDouble() ?: 0.0
            return itemsSize < testDouble
        } catch (exception: NumberFormatException) {}
        return false
    }

    override fun length(): Int {
        return items.size
    }

    override fun startsWith(testValue: String?): Boolean {
        return false
    }

    override fun getColumnValue(): Any? {
        return null
    }

    override fun getMultipleValues(): ArrayList<MultipleValueItem> {
        val multipleValueItems = ArrayList<MultipleValueItem>()

        for (item in items) {
            val id = item.attachmentID
            val multipleValueItem = MultipleValueItem(getElement(), id)
            multipleValueItems.add(multipleValueItem)
        }

        return multipleValueItems
    }

    override fun getSearchableValue(): String? {
        // No items gives null, while items whose names are all empty give an empty string.
        if (items.isEmpty()) {
            return null
        }

        val names = ArrayList<String>()
        for (itemValue in items) {
            val name = itemValue.name
            if (!TextUtils.isEmpty(name)) {
                names.add(name)
            }
        }

        return TextUtils.join(" ", names)
    }

    override fun getDisplayValue(): String {
        // Only exactly one item uses the singular, so 0 items reads "0 Items".
        return if (items.size == 1) {
            "1 Item"
        } else {
            String.format("%d Items", items.size)
        }
    }


    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun toJSON(): Any? {
        // An empty list serializes as null rather than an empty array.
        val value = if (this.isEmpty()) {
            null
        } else {
            val json = ArrayList<HashMap<String, String>>()
            for (itemValue in items) {
                json.add(itemValue.toJSON())
            }
            json
        }

        return value
    }

    fun addAttachments(recordAttachmentItems: ArrayList<RecordAttachmentItemValue>) {
        // Replaces the list with the given one itself, so later changes to that list show up here.
        items = recordAttachmentItems
    }

    fun remove(recordAttachmentItemValue: RecordAttachmentItemValue) {
        items.remove(recordAttachmentItemValue)
    }
}
