/*
 * Models one form field built from its element JSON map. setJSONAttributes copies the known keys
 * into fields, and toJSON writes them back together with the subclass's type, so the two form a
 * round trip. Parceling carries that JSON, the parent key and three run-time overrides. The
 * hidden, required and disabled answers take a non-null override over the JSON flag. Static
 * helpers build, write and search child element lists for container subclasses such as
 * SectionElement, and read and write Condition lists.
 */
package com.belvofen.fulcrum.model.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Jsonable;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.validation.Condition;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One field of a form, read from the form's element JSON. Subclasses add their own attributes in
 * setJSONAttributes and write them back in toJSON; the parcel carries that JSON, so a subclass
 * only parcels what toJSON leaves out.
 */
public abstract class Element implements Parcelable, Jsonable {
    private static final String JSON_KEY = "key";
    private static final String JSON_TYPE = "type";
    private static final String JSON_LABEL = "label";
    private static final String JSON_DATA_NAME = "data_name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_REQUIRED = "required";
    private static final String JSON_HIDDEN = "hidden";
    private static final String JSON_DISABLED = "disabled";
    private static final String JSON_DEFAULT_VALUE = "default_value";
    private static final String JSON_DEFAULT_PREVIOUS_VALUE = "default_previous_value";
    private static final String JSON_MIN_LENGTH = "min_length";
    private static final String JSON_MAX_LENGTH = "max_length";
    private static final String JSON_VISIBLE_CONDITIONS_TYPE = "visible_conditions_type";
    private static final String JSON_VISIBLE_CONDITIONS = "visible_conditions";
    private static final String JSON_REQUIRED_CONDITIONS_TYPE = "required_conditions_type";
    private static final String JSON_REQUIRED_CONDITIONS = "required_conditions";
    /**
     * The JSON key is visible_conditions_behavior; its value PRESERVE is what
     * preserveValueWhenConditionallyHidden tests.
     */
    private static final String JSON_PRESERVE_VALUE = "visible_conditions_behavior";
    private static final String PRESERVE = "preserve";

    /**
     * Set only by the JSON constructor. After unparceling it is null and only mParentKey remains,
     * so ancestors must then be found through the form.
     */
    private Element mParent;
    private String mParentKey;

    private String mKey;
    private String mLabel;
    private String mDataName;
    private String mDescription;
    private boolean mRequired;
    private boolean mHidden;
    private boolean mDisabled;
    private String mDefaultValue;
    private boolean mDefaultPreviousValue;
    private Integer mMinLength;
    private Integer mMaxLength;
    private String mVisibleConditionsType;
    /**
     * Both condition lists are never null: they start empty, and setJSONAttributes replaces them
     * with readConditions results, which are never null.
     */
    private ArrayList<Condition> mVisibleConditions = new ArrayList<>();
    private String mRequiredConditionsType;
    private ArrayList<Condition> mRequiredConditions = new ArrayList<>();
    private String mVisibleConditionsBehavior;

    // Set at run time (for example by form scripts); null means the JSON attribute decides.
    private Boolean mOverrideIsHidden;
    private Boolean mOverrideIsRequired;
    private Boolean mOverrideIsDisabled;

    /**
     * The parent key is taken before the attributes are read, but getParentKey prefers the live
     * parent while one is set.
     */
    public Element(Element parent, Map attributes) {
        mParent = parent;
        mParentKey = (parent != null) ? parent.getKey() : null;
        // This is called from the superclass constructor, before subclass field initializers run.
        // A subclass field filled by an overriding setJSONAttributes must therefore have no
        // initializer, or the initializer would overwrite it.
        setJSONAttributes(attributes);
    }

    /**
     * Reads the parent key and the element JSON written by writeToParcel. The parent itself is not
     * parcelled, only its key.
     */
    protected Element(Parcel in) {
        mParentKey = in.readString();
        // When the JSON yields null, an empty map is used, so every attribute falls back to its
        // null or false default.
        HashMap<String, Object> json = JSONUtils.tryObjectFromJSON(in.readString());
        setJSONAttributes(json != null ? json : new HashMap<String, Object>());
        // These three reads must match the order of the three writeValue calls in writeToParcel.
        mOverrideIsHidden = (Boolean) in.readValue(null);
        mOverrideIsRequired = (Boolean) in.readValue(null);
        mOverrideIsDisabled = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is parent key, JSON, then the three overrides, matching the Parcel
        // constructor. Since toJSON is virtual, subclass attributes ride inside the same string.
        dest.writeString(getParentKey());
        dest.writeString(JSONUtils.toJSONString(toJSON()));
        dest.writeValue(mOverrideIsHidden);
        dest.writeValue(mOverrideIsRequired);
        dest.writeValue(mOverrideIsDisabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract String getType();

    public boolean isFilterable() {
        return false;
    }

    /**
     * Every attribute is reassigned, so a key missing from the map resets the field to null or
     * false rather than keeping its old value; the run-time overrides are left untouched.
     */
    public void setJSONAttributes(Map attributes) {
        mKey = JSONUtils.getString(attributes, JSON_KEY);
        mLabel = JSONUtils.getString(attributes, JSON_LABEL);
        mDataName = JSONUtils.getString(attributes, JSON_DATA_NAME);
        mDescription = JSONUtils.getString(attributes, JSON_DESCRIPTION);
        mRequired = JSONUtils.getBoolean(attributes, JSON_REQUIRED, false);
        mHidden = JSONUtils.getBoolean(attributes, JSON_HIDDEN, false);
        mDisabled = JSONUtils.getBoolean(attributes, JSON_DISABLED, false);
        mDefaultValue = JSONUtils.getString(attributes, JSON_DEFAULT_VALUE);
        mDefaultPreviousValue = JSONUtils.getBoolean(attributes, JSON_DEFAULT_PREVIOUS_VALUE, false);
        // A null default keeps "no limit" apart from an explicit 0.
        mMinLength = JSONUtils.getInt(attributes, JSON_MIN_LENGTH, null);
        mMaxLength = JSONUtils.getInt(attributes, JSON_MAX_LENGTH, null);
        mVisibleConditionsType = JSONUtils.getString(attributes, JSON_VISIBLE_CONDITIONS_TYPE);
        mVisibleConditions = readConditions(JSONUtils.getArrayList(attributes, JSON_VISIBLE_CONDITIONS));
        mRequiredConditionsType = JSONUtils.getString(attributes, JSON_REQUIRED_CONDITIONS_TYPE);
        mRequiredConditions = readConditions(JSONUtils.getArrayList(attributes, JSON_REQUIRED_CONDITIONS));
        mVisibleConditionsBehavior = JSONUtils.getString(attributes, JSON_PRESERVE_VALUE);
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = new HashMap<>();
        // The type comes from the subclass's getType and is not read back by setJSONAttributes.
        json.put(JSON_TYPE, getType());
        json.put(JSON_KEY, mKey);
        json.put(JSON_LABEL, mLabel);
        json.put(JSON_DATA_NAME, mDataName);
        json.put(JSON_DESCRIPTION, mDescription);
        // Booleans are always written, so a key absent from the input comes out as an explicit
        // false.
        json.put(JSON_REQUIRED, mRequired);
        json.put(JSON_HIDDEN, mHidden);
        json.put(JSON_DISABLED, mDisabled);
        json.put(JSON_DEFAULT_VALUE, mDefaultValue);
        json.put(JSON_DEFAULT_PREVIOUS_VALUE, mDefaultPreviousValue);
        json.put(JSON_MIN_LENGTH, mMinLength);
        json.put(JSON_MAX_LENGTH, mMaxLength);
        json.put(JSON_VISIBLE_CONDITIONS_TYPE, mVisibleConditionsType);
        json.put(JSON_VISIBLE_CONDITIONS, writeConditions(mVisibleConditions));
        json.put(JSON_REQUIRED_CONDITIONS_TYPE, mRequiredConditionsType);
        json.put(JSON_REQUIRED_CONDITIONS, writeConditions(mRequiredConditions));
        json.put(JSON_PRESERVE_VALUE, mVisibleConditionsBehavior);
        return json;
    }

    public String getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The labels of the element's ancestors and its own, outermost first, e.g. "Site > Trees > Height".
     */
    public String getAbsoluteLabel(Record record) {
        // With a record, each parent is found through its form, which still works after
        // unparceling when mParent is null; without one, the mParent chain is followed. A field
        // Height in section Trees in section Site gives "Site > Trees > Height".
        Form form = (record != null) ? record.getForm() : null;
        StringBuilder label = new StringBuilder(TextUtils.isEmpty(mLabel) ? "" : mLabel);
        Element parent = (form != null) ? form.getParentElement(this) : mParent;
        while (parent != null) {
            // Each ancestor is inserted at the front, so the outermost label ends up first.
            label.insert(0, parent.getLabel() + " > ");
            parent = (form != null) ? form.getParentElement(parent) : parent.mParent;
        }
        return label.toString();
    }

    public String getDataName() {
        return mDataName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean hasDescription() {
        return !TextUtils.isEmpty(mDescription);
    }

    public String getParentKey() {
        // The live parent's key wins; once unparceled, the key saved at construction or read from
        // the parcel is used.
        return (mParent != null) ? mParent.getKey() : mParentKey;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * True for a "sticky" element: a new record starts with the value last saved for it.
     */
    public boolean isDefaultPreviousValue() {
        return mDefaultPreviousValue;
    }

    public boolean isHidden() {
        // A non-null override wins, so setting false shows a field the JSON hides, and setting
        // null goes back to the JSON flag.
        return (mOverrideIsHidden != null) ? mOverrideIsHidden : mHidden;
    }

    public boolean isRequired() {
        return (mOverrideIsRequired != null) ? mOverrideIsRequired : mRequired;
    }

    public boolean isDisabled() {
        return (mOverrideIsDisabled != null) ? mOverrideIsDisabled : mDisabled;
    }

    public Boolean getOverrideIsHidden() {
        return mOverrideIsHidden;
    }

    public void setOverrideIsHidden(Boolean hidden) {
        mOverrideIsHidden = hidden;
    }

    public Boolean getOverrideIsRequired() {
        return mOverrideIsRequired;
    }

    public void setOverrideIsRequired(Boolean required) {
        mOverrideIsRequired = required;
    }

    public Boolean getOverrideIsDisabled() {
        return mOverrideIsDisabled;
    }

    public void setOverrideIsDisabled(Boolean disabled) {
        mOverrideIsDisabled = disabled;
    }

    public boolean hasMinLength() {
        return mMinLength != null;
    }

    public int getMinLength() {
        // Gives 0 when unset, so callers must check hasMinLength to tell "no minimum" from a
        // minimum of 0.
        return hasMinLength() ? mMinLength : 0;
    }

    public boolean hasMaxLength() {
        return mMaxLength != null;
    }

    public int getMaxLength() {
        // Likewise 0 when unset; hasMaxLength separates "no maximum" from a maximum of 0.
        return hasMaxLength() ? mMaxLength : 0;
    }

    public boolean hasVisibilityConditions() {
        return !mVisibleConditions.isEmpty();
    }

    public String getVisibleConditionsType() {
        return mVisibleConditionsType;
    }

    public ArrayList<Condition> getVisibleConditions() {
        return mVisibleConditions;
    }

    public boolean hasRequirementConditions() {
        return !mRequiredConditions.isEmpty();
    }

    public String getRequiredConditionsType() {
        return mRequiredConditionsType;
    }

    public ArrayList<Condition> getRequiredConditions() {
        return mRequiredConditions;
    }

    /**
     * True when a value hidden by visibility conditions is kept rather than cleared.
     */
    public boolean preserveValueWhenConditionallyHidden() {
        // Comparing from the constant is null-safe: a missing behavior means the value is not
        // preserved.
        return PRESERVE.equals(mVisibleConditionsBehavior);
    }

    @Override
    public String toString() {
        return mLabel;
    }

    /**
     * Builds the child elements of a section or repeatable from its "elements" JSON. Entries that
     * are not maps, or whose type ElementFactory does not know, are skipped.
     */
    protected static ArrayList<Element> buildChildElements(Element parent, ArrayList list) {
        // Each child gets the given parent, so its getParentKey returns that parent's key.
        ArrayList<Element> elements = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> map = JSONUtils.getHashMap(list, i);
                // ElementFactory returning null, for example for an unknown type, leaves the entry
                // out.
                Element element = (map != null) ? ElementFactory.getInstance(parent, map) : null;
                if (element != null) {
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    protected static ArrayList<Object> childElementsToJSON(ArrayList<Element> elements) {
        ArrayList<Object> list = new ArrayList<>();
        for (Element element : elements) {
            list.add(element.toJSON());
        }
        return list;
    }

    /**
     * Looks the key up among the children and, through sections, their descendants.
     */
    protected static Element findChildElement(ArrayList<Element> elements, String key) {
        for (Element element : elements) {
            // Depth first: a section's descendants are searched before its later siblings. Only
            // SectionElement children are descended into, and elements with a null key never
            // match.
            if (element.getKey() != null && element.getKey().equals(key)) {
                return element;
            }
            if (element instanceof SectionElement) {
                Element found = ((SectionElement) element).getElement(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ArrayList<Condition> readConditions(ArrayList list) {
        ArrayList<Condition> conditions = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> map = JSONUtils.getHashMap(list, i);
                if (map != null) {
                    // List entries that are not maps are skipped instead of failing the whole
                    // list.
                    conditions.add(new Condition(map));
                }
            }
        }
        return conditions;
    }

    private static ArrayList<Object> writeConditions(ArrayList<Condition> conditions) {
        ArrayList<Object> list = new ArrayList<>();
        for (Condition condition : conditions) {
            list.add(condition.toJSON());
        }
        return list;
    }
}
