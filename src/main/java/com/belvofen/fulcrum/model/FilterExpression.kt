/*
 * Holds one filter condition: a field and key, an operator with its display label, and parallel
 * lists of values and value labels. It can be written to and read from a Parcel, built from a
 * parsed map, reset in place or copied. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them, key before field, or the values land in the wrong properties.
 */
package com.belvofen.fulcrum.model

import android.os.Parcel
import android.os.Parcelable
import com.belvofen.fulcrum.data.KParcelable
import com.belvofen.fulcrum.data.parcelableCreator
import com.belvofen.fulcrum.util.JSONUtils

data class FilterExpression(
    var field: String = "",
    var key: String = "",
    var operator: String = "",
    var operatorLabel: String = "",
    var value: ArrayList<String> = arrayListOf(),
    var valueLabel: ArrayList<String> = arrayListOf()
) : KParcelable {

    /**
     * A null string read from the Parcel becomes the text "null" through toString, not an empty
     * string.
     */
    private constructor(parcel: Parcel) : this() {
        key = parcel.readString().toString()
        field = parcel.readString().toString()
        operator = parcel.readString().toString()
        operatorLabel = parcel.readString().toString()
        value = arrayListOf<String>().also { parcel.readList(it as MutableList<Any?>, String::class.java.classLoader) }
        valueLabel = arrayListOf<String>().also { parcel.readList(it as MutableList<Any?>, String::class.java.classLoader) }
    }

    /**
     * Lists are emptied in place, so a list shared with another holder is emptied too.
     */
    fun clear() {
        field = ""
        key = ""
        operator = ""
        operatorLabel = ""
        value.clear()
        valueLabel.clear()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(field)
        parcel.writeString(operator)
        parcel.writeString(operatorLabel)
        parcel.writeList(value as MutableList<Any?>)
        parcel.writeList(valueLabel as MutableList<Any?>)
    }

    companion object {
        /**
         * CREATOR rebuilds instances through the private Parcel constructor.
         */
        @JvmField val CREATOR: Parcelable.Creator<FilterExpression> = parcelableCreator(::FilterExpression)

        /**
         * Each list element is turned into its string form, so a number 3 becomes "3"; a null list
         * from JSONUtils throws at the !! operator.
         */
        fun fromMap(values: Map<String, Any>) = FilterExpression().apply {
            key = JSONUtils.getString(values, "key")
            field = JSONUtils.getString(values, "field")
            operator = JSONUtils.getString(values, "operator")
            operatorLabel = JSONUtils.getString(values, "operatorLabel")
            value = JSONUtils.getArrayList<Any>(values, "value")!!.fold(arrayListOf()) { acc, i ->
                acc += i.toString()
                return@fold acc
            }
            valueLabel = JSONUtils.getArrayList<Any>(values, "valueLabel")!!.fold(arrayListOf()) { acc, i ->
                acc += i.toString()
                return@fold acc
            }
        }

        /**
         * List contents are copied into the clone's own new lists, so later changes to one
         * expression's lists leave the other's unchanged.
         */
        fun cloneFilterExpression(expression: FilterExpression): FilterExpression {
            val clone = FilterExpression()
            clone.key = expression.key
            clone.field = expression.field
            clone.operator = expression.operator
            clone.operatorLabel = expression.operatorLabel
            clone.value.addAll(expression.value)
            clone.valueLabel.addAll(expression.valueLabel)
            return clone
        }
    }
}
