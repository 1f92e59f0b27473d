/*
 * Wraps the plan map taken from an account's domain payload, which may be null, and answers the
 * name and photo-annotation queries from it. In a Parcel it writes a 1 followed by the map as a
 * JSON string, or a 0 alone for a null map. The private constructor reads the same layout back.
 * toJSON hands back the wrapped map itself, which Account stores as a JSON string.
 */
package com.belvofen.fulcrum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Plan implements Parcelable {
    public static final String PLAN_NAME = "name";
    public static final String PLAN_PHOTO_ANNOTATIONS_ENABLED = "photo_annotations_enabled";
    public static final Parcelable.Creator<Plan> CREATOR
            = new Parcelable.Creator<Plan>() {
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
    private final Map<String, Object> mPlanJSON;

    public Plan() {
        mPlanJSON = null;
    }

    public Plan(Map<String, Object> aPlanJSON) {
        mPlanJSON = aPlanJSON;
    }

    private Plan(Parcel in) {
        boolean isSet = in.readInt() == 1;
        mPlanJSON = isSet ? new HashMap<String, Object>() : null;

        if (isSet) {
            try {
                // A parse failure is logged and leaves an empty map, so the plan comes back set
                // but with no keys.
                mPlanJSON.putAll(JSONUtils.objectFromJSON(in.readString()));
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
        // Writing only 0 for a null map tells the reader to skip the string and keep the map null.
        if (mPlanJSON == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(JSONUtils.toJSONString(mPlanJSON));
        }

    }

    public String getName() {
        return JSONUtils.getString(mPlanJSON, PLAN_NAME);
    }

    public boolean isPhotoAnnotationsEnabled() {
        // false is the default passed for a missing key.
        return JSONUtils.getBoolean(mPlanJSON, PLAN_PHOTO_ANNOTATIONS_ENABLED, false);
    }

    public Map toJSON() {
        return mPlanJSON;
    }
}
