/*
 * Defines the checkbox field element. It reports the type "CheckboxField", acts as a container
 * with no children, and keeps the base Element's parceling.
 */
package com.belvofen.fulcrum.model.field.checkbox

import android.os.Parcel
import android.os.Parcelable
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.ElementContainer

open class CheckboxElement : Element, ElementContainer {
    /**
     * Returns a fresh empty list on each call, and getElement returns null for any key.
     */
    override fun getElements(): ArrayList<Element> {
        return ArrayList()
    }

    override fun getElement(key: String?): Element? {
        return null
    }

    override fun getType(): String? {
        return "CheckboxField"
    }

    constructor(parent: Element?, json: Map<*, *>?) : super(parent, json) {}

    private constructor(parcel: Parcel?) : super(parcel) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable creator that rebuilds an element through the private Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CheckboxElement> {
        override fun createFromParcel(parcel: Parcel): CheckboxElement {
            return CheckboxElement(parcel)
        }

        override fun newArray(size: Int): Array<CheckboxElement?> {
            return arrayOfNulls(size)
        }
    }
}
