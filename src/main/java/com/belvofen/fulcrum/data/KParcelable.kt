package com.belvofen.fulcrum.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Base for Kotlin parcelables that hold no file descriptors, so describeContents is always 0.
 */
interface KParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)
}
