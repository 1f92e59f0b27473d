/*
 * Wraps the role JSON map and answers each permission question by looking up one boolean key. A
 * null map grants everything. A present map denies a key that is missing or not true. Parceling
 * writes a presence flag and then the map as a JSON string, and reading a parcel rebuilds a fresh
 * HashMap from that string.
 */
package com.belvofen.fulcrum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Permissions of the account in its context, kept as the raw "role" JSON map. Null means no role
 * data (an account stored before roles were synchronized); then every permission is granted and
 * the server stays the judge.
 */
public class Role implements Parcelable {
    public static final String CAN_CREATE_RECORDS = "can_create_records";
    public static final String CAN_UPDATE_RECORDS = "can_update_records";
    public static final String CAN_RUN_REPORTS = "can_run_reports";
    public static final String CAN_CHANGE_PROJECT = "can_change_project";
    public static final String CAN_CHANGE_STATUS = "can_change_status";
    /**
     * Rebuilds a Role through the private Parcel constructor, which reads the flag and JSON that
     * writeToParcel wrote.
     */
    public static final Parcelable.Creator<Role> CREATOR
            = new Parcelable.Creator<Role>() {
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
    private final Map<String, Object> mRoleJSON;

    public Role() {
        mRoleJSON = null;
    }

    public Role(Map<String, Object> aRoleJSON) {
        mRoleJSON = aRoleJSON;
    }

    private Role(Parcel in) {
        // Parcel layout as in Plan: flag 1 followed by a JSON string, or flag 0 alone.
        boolean isSet = in.readInt() == 1;
        // The map is created before parsing. If reading the JSON fails, the role keeps an empty
        // but non-null map, which denies every permission instead of granting all.
        mRoleJSON = isSet ? new HashMap<String, Object>() : null;

        if (isSet) {
            try {
                mRoleJSON.putAll(JSONUtils.objectFromJSON(in.readString()));
            } catch (IOException error) {
                FulcrumLogger.log(error);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mRoleJSON == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            // The map travels as a JSON string, so only values that survive JSON conversion come
            // back on the other side.
            dest.writeString(JSONUtils.toJSONString(mRoleJSON));
        }
    }

    public boolean canCreateRecords() {
        return hasPermission(CAN_CREATE_RECORDS);
    }

    public boolean canUpdateRecords() {
        return hasPermission(CAN_UPDATE_RECORDS);
    }

    /**
     * This reads the CAN_RUN_REPORTS key; the method name and the key differ.
     */
    public boolean canGenerateReports() {
        return hasPermission(CAN_RUN_REPORTS);
    }

    public boolean canChangeProject() {
        return hasPermission(CAN_CHANGE_PROJECT);
    }

    public boolean canChangeStatus() {
        return hasPermission(CAN_CHANGE_STATUS);
    }

    /**
     * Returns the backing map itself, or null when there is no data.
     */
    public Map toJSON() {
        return mRoleJSON;
    }

    /**
     * Without role data everything is allowed; with role data a missing key denies.
     */
    private boolean hasPermission(String key) {
        if (mRoleJSON == null) {
            return true;
        }
        // The false default applies to keys that are absent, so a role map from the server has to
        // name each permission it grants.
        return JSONUtils.getBoolean(mRoleJSON, key, false);
    }
}
