/*
 * Defines the dynamic field element, typed "DynamicField". It reports no children of its own; the
 * child elements built for it live in DynamicValue instead.
 */
package com.belvofen.fulcrum.model.field.dynamic

import android.os.Parcel
import android.os.Parcelable
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.ElementContainer

open class DynamicElement : Element, ElementContainer {

    constructor(parent: Element?, json: Map<*, *>?) : super(parent, json)


    /**
     * Returns an empty list here, and getElement returns null for every key.
     */
    override fun getElements(): ArrayList<Element> {
        return ArrayList()
    }

    override fun getType(): String? {
        return "DynamicField"
    }

    override fun getElement(key: String?): Element? {
        return null
    }

    private constructor(parcel: Parcel?) : super(parcel) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable creator using the private Parcel constructor, which only delegates to Element.
     */
    companion object CREATOR : Parcelable.Creator<DynamicElement> {
        override fun createFromParcel(parcel: Parcel): DynamicElement {
            return DynamicElement(parcel)
        }

        override fun newArray(size: Int): Array<DynamicElement?> {
            return arrayOfNulls(size)
        }
    }

}
