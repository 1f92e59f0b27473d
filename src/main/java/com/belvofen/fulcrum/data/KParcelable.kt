/*
 * Gives Parcelable types a zero describeContents and builds a Parcelable.Creator from one
 * Parcel-reading function.
 */
package com.belvofen.fulcrum.data

import android.os.Parcel
import android.os.Parcelable

interface KParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)
}

/**
 * reified T lets newArray build a typed array of nulls.
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = create(source)

    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
