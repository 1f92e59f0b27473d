/*
 * Holds a fixed copy of one feature's location, timestamps, form values, creation and update
 * locations, durations and draft flag, taken when the constructor runs. Location objects are
 * duplicated and form values are deep-copied, while dates and durations are kept as the feature
 * returned them. The state can travel through a Parcel: writeToParcel and the private Parcel
 * constructor handle the ten fields in one fixed order, which both sides must keep.
 */
package com.belvofen.fulcrum.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A snapshot of a feature taken before editing, so that cancelling the edit can put it back
 * (Feature.loadFromFeatureState). The form values are copied; later edits do not reach it.
 */
public class FeatureEditState implements Parcelable {
    private final Location mLocation;
    private final Date mCreatedAt;
    private final Date mUpdatedAt;
    private final FormValueContainer mFormValues;
    private final Location mCreatedLocation;
    private final Location mUpdatedLocation;
    /**
     * Boxed so a duration the feature never set stays null; Parcel.writeValue and readValue carry
     * null through unchanged.
     */
    private final Integer mCreatedDuration;
    private final Integer mUpdatedDuration;
    private final Integer mEditedDuration;
    private final boolean mDraft;

    public FeatureEditState(Feature feature) {
        // Each Location is duplicated, so later changes to the feature's own Location objects do
        // not alter the snapshot.
        mLocation = copy(feature.getLocation());
        mCreatedAt = feature.getCreatedAt();
        mUpdatedAt = feature.getUpdatedAt();
        // Requires getFormValues() to be non-null, since copy() is called on it directly.
        mFormValues = feature.getFormValues().copy();
        mCreatedLocation = copy(feature.getCreatedLocation());
        mUpdatedLocation = copy(feature.getUpdatedLocation());
        mCreatedDuration = feature.getCreatedDuration();
        mUpdatedDuration = feature.getUpdatedDuration();
        mEditedDuration = feature.getEditedDuration();
        mDraft = feature.isDraft();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; swapping any two lines on
     * either side would cast a value into the wrong field or fail the cast.
     */
    private FeatureEditState(Parcel in) {
        ClassLoader loader = FeatureEditState.class.getClassLoader();
        mLocation = (Location) in.readValue(loader);
        mCreatedAt = (Date) in.readValue(loader);
        mUpdatedAt = (Date) in.readValue(loader);
        mFormValues = (FormValueContainer) in.readValue(loader);
        mCreatedLocation = (Location) in.readValue(loader);
        mUpdatedLocation = (Location) in.readValue(loader);
        mCreatedDuration = (Integer) in.readValue(loader);
        mUpdatedDuration = (Integer) in.readValue(loader);
        mEditedDuration = (Integer) in.readValue(loader);
        // Unboxing is safe here because writeToParcel always writes the primitive flag boxed,
        // never null.
        mDraft = (Boolean) in.readValue(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mLocation);
        dest.writeValue(mCreatedAt);
        dest.writeValue(mUpdatedAt);
        dest.writeValue(mFormValues);
        dest.writeValue(mCreatedLocation);
        dest.writeValue(mUpdatedLocation);
        dest.writeValue(mCreatedDuration);
        dest.writeValue(mUpdatedDuration);
        dest.writeValue(mEditedDuration);
        dest.writeValue(mDraft);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FeatureEditState> CREATOR = new Parcelable.Creator<FeatureEditState>() {
        @Override
        public FeatureEditState createFromParcel(Parcel in) {
            return new FeatureEditState(in);
        }

        @Override
        public FeatureEditState[] newArray(int size) {
            return new FeatureEditState[size];
        }
    };

    private static Location copy(Location location) {
        // A null location stays null instead of being copied.
        return (location != null) ? new Location(location) : null;
    }

    public Location getLocation() {
        return mLocation;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * A fresh copy on each call, so a state can be restored more than once.
     */
    public FormValueContainer getFormValues() {
        return mFormValues.copy();
    }

    public Location getCreatedLocation() {
        return mCreatedLocation;
    }

    public Location getUpdatedLocation() {
        return mUpdatedLocation;
    }

    public Integer getCreatedDuration() {
        return mCreatedDuration;
    }

    public Integer getUpdatedDuration() {
        return mUpdatedDuration;
    }

    public Integer getEditedDuration() {
        return mEditedDuration;
    }

    public boolean isDraft() {
        return mDraft;
    }
}
