/*
 * Holds one filter condition for a record link field: the linked field's key, an operator, and
 * either a literal value or the key of a field that supplies the value. It is read from a JSON map
 * and passed between Android components as a Parcelable. `writeToParcel` and the parcel
 * constructor must handle the same four strings in the same order.
 */
package com.belvofen.fulcrum.model.field.recordlink;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.Map;

public class RecordLinkCondition implements Parcelable {

    public enum Operator { and, or, equal_to, not_equal_to, contains, starts_with, greater_than, less_than, is_empty, is_not_empty }
    private static final String JSON_RECORD_CONDITION_LINKED_FORM_FIELD_KEY = "linked_form_field_key";
    private static final String JSON_RECORD_CONDITION_OPERATOR = "operator";
    private static final String JSON_RECORD_CONDITION_VALUE = "value";
    private static final String JSON_RECORD_CONDITION_VALUE_FIELD_KEY = "value_field_key";

    private String mFieldKey;
    private Operator mOperator;
    private String mValue;
    private String mValueFieldKey;

    @SuppressWarnings("unchecked")
    public RecordLinkCondition(Map value) {
        mFieldKey = JSONUtils.getString(value, JSON_RECORD_CONDITION_LINKED_FORM_FIELD_KEY);
        // The operator string must exactly match a constant name, such as "equal_to". Any other
        // string makes valueOf throw, so construction fails instead of leaving the operator null.
        mOperator = Operator.valueOf(JSONUtils.getString(value, JSON_RECORD_CONDITION_OPERATOR));
        mValue = JSONUtils.getString(value, JSON_RECORD_CONDITION_VALUE);
        mValueFieldKey = JSONUtils.getString(value, JSON_RECORD_CONDITION_VALUE_FIELD_KEY);
    }

    private RecordLinkCondition(Parcel parcel) {
        mFieldKey = parcel.readString();
        String operator = parcel.readString();
        // A null operator is written as a null string and read back as null, so a parceled
        // condition may have no operator.
        if (operator != null) {
            mOperator = Operator.valueOf(operator);
        }
        mValue = parcel.readString();
        mValueFieldKey = parcel.readString();
    }

    public static final Parcelable.Creator<RecordLinkCondition> CREATOR = new Parcelable.Creator<RecordLinkCondition>() {
        public RecordLinkCondition createFromParcel(Parcel parcel) {
            return new RecordLinkCondition(parcel);
        }

        public RecordLinkCondition[] newArray(int size) {
            return new RecordLinkCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFieldKey);
        // Writes the enum's name so the parcel constructor can rebuild it with valueOf.
        if (mOperator == null) {
            dest.writeString(null);
        } else {
            dest.writeString(mOperator.name());
        }
        dest.writeString(mValue);
        dest.writeString(mValueFieldKey);
    }

    public String getLinkedFormFieldKey() {
        return mFieldKey;
    }

    public Operator getOperator() {
        return mOperator;
    }

    public String getValue() {
        return mValue;
    }

    public String getValueFieldKey() {
        return mValueFieldKey;
    }
}
