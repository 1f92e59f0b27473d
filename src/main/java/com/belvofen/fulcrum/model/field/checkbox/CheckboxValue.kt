/*
 * Holds a checkbox field's boolean state as a form value. Each FormValue query gives a fixed
 * answer: conditions compare false, length is 0, text is empty, it never reports empty, and toJSON
 * returns null. Only getValue exposes the state.
 */
package com.belvofen.fulcrum.model.field.checkbox

import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.MultipleValueItem
import com.belvofen.fulcrum.model.field.Element

class CheckboxValue(element: CheckboxElement,
                    value: Boolean): FormValue {

    /**
     * Nullable even though the constructor takes a non-null Boolean, so it can be set to null
     * later.
     */
    var value: Boolean? = value
    var element: CheckboxElement = element

    override fun getElement(): Element = element

    override fun contains(testValue: String?): Boolean {
        return false
    }

    override fun isEqualForConditions(testValue: String?): Boolean {
        return false
    }

    override fun isGreaterThan(testValue: String?): Boolean {
        return false
    }

    override fun isLessThan(testValue: String?): Boolean {
        return false
    }

    override fun length(): Int {
        return 0
    }

    override fun startsWith(testValue: String?): Boolean {
        return false
    }

    override fun getColumnValue(): Any? {
        return null
    }

    override fun getMultipleValues(): ArrayList<MultipleValueItem> {
        return ArrayList()
    }

    override fun getSearchableValue(): String? {
        return ""
    }

    override fun getDisplayValue(): String {
        return ""
    }

    override fun isEmpty(): Boolean {
        // Reports non-empty even when the value is false or null.
        return false
    }

    override fun toJSON(): Any? {
        return null
    }

    // True only when the stored value is explicitly true
    fun getValue(): Boolean {
        return value == true
    }
}
