/*
 * Defines a record link field: the id of the linked form, a conditions-type string, lists of
 * conditions and defaults, and four permission flags. It is built from a JSON map after the base
 * Element has parsed the shared attributes. Parceling writes the superclass data first and then
 * this class's fields in a fixed order that the private parcel constructor reads back. The linked
 * form is looked up lazily on first `getForm` call and cached, but it is not parceled.
 */
package com.belvofen.fulcrum.model.field.recordlink;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordLinkElement extends Element {

    private final static String JSON_RECORD_LINK_FORM_ID = "form_id";
    private final static String JSON_RECORD_LINK_CONDITIONS_TYPE = "record_conditions_type";
    private final static String JSON_RECORD_LINK_CONDITIONS = "record_conditions";
    private final static String JSON_RECORD_LINK_ALLOW_MULTIPLE = "allow_multiple_records";
    private final static String JSON_RECORD_LINK_ALLOW_EXISTING = "allow_existing_records";
    private final static String JSON_RECORD_LINK_ALLOW_CREATING = "allow_creating_records";
    private final static String JSON_RECORD_LINK_ALLOW_UPDATING = "allow_updating_records";
    private final static String JSON_RECORD_LINK_RECORD_DEFAULTS = "record_defaults";

    private String mFormID;
    private String mRecordConditionsType;
    private ArrayList<RecordLinkDefault> mRecordDefaults = new ArrayList<>();
    private ArrayList<RecordLinkCondition> mRecordConditions = new ArrayList<>();
    private boolean mAllowMultiple;
    private boolean mAllowExisting;
    private boolean mAllowCreating;
    private boolean mAllowUpdating;

    // cached form for lookups
    private Form mForm;

    public RecordLinkElement(Element base, Map value) {
        super(base, value);

        mFormID = JSONUtils.getString(value, JSON_RECORD_LINK_FORM_ID);
        mRecordConditionsType = JSONUtils.getString(value, JSON_RECORD_LINK_CONDITIONS_TYPE);

        // Each entry becomes a map and then a condition. A condition whose operator string is
        // unknown throws here, so the whole element fails to build.
        ArrayList recordConditions = JSONUtils.getArrayList(value, JSON_RECORD_LINK_CONDITIONS);
        if ((recordConditions != null) && !recordConditions.isEmpty()) {
            for (int i = 0; i < recordConditions.size(); i++) {
                HashMap<String, Object> recordCondition = JSONUtils.getHashMap(recordConditions, i);
                RecordLinkCondition condition = new RecordLinkCondition(recordCondition);
                mRecordConditions.add(condition);
            }
        }

        ArrayList recordDefaults = JSONUtils.getArrayList(value, JSON_RECORD_LINK_RECORD_DEFAULTS);
        if ((recordDefaults != null) && !recordDefaults.isEmpty()) {
            for (int i = 0; i < recordDefaults.size(); i++) {
                HashMap<String, Object> recordDefault = JSONUtils.getHashMap(recordDefaults, i);
                RecordLinkDefault defaultLink = new RecordLinkDefault(recordDefault);
                mRecordDefaults.add(defaultLink);
            }
        }

        // Each permission defaults to true when its key is absent.
        mAllowMultiple = JSONUtils.getBoolean(value, JSON_RECORD_LINK_ALLOW_MULTIPLE, true);
        mAllowExisting = JSONUtils.getBoolean(value, JSON_RECORD_LINK_ALLOW_EXISTING, true);
        mAllowCreating = JSONUtils.getBoolean(value, JSON_RECORD_LINK_ALLOW_CREATING, true);
        mAllowUpdating = JSONUtils.getBoolean(value, JSON_RECORD_LINK_ALLOW_UPDATING, true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data comes first, and every field that follows must keep the order the
        // parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeString(mFormID);
        dest.writeString(mRecordConditionsType);
        // Conditions are written before defaults; `readTypedList` rebuilds them with each class's
        // CREATOR.
        dest.writeTypedList(mRecordConditions);
        dest.writeTypedList(mRecordDefaults);
        // Booleans are stored as 1 or 0 and read back by comparing with 1.
        dest.writeInt(mAllowMultiple ? 1 : 0);
        dest.writeInt(mAllowExisting ? 1 : 0);
        dest.writeInt(mAllowCreating ? 1 : 0);
        dest.writeInt(mAllowUpdating ? 1 : 0);
    }

    private RecordLinkElement(Parcel source) {
        super(source);
        mFormID = source.readString();
        mRecordConditionsType = source.readString();
        // The field initializers run after super(source) returns, so these lists already exist
        // when `readTypedList` fills them.
        source.readTypedList(mRecordConditions, RecordLinkCondition.CREATOR);
        source.readTypedList(mRecordDefaults, RecordLinkDefault.CREATOR);
        mAllowMultiple = (source.readInt() == 1);
        mAllowExisting = (source.readInt() == 1);
        mAllowCreating = (source.readInt() == 1);
        mAllowUpdating = (source.readInt() == 1);
    }

    public static final Parcelable.Creator<RecordLinkElement> CREATOR = new Parcelable.Creator<RecordLinkElement>() {
        public RecordLinkElement createFromParcel(Parcel parcel) {
            return new RecordLinkElement(parcel);
        }

        public RecordLinkElement[] newArray(int size) {
            return new RecordLinkElement[size];
        }
    };

    /**
     * The lookup uses whichever account is active at the first call. A null result is not cached,
     * so later calls retry, while a found form stays cached even if the active account changes.
     */
    public Form getForm() {
        if (mForm == null) {
            mForm = Form.getForm(Account.getActiveAccount(), mFormID, false);
        }
        return mForm;
    }

    public String getFormID() {
        return mFormID;
    }

    public boolean allowsMultiple() {
        return mAllowMultiple;
    }

    public boolean allowsExisting() {
        return mAllowExisting;
    }

    public boolean allowsCreating() {
        return mAllowCreating;
    }

    public boolean allowsUpdating() {
        return mAllowUpdating;
    }

    public ArrayList<RecordLinkDefault> getRecordDefaults() {
        return mRecordDefaults;
    }

    public String getRecordConditionsType() {
        return mRecordConditionsType;
    }

    public ArrayList<RecordLinkCondition> getRecordConditions() {
        return mRecordConditions;
    }

    /**
     * Methods for Filterable Elements
     */
    @Override
    public boolean isFilterable() {
        return true;
    }

    @Override
    public String getType() {
        return "RecordLinkField";
    }
}
