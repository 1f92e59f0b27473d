/*
 * A map layer for WMS sources that never has a local storage file. Its availability flag comes
 * from its remote URL when built from JSON or a cursor. The flag is carried through parcels by
 * appending it after the superclass state, and the parcel constructor reads it back in that same
 * order.
 */
package com.belvofen.fulcrum.model.layer

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.util.FulcrumLogger
import java.io.File
import java.util.Locale

/**
 * WMS map layer
 *
 * Only available when its remote URL is a GetMap request.
 */
class WMSMapLayer :
    MapLayer {

    private var available: Boolean = false

    override fun isAvailable(): Boolean = available
    override fun setAvailable(avail: Boolean) {
        available = avail
    }

    override fun getType(): String = "wms"

    constructor(parcel: Parcel?) : super(parcel) {
        // Reads the flag that writeToParcel wrote last, after the superclass has consumed its
        // fields. A null parcel throws here.
        available = (parcel!!.readInt() == 1)
    }

    constructor(
        account: Account,
        jsonRepresentation: HashMap<String, Any?>
    ) : super(account, jsonRepresentation) {
        // For example, a URL containing "REQUEST=GetMap" lowercases to match, so available is
        // true, while "REQUEST=GetCapabilities" gives false.
        available = checkURL()
    }

    constructor(cursor: Cursor?) : super(cursor) {
        available = checkURL()
    }

    override fun generateStorageLocation(context: Context?, remoteID: String?): File? {
        return null
    }

    /**
     * Any exception while reading or converting the URL is logged, and the layer is treated as
     * unavailable.
     */
    private fun checkURL(): Boolean {
        var b = false
        try {
            b = remoteURL.toString().lowercase(Locale.ROOT).contains("request=getmap")
        } catch (e: Exception) {
            FulcrumLogger.log(e)
        }

        return b
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (available) 1 else 0)
    }



    companion object CREATOR : Parcelable.Creator<WMSMapLayer> {
        const val TYPE = "wms"
        override fun createFromParcel(parcel: Parcel): WMSMapLayer {
            return WMSMapLayer(parcel)
        }

        override fun newArray(size: Int): Array<WMSMapLayer?> {
            return arrayOfNulls(size)
        }
    }

}
