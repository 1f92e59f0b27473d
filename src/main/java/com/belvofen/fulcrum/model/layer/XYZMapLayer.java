/*
 * Represents a map layer that fetches tiles from a URL template. The layer counts as available
 * only when that template holds all of {x}, {y} and {z}. The flag is recomputed on construction
 * from a cursor or from attributes, and after setAttributesFromJSON. It is taken as is from a
 * parcel, and setAvailable can override it until the next recompute.
 */
package com.belvofen.fulcrum.model.layer;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.io.File;
import java.util.HashMap;

public class XYZMapLayer extends MapLayer {
    public static final String TYPE = "xyz";

    private boolean mAvailable;

    public XYZMapLayer(Cursor cursor) {
        super(cursor);
        mAvailable = checkURL();
    }

    public XYZMapLayer(Account account, HashMap<String, Object> attributes) {
        super(account, attributes);
        mAvailable = checkURL();
    }

    protected XYZMapLayer(Parcel in) {
        super(in);
        mAvailable = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Stored as 1 or 0 because the parcel constructor reads it back with readInt and compares
        // it to 1.
        parcel.writeInt(mAvailable ? 1 : 0);
    }

    @Override
    public void setAttributesFromJSON(HashMap<String, Object> json) {
        super.setAttributesFromJSON(json);
        mAvailable = checkURL();
    }

    public String getType() {
        return TYPE;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    public File generateStorageLocation(Context context, String filename) {
        return null;
    }

    private boolean checkURL() {
        // A template such as /{z}/{x}/{y}.png passes. Any exception while reading or converting
        // the URL is logged and counted as unavailable.
        try {
            String url = getRemoteURL().toString();
            return url.contains("{x}") && url.contains("{y}") && url.contains("{z}");
        }
        catch (Exception ex) {
            FulcrumLogger.log(ex);
            return false;
        }
    }

    public static final Parcelable.Creator<XYZMapLayer> CREATOR = new Parcelable.Creator<XYZMapLayer>() {
        @Override
        public XYZMapLayer createFromParcel(Parcel parcel) {
            return new XYZMapLayer(parcel);
        }

        @Override
        public XYZMapLayer[] newArray(int size) {
            return new XYZMapLayer[size];
        }
    };
}
