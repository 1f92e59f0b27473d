/*
 * Common interface for records and repeatable items, so default filling, edit snapshots and other
 * shared code can work on either. FeatureEditState reads these getters to take a snapshot, and
 * loadFromFeatureState writes one back.
 */
package com.belvofen.fulcrum.model;

import android.location.Location;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * What a record and a repeatable item have in common: form values, a location and the audit data
 * of who created and changed them, when, where and for how long.
 */
public interface Feature extends Parcelable {
    FormValueContainer getFormValues();

    FormValue getFormValue(String key);

    void setFormValue(Element element, FormValue formValue);

    Location getLocation();

    boolean hasLocation();

    void setLocation(Location location);

    LatLng getLatLng();

    Date getCreatedAt();

    void setCreatedAt(Date createdAt);

    Date getUpdatedAt();

    void setUpdatedAt(Date updatedAt);

    String getCreatedById();

    String getUpdatedById();

    boolean isDraft();

    void setDraft(boolean draft);

    Location getCreatedLocation();

    void setCreatedLocation(Location createdLocation);

    Location getUpdatedLocation();

    void setUpdatedLocation(Location updatedLocation);

    /**
     * The duration getters return Integer, so they may give null and callers must not unbox them
     * blindly.
     */
    Integer getCreatedDuration();

    void setCreatedDuration(Integer createdDuration);

    Integer getUpdatedDuration();

    void setUpdatedDuration(Integer updatedDuration);

    Integer getEditedDuration();

    void setEditedDuration(Integer editedDuration);

    /**
     * Counterpart of the FeatureEditState constructor, which reads the same fields through the
     * getters above.
     */
    void loadFromFeatureState(FeatureEditState state);

    String getIdentifier();
}
