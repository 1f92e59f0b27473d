package com.belvofen.fulcrum.data

import android.os.Parcel
import android.os.Parcelable

/**
 * T must be reified so that arrayOfNulls<T> can build a typed array for newArray.
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = create(source)

    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
