/*
 * A textual element that reports its type as "ProjectElement". It is built either from a parsed
 * JSON map under an optional parent or from a Parcel. It adds no fields of its own, so all parcel
 * reading and writing is handled by TextualElement.
 */
package com.belvofen.fulcrum.model.field.textual.project

import android.os.Parcel
import android.os.Parcelable
import com.belvofen.fulcrum.data.KParcelable
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.TextualElement

class ProjectElement : TextualElement, KParcelable {
    constructor(parcel: Parcel) : super(parcel)

    constructor(parent: Element?, json: HashMap<String, Any>) : super(parent, json)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nothing extra is written here, so the Parcel constructor reads back exactly what
        // TextualElement wrote.
        super<TextualElement>.writeToParcel(parcel, flags)
    }

    override fun describeContents() = 0

    override fun getType() = "ProjectElement"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectElement> = object : Parcelable.Creator<ProjectElement> {
            override fun createFromParcel(source: Parcel): ProjectElement {
                return ProjectElement(source)
            }

            override fun newArray(size: Int): Array<ProjectElement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
