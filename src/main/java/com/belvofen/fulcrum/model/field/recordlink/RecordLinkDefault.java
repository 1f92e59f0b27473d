/*
 * Pairs a source field key with a destination field key, as read from one JSON entry of a record
 * link's defaults. It travels between components as a Parcelable. Both keys are written as
 * strings, source first, and the parcel constructor reads them back in that same order.
 */
package com.belvofen.fulcrum.model.field.recordlink;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.Map;

public class RecordLinkDefault implements Parcelable {

    private static final String JSON_RECORD_LINK_SOURCE_FIELD_KEY = "source_field_key";
    private static final String JSON_RECORD_LINK_DESTINATION_FIELD_KEY = "destination_field_key";

    private String mDestinationKey;
    private String mSourceKey;

    public RecordLinkDefault(Map value) {
        mSourceKey = JSONUtils.getString(value, JSON_RECORD_LINK_SOURCE_FIELD_KEY);
        mDestinationKey = JSONUtils.getString(value, JSON_RECORD_LINK_DESTINATION_FIELD_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in the parcel constructor below; swapping them would
        // exchange source and destination.
        dest.writeString(mSourceKey);
        dest.writeString(mDestinationKey);
    }

    private RecordLinkDefault(Parcel source) {
        mSourceKey = source.readString();
        mDestinationKey = source.readString();
    }

    public static final Parcelable.Creator<RecordLinkDefault> CREATOR = new Parcelable.Creator<RecordLinkDefault>() {
        public RecordLinkDefault createFromParcel(Parcel parcel) {
            return new RecordLinkDefault(parcel);
        }

        public RecordLinkDefault[] newArray(int size) {
            return new RecordLinkDefault[size];
        }
    };

    public String getSourceKey() {
        return mSourceKey;
    }

    public String getDestinationKey() {
        return mDestinationKey;
    }
}
