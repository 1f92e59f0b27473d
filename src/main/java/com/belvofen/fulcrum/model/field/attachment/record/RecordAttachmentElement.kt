/*
 * Form element of type AttachmentField that acts as a container with no children: getElements
 * returns a new empty list and getElement returns null for any key. It is built either from a
 * parent and a JSON map or from a Parcel, and Element does all the parceling.
 */
package com.belvofen.fulcrum.model.field.attachment.record

import android.os.Parcel
import android.os.Parcelable

import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.ElementContainer

class RecordAttachmentElement : Element, ElementContainer {

    override fun getElements(): java.util.ArrayList<Element> = arrayListOf()

    override fun getType(): String = "AttachmentField"

    constructor(parent: Element?, json: Map<*, *>) : super(parent, json)

    override fun getElement(key: String): Element? = null

    private constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    /**
     * Android's Parcelable machinery looks up this companion, named CREATOR, to rebuild instances
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RecordAttachmentElement> {
        override fun createFromParcel(parcel: Parcel) = RecordAttachmentElement(parcel)

        override fun newArray(size: Int): Array<RecordAttachmentElement?> {
            return arrayOfNulls(size)
        }
    }
}
