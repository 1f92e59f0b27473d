/*
 * Represents one linked record: a remote record id plus a Record loaded lazily from the active
 * account. Parceling writes the id and any already-loaded record, so a loaded record crosses
 * component boundaries. JSON output carries only the id.
 */
package com.belvofen.fulcrum.model.field.recordlink;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class RecordLinkItemValue implements Parcelable {

    private final static String JSON_RECORD_LINK_RECORD_IDENTIFIER_KEY = "record_id";

    private String mIdentifier;
    private Record mRecord;

    public RecordLinkItemValue(String value) {
        mIdentifier = value;
    }

    @SuppressWarnings("unchecked")
    public RecordLinkItemValue(Map value) {
        this(JSONUtils.getString(value, JSON_RECORD_LINK_RECORD_IDENTIFIER_KEY));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentifier);
        // A record that was never loaded is written as null and read back as null, which makes
        // `getRecord` look it up again.
        dest.writeParcelable(mRecord, flags);
    }

    private RecordLinkItemValue(Parcel source) {
        mIdentifier = source.readString();
        mRecord = source.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<RecordLinkItemValue> CREATOR = new Parcelable.Creator<RecordLinkItemValue>() {
        public RecordLinkItemValue createFromParcel(Parcel parcel) {
            return new RecordLinkItemValue(parcel);
        }

        public RecordLinkItemValue[] newArray(int size) {
            return new RecordLinkItemValue[size];
        }
    };

    public String getRecordIdentifier() {
        return mIdentifier;
    }

    public Record getRecord() {
        return getRecord(false);
    }

    /**
     * Passing reRead as true forces a fresh lookup. Otherwise a cached record is reused, and a
     * null result is not cached, so later calls retry.
     */
    public Record getRecord(boolean reRead) {
        if ((mRecord == null) || reRead) {
            mRecord = Record.getRecordByRemoteID(Account.getActiveAccount(), mIdentifier);
        }
        return mRecord;
    }

    public String getRecordTitle() {
        // Calls `getRecord` twice; when the first call finds the record, the second call reuses
        // the cached one.
        return (getRecord() != null) ? getRecord().getTitle() : null;
    }

    public HashMap<String, String> toJSON() {
        // Returns null for an empty or null id, so a list built from these items can contain null
        // entries.
        if (TextUtils.isEmpty(mIdentifier)) {
            return null;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put(JSON_RECORD_LINK_RECORD_IDENTIFIER_KEY, mIdentifier);
        return data;
    }
}
