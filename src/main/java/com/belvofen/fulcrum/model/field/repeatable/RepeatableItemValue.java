/*
 * Represents one entry of a repeatable section: its own geometry, created and updated timestamps,
 * author ids, created and updated locations and durations, a draft flag, a position index and a
 * container of form values built from the repeatable element's child elements. An entry is made
 * fresh with a random UUID, loaded from a parsed JSON map, copied with its identity, cloned as a
 * new sibling, or restored from a Parcel, and toJSON turns it back into a map. Equality and
 * hashing look only at the identifier, while sorting looks only at the index. The list-item title
 * comes from the element's title elements.
 */
package com.belvofen.fulcrum.model.field.repeatable;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belvofen.fulcrum.geojson.GeoJSONPoint;
import com.belvofen.fulcrum.model.Feature;
import com.belvofen.fulcrum.model.FeatureEditState;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.FormValueContainer;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RepeatableItemValue implements Feature, Comparable<RepeatableItemValue> {
    /**
     * Delegates to the Parcel constructor, which has to read fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<RepeatableItemValue> CREATOR = new Parcelable.Creator<RepeatableItemValue>() {
        @Override
        public RepeatableItemValue createFromParcel(Parcel in) {
            return new RepeatableItemValue(in);
        }

        @Override
        public RepeatableItemValue[] newArray(int size) {
            return new RepeatableItemValue[size];
        }
    };

    private static final String JSON_IDENTIFIER = "id";
    private static final String JSON_GEOMETRY = "geometry";
    private static final String JSON_CREATED_AT = "created_at";
    private static final String JSON_UPDATED_AT = "updated_at";
    private static final String JSON_CREATED_BY_ID = "created_by_remote_id";
    private static final String JSON_UPDATED_BY_ID = "updated_by_remote_id";
    private static final String JSON_VALUES = "form_values";
    private static final String JSON_DRAFT = "draft";

    private static final String JSON_KEY_LATITUDE = "latitude";
    private static final String JSON_KEY_LONGITUDE = "longitude";
    private static final String JSON_KEY_ALTITUDE = "altitude";
    private static final String JSON_KEY_HORIZONTAL_ACCURACY = "horizontal_accuracy";
    private static final String JSON_KEY_COURSE = "course";

    private static final String JSON_KEY_CREATED_LOCATION = "created_location";
    private static final String JSON_KEY_UPDATED_LOCATION = "updated_location";
    private static final String JSON_KEY_CREATED_DURATION = "created_duration";
    private static final String JSON_KEY_UPDATED_DURATION = "updated_duration";
    private static final String JSON_KEY_EDITED_DURATION = "edited_duration";

    /**
     * Supplies the child elements that size the value container and the title elements used by
     * getDisplayValue; it is parceled along with the item.
     */
    private final RepeatableElement mElement;
    private final String mIdentifier;
    private Location mLocation;
    private Date mCreatedAt;
    private Date mUpdatedAt;

    private String mCreatedById;
    private String mUpdatedById;

    /**
     * Position among sibling entries; compareTo orders by it, and the owning RepeatableValue
     * rewrites it when items are set, inserted or removed.
     */
    private int mIndex;

    /**
     * Not final because loadFromFeatureState swaps in the edit state's container.
     */
    private FormValueContainer mValues;

    private Location mCreatedLocation;
    private Location mUpdatedLocation;
    /**
     * Boxed so that a missing duration stays null through JSON and parceling instead of turning
     * into 0.
     */
    private Integer mCreatedDuration;
    private Integer mUpdatedDuration;
    private Integer mEditedDuration;
    private boolean mDraft;

    /**
     * Shared base for the public constructors; element must be non-null because its child elements
     * build the empty value container.
     */
    private RepeatableItemValue(RepeatableElement element, int index, String identifier) {
        mIdentifier = identifier;
        mElement = element;
        mIndex = index;
        // Initialize here so we can always assume it's not null
        mValues = new FormValueContainer(mElement.getElements());
    }

    // Constructor for new Repeatable Item Value
    public RepeatableItemValue(RepeatableElement element, int index) {
        // A new entry gets a random UUID as its identity.
        this(element, index, UUID.randomUUID().toString());
    }

    // Constructor from JSON object
    public RepeatableItemValue(RepeatableElement element, Map jsonMap, int index, boolean regenerateIdentifier) {
        // With regenerateIdentifier true the stored id is ignored and a fresh UUID is used; the
        // same flag is passed on to loadValues below.
        this(element, index, regenerateIdentifier ? UUID.randomUUID().toString() : JSONUtils.getString(jsonMap, JSON_IDENTIFIER));

        HashMap<String, Object> geoJSON = JSONUtils.getHashMap(jsonMap, JSON_GEOMETRY);

        // Without a geometry object mLocation stays null, so hasLocation reports false.
        if (geoJSON != null) {
            mLocation = new GeoJSONPoint(geoJSON).toLocation();
        }

        String createdAt = JSONUtils.getString(jsonMap, JSON_CREATED_AT);
        // Missing or empty timestamp strings leave the date null instead of being parsed.
        if (!TextUtils.isEmpty(createdAt)) {
            mCreatedAt = DateUtils.parseEpochTimestamp(createdAt);
        }

        String updatedAt = JSONUtils.getString(jsonMap, JSON_UPDATED_AT);
        if (!TextUtils.isEmpty(updatedAt)) {
            mUpdatedAt = DateUtils.parseEpochTimestamp(updatedAt);
        }

        mCreatedById = JSONUtils.getString(jsonMap, JSON_CREATED_BY_ID);
        mUpdatedById = JSONUtils.getString(jsonMap, JSON_UPDATED_BY_ID);

        ArrayList<Element> elements = element.getElements();

        HashMap<String, Object> values = JSONUtils.getHashMap(jsonMap, JSON_VALUES);
        // A missing or empty values map leaves the empty container made by the base constructor.
        if (values != null && !values.isEmpty()) {
            mValues.loadValues(elements, values, regenerateIdentifier);
        }

        // Each of these is null unless the nested map carries both latitude and longitude.
        mCreatedLocation = loadLocation(JSONUtils.getHashMap(jsonMap, JSON_KEY_CREATED_LOCATION));
        mUpdatedLocation = loadLocation(JSONUtils.getHashMap(jsonMap, JSON_KEY_UPDATED_LOCATION));

        // The null default keeps absent durations as null rather than a number.
        mCreatedDuration = JSONUtils.getInt(jsonMap, JSON_KEY_CREATED_DURATION, null);
        mUpdatedDuration = JSONUtils.getInt(jsonMap, JSON_KEY_UPDATED_DURATION, null);
        mEditedDuration = JSONUtils.getInt(jsonMap, JSON_KEY_EDITED_DURATION, null);

        mDraft = JSONUtils.getBoolean(jsonMap, JSON_DRAFT);
    }

    /**
     * Copy that keeps the same identifier, so it equals the original; form values are copied
     * through copy(), while Location and Date fields share the other item's objects.
     */
    public RepeatableItemValue(RepeatableItemValue other) {
        mIdentifier = other.getIdentifier();
        mElement = other.getElement();
        mLocation = other.getLocation();
        mCreatedAt = other.getCreatedAt();
        mUpdatedAt = other.getUpdatedAt();
        mCreatedById = other.getCreatedById();
        mUpdatedById = other.getUpdatedById();
        mDraft = other.isDraft();

        mIndex = other.getIndex();

        if (other.getFormValues() != null) {
            mValues = other.getFormValues().copy();
        } else {
            //Initialize here so we can always assume it's not null
            mValues = new FormValueContainer(other.getElement().getElements());
        }

        mCreatedLocation = other.getCreatedLocation();
        mUpdatedLocation = other.getUpdatedLocation();
        mCreatedDuration = other.getCreatedDuration();
        mUpdatedDuration = other.getUpdatedDuration();
        mEditedDuration = other.getEditedDuration();
    }

    /**
     * Builds a new sibling from a template: new UUID, the given index, and no timestamps, author
     * ids, created or updated locations or durations; element and draft flag are kept, geometry
     * and form values only when asked for.
     */
    public RepeatableItemValue(RepeatableItemValue other, boolean copyGeometry, boolean copyFormValues, int index) {
        mIdentifier = UUID.randomUUID().toString();
        mElement = other.getElement();
        mLocation = copyGeometry ? other.getLocation() : null;
        mCreatedAt = null;
        mUpdatedAt = null;
        mIndex = index;
        if (copyFormValues) {
            mValues = other.getFormValues().copy(true);
        } else {
            //Initialize here so we can always assume it's not null
            mValues = new FormValueContainer(other.getElement().getElements());
        }
        mCreatedById = null;
        mUpdatedById = null;
        mCreatedLocation = null;
        mUpdatedLocation = null;
        mCreatedDuration = null;
        mUpdatedDuration = null;
        mEditedDuration = null;
        mDraft = other.isDraft();
    }

    /**
     * Reads fields in the same order writeToParcel writes them; element and values use this
     * class's loader, and the Location fields use a null loader.
     */
    public RepeatableItemValue(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();

        mIdentifier = in.readString();
        mElement = in.readParcelable(loader);
        mLocation = in.readParcelable(null);
        mCreatedAt = ParcelUtils.readDate(in);
        mUpdatedAt = ParcelUtils.readDate(in);
        mCreatedById = in.readString();
        mUpdatedById = in.readString();

        mIndex = in.readInt();

        mValues = in.readParcelable(loader);

        mCreatedLocation = in.readParcelable(null);
        mUpdatedLocation = in.readParcelable(null);
        // readValue hands back the null that writeValue wrote for an absent duration, so null
        // survives the round trip.
        mCreatedDuration = (Integer) in.readValue(null);
        mUpdatedDuration = (Integer) in.readValue(null);
        mEditedDuration = (Integer) in.readValue(null);
        // The draft flag travels as an int, 1 for true and 0 for false.
        mDraft = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentifier);
        dest.writeParcelable(mElement, 0);
        dest.writeParcelable(mLocation, 0);
        ParcelUtils.writeDate(dest, mCreatedAt);
        ParcelUtils.writeDate(dest, mUpdatedAt);
        dest.writeString(mCreatedById);
        dest.writeString(mUpdatedById);

        dest.writeInt(mIndex);

        dest.writeParcelable(mValues, 0);

        dest.writeParcelable(mCreatedLocation, 0);
        dest.writeParcelable(mUpdatedLocation, 0);
        dest.writeValue(mCreatedDuration);
        dest.writeValue(mUpdatedDuration);
        dest.writeValue(mEditedDuration);
        dest.writeInt(mDraft ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public FormValueContainer getFormValues() {
        return mValues;
    }

    @Override
    public FormValue getFormValue(String key) {
        return mValues.getFormValue(key);
    }

    @Override
    public void setFormValue(Element element, FormValue formValue) {
        mValues.setFormValue(element, formValue);
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public boolean hasLocation() {
        return mLocation != null;
    }

    @Override
    public void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }


    @Override
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }


    @Override
    public String getCreatedById() {
        return mCreatedById;
    }

    @Override
    public String getUpdatedById() {
        return mUpdatedById;
    }

    @Override
    public boolean isDraft() {
        return mDraft;
    }

    @Override
    public void setDraft(boolean draft) {
        mDraft = draft;
    }

    @Override
    public Location getCreatedLocation() {
        return mCreatedLocation;
    }

    @Override
    public void setCreatedLocation(Location createdLocation) {
        mCreatedLocation = createdLocation;
    }

    @Override
    public Location getUpdatedLocation() {
        return mUpdatedLocation;
    }

    @Override
    public void setUpdatedLocation(Location updatedLocation) {
        mUpdatedLocation = updatedLocation;
    }

    @Override
    public Integer getCreatedDuration() {
        return mCreatedDuration;
    }

    @Override
    public void setCreatedDuration(Integer createdDuration) {
        mCreatedDuration = createdDuration;
    }

    @Override
    public Integer getUpdatedDuration() {
        return mUpdatedDuration;
    }

    @Override
    public void setUpdatedDuration(Integer updatedDuration) {
        mUpdatedDuration = updatedDuration;
    }

    @Override
    public Integer getEditedDuration() {
        return mEditedDuration;
    }

    @Override
    public void setEditedDuration(Integer editedDuration) {
        mEditedDuration = editedDuration;
    }

    @Override
    public LatLng getLatLng() {
        // Returns null when there is no location rather than a zero coordinate.
        return hasLocation() ? LocationUtils.getLatLng(mLocation) : null;
    }

    @Override
    public void loadFromFeatureState(FeatureEditState state) {
        mLocation = state.getLocation();
        mCreatedAt = state.getCreatedAt();
        mUpdatedAt = state.getUpdatedAt();
        mValues = state.getFormValues();
        mCreatedLocation = state.getCreatedLocation();
        mUpdatedLocation = state.getUpdatedLocation();
        mCreatedDuration = state.getCreatedDuration();
        mUpdatedDuration = state.getUpdatedDuration();
        mEditedDuration = state.getEditedDuration();
        mDraft = state.isDraft();
    }

    public RepeatableElement getElement() {
        return mElement;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Joins the display values of the title elements with ", ", skipping null elements and
     * elements with no value. For example, titles with values "Oak" and "12" give "Oak, 12"; if
     * the second has no value the result is "Oak".
     */
    public String getDisplayValue() {
        StringBuilder buffer = new StringBuilder();
        Element[] titleElements = mElement.getTitleElements();
        FormValue value;

        if (titleElements.length > 0) {
            boolean first = true;

            for (Element titleElement : titleElements) {
                if (titleElement != null) {
                    value = getFormValue(titleElement);

                    if (value != null) {
                        if (first) {
                            first = false;
                            buffer.append(value.getDisplayValue());
                        } else {
                            buffer.append(", ");
                            buffer.append(value.getDisplayValue());
                        }
                    }
                }
            }
        }

        // Also reached when there are no title elements or none of them holds a value.
        if (TextUtils.isEmpty(buffer)) {
            // fallback if nothing in buffer
            buffer.append("Untitled");
        }

        return buffer.toString();
    }

    public String getSearchableValue() {
        return mValues.getSearchableValue();
    }

    @Override
    public String toString() {
        return getDisplayValue();
    }


    @Override
    public boolean equals(Object o) {
        // Identity alone decides equality, so two entries with the same identifier are equal
        // whatever their values; canEqual lets a subclass refuse the match.
        if (o == this) {
            return true;
        }
        if (!(o instanceof RepeatableItemValue)) {
            return false;
        }
        RepeatableItemValue other = (RepeatableItemValue) o;
        if (!other.canEqual(this)) {
            return false;
        }
        return TextUtils.equals(this.getIdentifier(), other.getIdentifier());
    }

    public boolean canEqual(Object other) {
        return other instanceof RepeatableItemValue;
    }

    @Override
    public int hashCode() {
        // Hashes the identifier only, matching equals.
        return mIdentifier != null ? mIdentifier.hashCode() : 0;
    }

    @Override
    public int compareTo(RepeatableItemValue item) {
        // Sorting by index only means two different entries with the same index compare as 0.
        return Double.compare(this.getIndex(), item.getIndex());
    }

    /**
     * Identifier and form values are always written; geometry and timestamps only when set, while
     * locations, durations and the draft flag are written even when null.
     */
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = new HashMap<>();

        json.put(JSON_IDENTIFIER, getIdentifier());

        if (hasLocation()) {
            json.put(JSON_GEOMETRY, new GeoJSONPoint(mLocation).toGeoJSON());
        }

        if (mCreatedAt != null) {
            json.put(JSON_CREATED_AT, DateUtils.formatEpochTimestamp(mCreatedAt));
        }

        if (mUpdatedAt != null) {
            json.put(JSON_UPDATED_AT, DateUtils.formatEpochTimestamp(mUpdatedAt));
        }

        json.put(JSON_VALUES, mValues.toJSON());
        json.put(JSON_KEY_CREATED_LOCATION, saveLocation(mCreatedLocation));
        json.put(JSON_KEY_UPDATED_LOCATION, saveLocation(mUpdatedLocation));
        json.put(JSON_KEY_CREATED_DURATION, mCreatedDuration);
        json.put(JSON_KEY_UPDATED_DURATION, mUpdatedDuration);
        json.put(JSON_KEY_EDITED_DURATION, mEditedDuration);
        json.put(JSON_DRAFT, mDraft);

        return json;
    }

    /**
     * Looks up by element rather than by key; used for the title elements in getDisplayValue.
     */
    private FormValue getFormValue(Element element) {
        return mValues.getFormValue(element);
    }

    /**
     * Returns null unless both latitude and longitude keys are present; altitude, course (stored
     * as bearing) and horizontal accuracy are applied only when their keys exist, and the provider
     * name is "Unknown".
     */
    private Location loadLocation(Map location) {
        Location value = null;

        if (JSONUtils.hasKey(location, JSON_KEY_LATITUDE) && JSONUtils.hasKey(location, JSON_KEY_LONGITUDE)) {
            value = new Location("Unknown");
            value.setLatitude(JSONUtils.getDouble(location, JSON_KEY_LATITUDE));
            value.setLongitude(JSONUtils.getDouble(location, JSON_KEY_LONGITUDE));

            if (JSONUtils.hasKey(location, JSON_KEY_ALTITUDE)) {
                value.setAltitude(JSONUtils.getDouble(location, JSON_KEY_ALTITUDE));
            }

            if (JSONUtils.hasKey(location, JSON_KEY_COURSE)) {
                value.setBearing((float) JSONUtils.getDouble(location, JSON_KEY_COURSE));
            }

            if (JSONUtils.hasKey(location, JSON_KEY_HORIZONTAL_ACCURACY)) {
                value.setAccuracy((float) JSONUtils.getDouble(location, JSON_KEY_HORIZONTAL_ACCURACY));
            }
        }

        return value;
    }

    /**
     * Returns null for a null location; altitude and accuracy are written as null when the
     * Location has none.
     */
    private HashMap<String, Object> saveLocation(Location location) {
        HashMap<String, Object> value = null;

        if (location != null) {
            value = new HashMap<>();
            value.put(JSON_KEY_LATITUDE, location.getLatitude());
            value.put(JSON_KEY_LONGITUDE, location.getLongitude());
            value.put(JSON_KEY_ALTITUDE, location.hasAltitude() ? location.getAltitude() : null);
            value.put(JSON_KEY_HORIZONTAL_ACCURACY, location.hasAccuracy() ? location.getAccuracy() : null);
        }

        return value;
    }
}
